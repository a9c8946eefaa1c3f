/*
 * Answer envelope that adds a Data payload to the common value, msg and code.
 */
package com.brareto.sa.Models

class ChatModel(var data: Data) : BaseResponse()
