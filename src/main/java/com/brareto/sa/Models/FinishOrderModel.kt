/*
 * Holds the details of one finished order as read from JSON, with snake_case keys mapped onto
 * camelCase properties through SerializedName.
 */
package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

/**
 * Coordinates, distance, period and money values stay as strings, so callers must parse them
 * before doing any arithmetic; only the client and order ids are typed as Int.
 */
data class FinishOrderModel(
    @SerializedName("app_percentage")
    var appPercentage: String,
    var avatar: String,
    @SerializedName("captain_percentage")
    var captainPercentage: String,
    @SerializedName("client_id")
    var clientId: Int,
    var distance: String,
    @SerializedName("end_address")
    var endAddress: String,
    @SerializedName("end_lat")
    var endLat: String,
    @SerializedName("end_long")
    var endLong: String,
    var name: String,
    @SerializedName("order_id")
    var orderId: Int,
    @SerializedName("payment_type")
    var paymentType: String,
    var period: String,
    var price: String,
    @SerializedName("required_price")
    var requiredPrice: String,
    @SerializedName("start_address")
    var startAddress: String,
    @SerializedName("start_lat")
    var startLat: String,
    @SerializedName("start_long")
    var startLong: String
)
