package com.brareto.sa.Ui.Fragment

import android.view.View
import com.brareto.sa.Models.OrderDetailsModel

internal class OrderStepClickListener(
    private val outer: OrderStepCallback,
    private val orderDetailsModel: OrderDetailsModel
):View.OnClickListener {
    /**
     * Hands the click to inWay on the fragment held by outer, passing this listener's order.
     */
    override fun onClick(v: View?) {
        outer.fragment.inWay(orderDetailsModel)
    }
}
