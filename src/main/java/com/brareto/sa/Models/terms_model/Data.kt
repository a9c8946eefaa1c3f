/*
 * Holds the nullable terms text that TermsModel carries as data.
 */
package com.brareto.sa.Models.terms_model

data class Data(
    var terms: String?
)
