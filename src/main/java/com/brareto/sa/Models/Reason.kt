/*
 * Pairs a reason's text with its id; both may be null.
 */
package com.brareto.sa.Models

data class Reason(
    val id: Int?,
    val reason: String?
)
