/*
 * Confirms that an order is finished, using a dialog. On click it checks the collected-amount
 * field, shows the fragment's progress bar and posts the order id and the typed amount with the
 * user's bearer token and app language. Both Retrofit callbacks hide the progress bar first. When
 * the server accepts, it clears the static order id on HomeFragment, closes the dialog and moves
 * on to the rating step.
 */
package com.brareto.sa.Ui.Fragment

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.brareto.sa.Models.FinishOrderModel
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.Validation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SendFinishOrderClickListener(private val fragment: HomeFragment,
                                            private val dialog: Dialog,
private val finishOrderModel: FinishOrderModel):View.OnClickListener {

    override fun onClick(v: View?) {
        // Returns before any request when validation of the amount field fails, passing the
        // message to show.
        if (Validation.checkEditTextError(dialog.findViewById(R.id.txt_collectedAmount), fragment.getString(R.string.enter_collect_amount)))
            return
        fragment.showMyProgressBar()
        val confirmFinishOrder = RetroWeb.getClient.confirmFinishOrder(Constant.Bearer + fragment.mSharedPrefManager!!.userData.token, fragment.mLanguagePrefManager!!.appLanguage!!, finishOrderModel.orderId, dialog.findViewById<EditText>(R.id.txt_collectedAmount).text.toString())
        confirmFinishOrder.enqueue(object : Callback<BaseOrderModel> {
            override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
                fragment.hideMyProgressBar()
                CommonUtil.handleException(fragment.activity!!, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<BaseOrderModel>, response: Response<BaseOrderModel>) {
                fragment.hideMyProgressBar()
                // A response that is not successful only hides the progress bar and shows no
                // message.
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        // The static order id on HomeFragment is reset to 0 only when the server
                        // accepts the finish.
                        HomeFragment.orderId_Socket = 0
                        CommonUtil.makeToast(fragment.activity, response.body()!!.msg)
                        dialog.dismiss()
                        // The field is read again after dismiss, so the rating step gets the same
                        // amount that was sent.
                        fragment.dialogRateUserAndFinishOrder(finishOrderModel, dialog.findViewById<EditText>(R.id.txt_collectedAmount).text.toString())
                    } else {
                        // On a rejected finish the dialog stays open, so the amount can be edited
                        // and sent again.
                        CommonUtil.makeToast(fragment.activity, response.body()!!.msg)
                    }
                }
            }
        })
    }
}
