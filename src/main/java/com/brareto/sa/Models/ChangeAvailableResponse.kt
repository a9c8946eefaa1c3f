package com.brareto.sa.Models

class ChangeAvailableResponse(var data: AvailableModel) : BaseResponse()

/**
 * The captain's availability as the server keeps it: "true" or "false".
 */
data class AvailableModel(var available: String)
