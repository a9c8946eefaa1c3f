/*
 * Describes one chat message; giving every field a default lets Kotlin generate a no-argument
 * constructor.
 */
package com.brareto.sa.Models

data class Message(
    val avatar: String? = "",
    val content: String? = "",
    val date: String? = "",
    val seen: String? = "",
    val sender: String? = "",
    val type: String? = "",
    val user_id: Int? = 0,
    val username: String? = ""

)
