package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in captain, as the server sends it and as SharedPrefManager stores it.
 */
data class UserModel(
    var id: Int,
    var token: String?,
    @SerializedName("time_zone")
    var timeZone: String?,
    var googlekey: String,
    var available: String?,
    var avatar: String?,
    var name: String?,
    @SerializedName("pin_code")
    var pinCode: String?,
    var plan: String?,
    var balance: String?
)
