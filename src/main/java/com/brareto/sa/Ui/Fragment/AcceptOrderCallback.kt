/*
 * Accepting an order is reported back to HomeFragment through this Retrofit callback. Both
 * outcomes first hide the progress bar; a failure then goes to CommonUtil.handleException. A 2xx
 * body whose isValue is true splits by order timing: scheduled orders only reload nearby orders,
 * while immediate ones switch the screen into the trip state. That switch hides shared
 * MainActivity bars, marks the pickup on the map, slides in the after-accept layout, stores the
 * user as unavailable and wires the start-navigation button to inWay. A false isValue shows the
 * server message, and a non-2xx response only clears the progress bar.
 */
package com.brareto.sa.Ui.Fragment

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.brareto.sa.Models.OrderDetailsModel
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.MyAnimations
import com.google.android.gms.maps.model.LatLng
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AcceptOrderCallback(
    private val fragment: HomeFragment,
    private val orderDetailsModel: OrderDetailsModel
) : Callback<BaseOrderModel> {


    override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
        // The spinner is cleared before error handling, matching onResponse, so it disappears on
        // both paths.
        fragment.hideMyProgressBar()
        CommonUtil.handleException(fragment.activity!!, t)
        t.printStackTrace()
    }

    override fun onResponse(call: Call<BaseOrderModel>, response: Response<BaseOrderModel>) {
        // Hidden on every response, including non-2xx ones, which then end here with no message.
        fragment.hideMyProgressBar()

        if (response.isSuccessful) {

            // isValue is the server's own acceptance flag inside a 2xx body; when it is false, its
            // msg is toasted instead.
            if (response.body()!!.isValue) {

                // When later is true, the screen stays in its listing state instead of switching
                // to the trip view.
                if (orderDetailsModel.later) {

                    // scheduled order: reload nearby orders for the current location
                    val currentLatLng = HomeFragment.currentLatLng
                    // currentLatLng is a static field on HomeFragment; while it is null, no reload
                    // happens.
                    if (currentLatLng != null) {
                        fragment.getCapNearOrder(
                            currentLatLng.latitude,
                            currentLatLng.longitude
                        )
                    }

                } else {


                    // DISPLAY_ORDER is static on MainActivity, so this write is visible to any
                    // code that reads it.
                    MainActivity.DISPLAY_ORDER = 0
                    // hide float button because user not available
                    MainActivity.bottomBar!!.visibility = View.GONE
                    MainActivity.floatButton!!.visibility = View.GONE
                    // show expected time to come to user
                    val target =
                        LatLng(orderDetailsModel.startLat.toDouble(), orderDetailsModel.startLong.toDouble())
                    fragment.placeMarkerOnMap(
                        target,
                        orderDetailsModel.captainInwayExpectedPeriod
                    )

                    val remainingTimeTextView =
                        fragment.view!!.findViewById<TextView>(R.id.txt_remainingTime)

                    // The same captainInwayExpectedPeriod string feeds both the marker and this
                    // text view.
                    remainingTimeTextView.text =
                        orderDetailsModel.captainInwayExpectedPeriod

                    val addressArriveTextView =
                        fragment.view!!.findViewById<TextView>(R.id.txt_addressArrive)

                    addressArriveTextView.text =
                        orderDetailsModel.startAddress

                    // hidden top bar
                    MyAnimations.hideViewWithAnimation(
                        fragment.activity!!,
                        MainActivity.topBar!!,
                        R.anim.animate_slide_up_exit
                    )

                    // view after accept
                    MyAnimations.openViewWithAnimation(
                        fragment.activity!!,
                        fragment.view!!
                            .findViewById<LinearLayout>(R.id.layout_afterAccept),
                        R.anim.slide_up_dialog
                    )

                    // Availability is stored as the string "false" produced by toString, not as a
                    // Boolean.
                    fragment.mSharedPrefManager!!
                        .setUserAvailable(false.toString())

                    // food orders go to the restaurant first, so change the guide text
                    if (orderDetailsModel.order_type == "food") {
                        // Only food orders get the restaurant guide text and a hidden ahead_lay;
                        // other types keep the layout defaults.
                        val text =
                            fragment.view!!.findViewById<TextView>(R.id.tv_guide)
                        text.text = fragment.getString(R.string.inway_to_rest)
                        fragment.view!!
                            .findViewById<LinearLayout>(R.id.ahead_lay).visibility =
                            View.GONE
                    }

                    // The lambda captures this order, so a tap later passes the same
                    // orderDetailsModel to inWay.
                    fragment.view!!.findViewById<Button>(R.id.butt_startNavigation)
                        .setOnClickListener {
                            fragment.inWay(orderDetailsModel)
                        }
                }

            } else {
                // The server's refusal text is shown as-is.
                CommonUtil.makeToast(fragment.activity!!, response.body()!!.msg)
            }
        }

    }


}
