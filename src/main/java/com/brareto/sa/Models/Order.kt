/*
 * Describes an order's start and end points, with coordinates kept as strings; every field is
 * nullable.
 */
package com.brareto.sa.Models

data class Order(
    val end_address: String?,
    val end_lat: String?,
    val end_long: String?,
    val id: Int?,
    val start_address: String?,
    val start_lat: String?,
    val start_long: String?,
    val time_zone: String?
)
