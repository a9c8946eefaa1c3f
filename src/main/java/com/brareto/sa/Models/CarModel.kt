/*
 * One car as Gson reads it: car_number maps to carNumber, and brand may be absent.
 */
package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

data class CarModel(
    var id: Int,
    var model: String,
    var brand: String?,
    @SerializedName("car_number")
    var carNumber: String?
)
