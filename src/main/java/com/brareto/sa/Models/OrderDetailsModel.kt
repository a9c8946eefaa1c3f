/*
 * Holds the details of one order as Gson reads them from JSON, with each annotated property bound
 * to the snake_case key named in its annotation. Coordinates, prices, percentages, distances and
 * times are kept as strings, so code that computes with them must parse them first. Only the ids,
 * startJourneyTimeMs and the later and disturb flags are typed as numbers or booleans, and clients
 * arrives as a nested list of ClientModel objects that Gson builds from the property's declared
 * generic type.
 */
package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

/**
 * Every property is a constructor var, so the generated equals, hashCode, toString and copy cover
 * every field. Any code holding an instance can change a field in place, and every other holder of
 * that same instance sees the change. By default Gson binds unannotated properties such as
 * cartype, order_src, user_phone and disturb to JSON keys spelled exactly like the property. The
 * class has no no-argument constructor, so Gson creates instances without running this
 * constructor. A key missing from the response then leaves a String or List property null despite
 * its non-null type, an Int at 0 and a Boolean at false; for example, an absent later key reads as
 * false.
 */
data class OrderDetailsModel(
                             @SerializedName("app_percentage")
                             var appPercentage: String,
                             @SerializedName("captain_inway_expected_period")
                             var captainInwayExpectedPeriod: String,
                             @SerializedName("captain_percentage")
                             var captainPercentage: String,
                             @SerializedName("captain_status")
                             var captainStatus: String,
                             @SerializedName("car_image")
                             var carImage: String,
                             var  cartype: String,
                             @SerializedName("client_avatar")
                             var clientAvatar: String,
                             @SerializedName("client_phone")
                             var clientPhone: String,
                             var clients:List<ClientModel>,
                             @SerializedName("country_id")
                             var countryId: Int,
                             var  currency: String,
                             @SerializedName("current_distance")
                             var currentDistance: String,
                             var  datetime: String,var  distance: String,
                             @SerializedName("end_address")
                             var endAddress: String,
                             @SerializedName("end_lat")
                             var endLat: String,
                             @SerializedName("end_long")
                             var endLong: String,
                             @SerializedName("expected_period")
                             var expectedPeriod: String,
                             @SerializedName("expected_price")
                             var expectedPrice: String,
                             var id:Int,
                             @SerializedName("journey_time")
                             var journeyTime: String,
                             var later:Boolean,
                             @SerializedName("later_order_date")
                             var laterOrderDate: String,
                             @SerializedName("later_order_time")
                             var laterOrderTime: String,
                             var notes:String,
                             @SerializedName("payment_type")
                             var paymentType: String,
                             var  period: String,var  price: String,
                             @SerializedName("reception_time")
                             var receptionTime: String,
                             @SerializedName("required_price")
                             var requiredPrice: String,
                             @SerializedName("rush_hour_percentage")
                             var rushHourPercentage: String,
                             @SerializedName("start_address")
                             var startAddress: String,
                             @SerializedName("start_journey_time")
                             var startJourneyTime: String,
                             @SerializedName("start_journey_time_ms")
                             var startJourneyTimeMs:Int,
                             @SerializedName("start_lat")
                             var startLat: String,
                             @SerializedName("start_long")
                             var startLong: String,
                             var  status: String,
                             @SerializedName("time_zone")
                             var timeZone: String,
                             @SerializedName("conversation_id")
                             var conversation_id: Int,
                             @SerializedName("time_zone_utc")
                             var timeZoneUtc:String,
                             @SerializedName("place_name")
                             var  place_name: String,
                             @SerializedName("icon")
                             var icon:String,
                             @SerializedName("order_type")
                             var order_type:String,
                             var order_src:String,var package_type:String,
                             var user_name:String,var user_phone:String,
                             var disturb:Boolean

)
