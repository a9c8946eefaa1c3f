package com.brareto.sa.Models.notifications_model

import com.google.gson.annotations.SerializedName

/**
 * orderId is 0 for a notification that is tied to no order.
 */
data class Notification(
    var id: Int?,
    var title: String?,
    var message: String?,
    @SerializedName("order_id")
    var orderId: Int,
    var date: String?
)
