/*
 * Id, avatar and name of a user, each nullable when absent.
 */
package com.brareto.sa.Models

data class Seconduser(
    val id: Int?,
    val avatar: String?,
    val name: String?
)
