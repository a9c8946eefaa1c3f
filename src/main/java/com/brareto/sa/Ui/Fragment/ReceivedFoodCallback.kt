/*
 * Handles the reply to an order request by switching HomeFragment to the leg toward the order's
 * end point. A valid reply cancels the fragment's countdown, marks the destination with the
 * expected period and opens the start-navigation and finish-order panels. It also wires the
 * details and finish buttons to listeners that reach the fragment and order through this callback.
 * An invalid reply only toasts the server message.
 */
package com.brareto.sa.Ui.Fragment

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.sa.Models.OrderDetailsModel
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.MyAnimations
import com.google.android.gms.maps.model.LatLng

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ReceivedFoodCallback(val fragment: HomeFragment, val orderDetailsModel: OrderDetailsModel) : Callback<BaseOrderModel> {

    override fun onResponse(call: Call<BaseOrderModel>, response: Response<BaseOrderModel>) {
        // Cleared first so it disappears on every outcome.
        fragment.hideMyProgressBar()
        // A non-2xx reply does nothing further.
        if (response.isSuccessful) {
            if (response.body()!!.isValue) {
                // The countdown may never have been started, so it is null-checked.
                if (fragment.myCountDown != null)
                    fragment.myCountDown!!.cancel()
                CommonUtil.makeToast(fragment.activity!!, response.body()!!.msg)
                // The same point is handed to the finish listener, which marks it again when the
                // order is finished.
                val latLng = LatLng(orderDetailsModel.endLat.toDouble(), orderDetailsModel.endLong.toDouble())
                fragment.placeMarkerOnMap(latLng, orderDetailsModel.expectedPeriod)
                MyAnimations.openViewWithAnimation(fragment.activity!!, fragment.view!!.findViewById(R.id.layout_startNavigation), R.anim.enter_from_up)
                fragment.view!!.findViewById<TextView>(R.id.txt_endAddressGoogle).text = orderDetailsModel.endAddress
                MyAnimations.openViewWithAnimation(fragment.activity!!, fragment.view!!.findViewById(R.id.layout_finishOrder), R.anim.slide_up_dialog)
                fragment.view!!.findViewById<LinearLayout>(R.id.layout_finishOrder).visibility = View.VISIBLE
                fragment.view!!.findViewById<ImageButton>(R.id.butt_orderDetails).setOnClickListener(ReceivedFoodOrderDetailsListener(this))
                fragment.view!!.findViewById<Button>(R.id.butt_finishOrder).setOnClickListener(ReceivedFoodFinishListener(this, latLng))
            } else {
                // The panels and buttons stay as they were.
                CommonUtil.makeToast(fragment.activity!!, response.body()!!.msg)
            }

        }
    }

    /**
     * Network or parsing failure: the progress bar is hidden and the error is reported to the
     * user.
     */
    override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
        fragment.hideMyProgressBar()
        CommonUtil.handleException(fragment.activity!!, t)
        t.printStackTrace()
    }
}
