/*
 * Handles the reply to an order-details request and moves HomeFragment's trip screen to the step
 * named by status. A successful reply flagged valid hides MainActivity's bars, stores the order on
 * the fragment and in HomeFragment.orderId_Socket, and draws the route. It then opens the panel,
 * dialog or screen that matches the status. An invalid reply only shows the server message, and a
 * failure goes to CommonUtil.handleException.
 */
package com.brareto.sa.Ui.Fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.brareto.sa.Models.OrderDetailsResponse
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.MyAnimations
import com.google.android.gms.maps.model.LatLng

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class OrderStepCallback(val fragment: HomeFragment, private val status: String) : Callback<OrderDetailsResponse> {

    override fun onResponse(call: Call<OrderDetailsResponse>, response: Response<OrderDetailsResponse>) {
        // Runs before any check so the progress bar clears whatever the outcome.
        fragment.hideMyProgressBar()
        // A non-2xx reply ends here silently, with no message shown.
        if (response.isSuccessful) {
            // The body is assumed present; a successful reply without a body throws here.
            if (response.body()!!.isValue) {
                MainActivity.topBar!!.visibility = View.GONE
                MainActivity.floatButton!!.visibility = View.GONE
                MainActivity.bottomBar!!.visibility = View.GONE
                val orderDetailsModel = response.body()!!.data
                HomeFragment.orderId_Socket = response.body()!!.data.id
                // Must be set before the status switch, because the "start_journey" and
                // "captain_finished_no_payment" branches read fragment.mOrder rather than the
                // local.
                fragment.mOrder = orderDetailsModel
                fragment.view?.findViewById<View>(R.id.layout_panner)?.visibility = View.GONE
                // Coordinates arrive as strings; non-numeric text throws NumberFormatException
                // before any step UI is shown.
                fragment.drawSrcDist(orderDetailsModel.startLat.toDouble(), orderDetailsModel.startLong.toDouble(), orderDetailsModel.endLat.toDouble(), orderDetailsModel.endLong.toDouble(),orderDetailsModel)
                // An unmatched status leaves only the route drawn and the bars hidden.
                when (status) {
                    "captain_accept" -> {
                        // Marks the user as not available while this order is in progress.
                        fragment.mSharedPrefManager!!.setUserAvailable("false")
                        val latLng = LatLng(orderDetailsModel.startLat.toDouble(), orderDetailsModel.startLong.toDouble())
                        fragment.placeMarkerOnMap(latLng, orderDetailsModel.captainInwayExpectedPeriod)
                        fragment.view!!.findViewById<TextView>(R.id.txt_remainingTime).text = orderDetailsModel.captainInwayExpectedPeriod
                        fragment.view!!.findViewById<TextView>(R.id.txt_addressArrive).text = orderDetailsModel.startAddress
                        MyAnimations.openViewWithAnimation(fragment.activity!!, fragment.view!!.findViewById(R.id.layout_afterAccept), R.anim.slide_up_dialog)
                        // The navigation button's listener receives this callback and the order,
                        // so it can reach the fragment through it.
                        fragment.view!!.findViewById<Button>(R.id.butt_startNavigation).setOnClickListener(OrderStepClickListener(this, orderDetailsModel))
                    }
                    "captain_arrived" -> fragment.dialogForStartOrder(orderDetailsModel)
                    "captain_in_road" -> fragment.dialogForConfirmArrival(orderDetailsModel)
                    "start_journey" -> fragment.dialogForConfirmFinishOrder(fragment.mOrder)
                    "captain_finished_no_payment" -> fragment.navigateOrderNotConfirmedPayment(fragment.mOrder)
                }
            } else {
                Toast.makeText(fragment.activity, response.body()!!.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onFailure(call: Call<OrderDetailsResponse>, t: Throwable) {
        fragment.hideMyProgressBar()
        CommonUtil.handleException(fragment.activity!!, t)
        t.printStackTrace()
    }
}
