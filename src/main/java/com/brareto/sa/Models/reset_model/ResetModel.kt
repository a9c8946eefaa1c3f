/*
 * Reset answer holding value and msg as text, outside the BaseResponse envelope.
 */
package com.brareto.sa.Models.reset_model

data class ResetModel(
    var value: String?,
    var msg: String?
)
