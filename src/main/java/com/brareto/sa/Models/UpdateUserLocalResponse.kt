/*
 * Answer envelope whose data is an AvailableModel, the same shape as ChangeAvailableResponse.
 */
package com.brareto.sa.Models

class UpdateUserLocalResponse(var data: AvailableModel) : BaseResponse()
