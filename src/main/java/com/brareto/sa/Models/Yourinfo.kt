/*
 * Id and name pair, both nullable when missing from the JSON.
 */
package com.brareto.sa.Models

data class Yourinfo(
    val id: Int?,
    val name: String?
)
