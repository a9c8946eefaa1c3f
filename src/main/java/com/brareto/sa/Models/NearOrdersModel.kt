/*
 * Holds a captain's status payload: balance, current order, status, rush-hour flags with
 * percentage strings, and a notification count. Gson fills snake_case JSON keys through the
 * SerializedName annotations.
 */
package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

/**
 * Balance and num_notifications have no annotation, so their JSON keys must match the property
 * names exactly.
 */
data class NearOrdersModel(
        var balance :String ,

@SerializedName("captain_have_order")
var captainHaveOrder: Boolean,

        @SerializedName("captain_status")
        var captainStatus: String,

@SerializedName("current_order_id")
var currentOrderId: String,

        @SerializedName("first_rush_hour")
        var firstRushHour: String,
        @SerializedName("first_rush_hour_percentage")
        var firstRushHourPercentage:String,
        @SerializedName("rush_hour")
        var rushHour: Boolean,
        @SerializedName("rush_hour_percentage")
        var rushHourPercentage: String,
        @SerializedName("second_rush_hour")
        var secondRushHour: String,
        @SerializedName("third_rush_hour")
        var thirdRushHour: String,
        @SerializedName("third_rush_hour_percentage")
        var thirdRushHourPercentage: String,

var num_notifications:Int=0)
