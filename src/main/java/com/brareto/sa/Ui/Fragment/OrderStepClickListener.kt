package com.brareto.sa.Ui.Fragment

import android.view.View
import com.brareto.sa.Models.OrderDetailsModel

internal class OrderStepClickListener(
    private val callback: OrderStepCallback,
    private val orderDetailsModel: OrderDetailsModel
):View.OnClickListener {
    /**
     * Hands the click to inWay on the fragment held by callback, passing this listener's order.
     */
    override fun onClick(v: View?) {
        callback.fragment.inWay(orderDetailsModel)
    }
}
