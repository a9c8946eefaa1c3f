package com.brareto.sa.Ui.Fragment

import android.content.Intent
import android.view.View

import com.brareto.sa.Ui.Activity.TripDetailsActivity

/**
 * Starts a new activity to view the details of the order.
 *
 * @see ReceivedFoodCallback
 */
internal class ReceivedFoodOrderDetailsListener(private val callback: ReceivedFoodCallback) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(callback.fragment.activity, TripDetailsActivity::class.java)
        intent.putExtra("conv_id", callback.fragment.convId)
        // The id comes from the static set by OrderStepCallback, not from this callback's order
        // model.
        intent.putExtra("id", HomeFragment.orderId_Socket)
        callback.fragment.startActivity(intent)
    }

}
