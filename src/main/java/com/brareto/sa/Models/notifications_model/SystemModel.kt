/*
 * Notifications answer with value and msg as text and a possibly null list.
 */
package com.brareto.sa.Models.notifications_model

data class SystemModel(
    var value: String?,
    var msg: String?,
    var data: List<Notification>?
)
