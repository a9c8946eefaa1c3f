/*
 * Tapping the arrival button in a dialog reports to the server that the captain has reached the
 * client for this order. A tap shows the progress bar and enqueues arriveToClient with the order
 * id. When the server accepts, the dialog closes, layout_panner is hidden and HomeFragment moves
 * on to dialogForStartOrder. A refusal toasts the server message, and a network failure goes to
 * CommonUtil.handleException.
 */
package com.brareto.sa.Ui.Fragment

import android.app.Dialog
import android.view.View
import com.brareto.sa.Models.OrderDetailsModel
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArrivalConfirmClickListener(
    val fragment: HomeFragment, val orderDetailsModel: OrderDetailsModel,
    val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Shown before the request and hidden in both callbacks.
        fragment.showMyProgressBar()
        // The request carries the stored token prefixed by Constant.Bearer, plus the app language.
        RetroWeb.getClient
            .arriveToClient(
                Constant.Bearer + fragment.mSharedPrefManager!!.userData.token,
                fragment.mLanguagePrefManager!!.appLanguage!!,
                orderDetailsModel.id
            )
            .enqueue(object : Callback<BaseOrderModel> {
                override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
                    fragment.hideMyProgressBar()
                    // A screen left before the answer came has nothing to show it on.
                    CommonUtil.handleException(fragment.activity ?: return, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<BaseOrderModel>,
                    response: Response<BaseOrderModel>
                ) {
                    fragment.hideMyProgressBar()

                    if (response.isSuccessful) {
                        // Only an accepted body advances the order flow; otherwise the dialog
                        // stays open.
                        if (response.body()!!.isValue) {
                            CommonUtil.makeToast(fragment.activity ?: return, response.body()!!.msg)
                            // The arrival dialog closes before dialogForStartOrder opens the next
                            // one.
                            dialog.dismiss()
                            // The ?. chain skips hiding layout_panner when the fragment has no
                            // view.
                            fragment.view?.findViewById<View>(R.id.layout_panner)?.visibility = View.GONE
                            fragment.dialogForStartOrder(orderDetailsModel)
                        } else
                            CommonUtil.makeToast(fragment.activity, response.body()!!.msg)

                    }

                }


            })

    }
}
