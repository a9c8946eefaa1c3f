/*
 * Coordinates, captain and order ids and a time zone, with property names used as the JSON keys.
 */
package com.brareto.sa.Models

data class UserSocketModel(
    val lat: Double,
    val lng: Double,
    val captain_id: Int,
    val time_zone: String?,
    val order_id: Int
)
