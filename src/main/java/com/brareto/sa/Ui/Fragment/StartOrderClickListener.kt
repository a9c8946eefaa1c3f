/*
 * Starts a trip for an order. The click posts startJourney with the user's token and language. An
 * accepted reply switches the host fragment's screen into navigation mode: it stops the countdown,
 * closes the dialog, hides the banner, marks the destination on the map and slides in the
 * navigation and finish panels. It then sets up three buttons whose handlers close over this
 * order: trip details, finishing the order and opening Google Maps.
 */
package com.brareto.sa.Ui.Fragment

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.brareto.sa.Models.OrderDetailsModel
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.TripDetailsActivity
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.google.android.gms.maps.model.LatLng
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class StartOrderClickListener(
    private val fragment: HomeFragment,
    private val orderDetailsModel: OrderDetailsModel,
    private val dialog: Dialog,
):View.OnClickListener{

    override fun onClick(v: View?) {
        fragment.showMyProgressBar()
        // Reads the token and language through !!, so both preference managers must be set before
        // a click.
        val startOrder = RetroWeb.getClient.startJourney(Constant.Bearer + fragment.mSharedPrefManager!!.userData.token, fragment.mLanguagePrefManager!!.appLanguage!!, orderDetailsModel.id)
        startOrder.enqueue(object : Callback<BaseOrderModel> {
            override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
                fragment.hideMyProgressBar()
                CommonUtil.handleException(fragment.activity!!, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<BaseOrderModel>, response: Response<BaseOrderModel>) {
                fragment.hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        // The countdown may never have been started, so cancel is only called when
                        // it exists.
                        if (fragment.myCountDown != null) {
                            fragment.myCountDown!!.cancel()
                        }
                        CommonUtil.makeToast(fragment.activity!!, response.body()!!.msg)
                        dialog.dismiss()
                        // Uses safe calls, so a fragment with no view skips this hide, while the
                        // later lookups use !! on the view.
                        fragment.view?.findViewById<View>(R.id.layout_panner)?.visibility = View.GONE
                        // The destination point is built once here and reused by the finish
                        // handler below.
                        val latLng = LatLng(orderDetailsModel.endLat.toDouble(), orderDetailsModel.endLong.toDouble())
                        // Marks the destination with expectedPeriod; the finish handler later
                        // marks the same point with the arrive string.
                        fragment.placeMarkerOnMap(latLng, orderDetailsModel.expectedPeriod)

                        val startNavigationLayout = fragment.view!!.findViewById<LinearLayout>(R.id.layout_startNavigation)
                        MyAnimations.openViewWithAnimation(fragment.activity!!, startNavigationLayout, R.anim.enter_from_up)
                        val txtEndAddressGoogle = fragment.view!!.findViewById<TextView>(R.id.txt_endAddressGoogle)
                        txtEndAddressGoogle.text = orderDetailsModel.endAddress

                        val finishOrderLayout = fragment.view!!.findViewById<LinearLayout>(R.id.layout_finishOrder)
                        MyAnimations.openViewWithAnimation(fragment.activity!!, finishOrderLayout, R.anim.slide_up_dialog)
                        // Sets the panel visible in addition to starting its animation.
                        finishOrderLayout.visibility = View.VISIBLE

                        val orderDetailsButton = fragment.view!!.findViewById<ImageButton>(R.id.butt_orderDetails)
                        orderDetailsButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(fragment.activity, TripDetailsActivity::class.java)
                                intent.putExtra("conv_id", fragment.convId)
                                // The details screen gets the fragment's convId and the static
                                // order id as read at click time, not this order's id.
                                intent.putExtra("id", HomeFragment.orderId_Socket)
                                fragment.startActivity(intent)
                            }
                        })

                        val finishOrderButton = fragment.view!!.findViewById<Button>(R.id.butt_finishOrder)
                        finishOrderButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Finishing hides its own panel first, then marks the destination
                                // as arrived and picks one of three finish paths.
                                fragment.view!!.findViewById<LinearLayout>(R.id.layout_finishOrder).visibility = View.GONE
                                fragment.placeMarkerOnMap(latLng,fragment.getString(R.string.arrive))
                                if (orderDetailsModel.order_src=="external"){
                                    // External orders finish through
                                    // sendRequestFinishExternalOrder, which is handed the start
                                    // dialog that was already dismissed above.
                                    fragment.sendRequestFinishExternalOrder(orderDetailsModel, dialog)
                                }else{
                                    // Other orders branch on type: "food" sends the finish request
                                    // at once, and any other type opens a confirm dialog first.
                                    if (orderDetailsModel.order_type=="food"){
                                        fragment.sendRequestFinishOrder(orderDetailsModel)
                                    }else{
                                        fragment.dialogForConfirmFinishOrder(orderDetailsModel)
                                    }
                                }
                            }
                        })

                        val startGoogleMapButton = fragment.view!!.findViewById<LinearLayout>(R.id.butt_startGoogle)
                        startGoogleMapButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Passes the destination coordinates and end address that the
                                // navigation panel shows.
                                fragment.goToGoogleMap(orderDetailsModel.endLat.toDouble(), orderDetailsModel.endLong.toDouble(), orderDetailsModel.endAddress)
                            }
                        })
                    } else {
                        // A rejected start leaves the dialog open and the countdown running, and
                        // shows only the server message.
                        CommonUtil.makeToast(fragment.activity!!, response.body()!!.msg)
                    }
                }
            }
        })
    }
}
