/*
 * Answer that carries only the common envelope fields: value, msg and code.
 */
package com.brareto.sa.Models

class ChooseCarResponse : BaseResponse()
