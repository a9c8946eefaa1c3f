package com.brareto.sa.Ui.Fragment

import android.view.View
import android.widget.LinearLayout

import com.brareto.sa.R
import com.google.android.gms.maps.model.LatLng

/**
 * Hides the finish panel, marks the destination and finishes the order.
 * External orders are finished through their own request.
 *
 * @see ReceivedFoodCallback
 */
internal class ReceivedFoodFinishListener(private val callback: ReceivedFoodCallback,
                                          private val latLng: LatLng) : View.OnClickListener {

    override fun onClick(v: View) {
        // The panel is hidden before the request is sent, whatever the request's outcome.
        callback.fragment.view!!.findViewById<LinearLayout>(R.id.layout_finishOrder).visibility = View.GONE
        callback.fragment.placeMarkerOnMap(latLng, callback.fragment.getString(R.string.arrive))
        // Only the exact value "external" takes the external route; anything else, null included,
        // uses the regular finish request.
        if (callback.orderDetailsModel.order_src == "external")
            callback.fragment.sendRequestFinishExternalOrder(callback.orderDetailsModel)
        else
            callback.fragment.sendRequestFinishOrder(callback.orderDetailsModel)
    }

}
