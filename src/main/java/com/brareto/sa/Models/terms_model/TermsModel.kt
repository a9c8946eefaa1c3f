/*
 * Gson target for the terms endpoint: nullable payload in data, plus status and message fields.
 */
package com.brareto.sa.Models.terms_model

data class TermsModel(
    var `data`: Data?,
    var code: Int?,
    var key: String?,
    var value: String?,
    var msg: String?
)
