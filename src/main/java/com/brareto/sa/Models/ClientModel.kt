/*
 * Holds one client's record for an order as Gson builds it from JSON: start and end addresses with
 * their coordinates, client and captain statuses, contact details, rating and role, all in mutable
 * properties.
 */
package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

/**
 * Annotated properties read snake_case keys such as client_start_lat, while avatar, id, name,
 * phone, rate and role match keys by their own names. Coordinates are kept as strings, so any
 * numeric use needs a parse first.
 */
data class ClientModel(var avatar: String,
                         @SerializedName("captain_status")
                         var captainStatus: String,
                         @SerializedName("client_end_address")
                         var clientEndAddress: String,
                         @SerializedName("client_end_lat")
                         var clientEndLat: String,
                         @SerializedName("client_end_long")
                         var clientEndLong: String,
                         @SerializedName("client_id")
                         var clientId: Int,
                         @SerializedName("client_start_address")
                         var clientStartAddress:String,
                         @SerializedName("client_start_lat")
                         var clientStartLat: String,
                         @SerializedName("client_start_long")
                         var clientStartLong: String,
                         @SerializedName("client_status")
                         var clientStatus: String,
                         var id:Int,
                         var name:String,
                         @SerializedName("order_id")
                         var orderId:Int,
                         var phone:String,
                         var rate : Float,
                         var role: String) {
}
