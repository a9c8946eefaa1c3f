/*
 * Wraps a finished order under the data key, alongside BaseResponse's fields.
 */
package com.brareto.sa.Models

data class FinishOrderResponse(
    var data: FinishOrderModel
) : BaseResponse()
