/*
 * Shows the details of one order and lets the user call or chat with the other party.
 * initializeComponents runs init, then getTripDetails, then setActions. init must come first
 * because it sets orderId from the launching intent, and getTripDetails unwraps orderId with !!.
 * getTripDetails sends the user's token, app language and stored lat/lng, then fills the views
 * when the reply arrives. The reply callback writes phoneNumber and convId, and the call and chat
 * click listeners read them only when tapped.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.net.Uri
import android.view.View

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.OrderDetailsResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.squareup.picasso.Picasso

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_trip_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TripDetailsActivity:ParentActivity(){
    /**
     * Comes from the "id" extra, which defaults to 0 when missing, so it is not null once init has
     * run.
     */
    var orderId: Int? = null
    /**
     * Stays empty until a successful reply, so the call button does nothing before the details
     * load.
     */
    var phoneNumber: String = ""
    /**
     * Starts as the "conv_id" extra (default 0) and is then replaced by the reply's
     * conversation_id, which may be null.
     */
    var convId: Int? =0


    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }
    override fun initializeComponents() {
        init()
        getTripDetails()
        setActions()

    }

    private fun setActions() {
        chat_iv.setOnClickListener {
            val chatIntent = Intent(applicationContext, ChatActivity::class.java)
            // convId is read at click time, so after the details load it holds the server's value;
            // the Serializable? cast picks the putExtra overload that takes a nullable value.
            chatIntent.putExtra("conv_id", convId as Serializable?)
            startActivity(chatIntent)
        }

    }

    private fun init() {
        txt_barTitle.text = getString(R.string.trip_details)
        butt_barBack.visibility = View.GONE
        butt_barClose.visibility = View.VISIBLE
        butt_barClose.setOnClickListener {

            onBackPressed()
            MyAnimations.animateSlideDown(mContext)
        }
        // getIntExtra returns the fallback 0 when the caller passed no "id".
        orderId = intent.getIntExtra("id",0)
        convId = intent.getIntExtra("conv_id",0)
        butt_call.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            if (phoneNumber != "") {
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                startActivity(callIntent)
            }
        }


    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_trip_details
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    private fun getTripDetails() {
        showMyProgressBar()
        RetroWeb.getClient
            .orderDetails(Constant.Bearer+ mSharedPrefManager.userData.token,
                mLanguagePrefManager.appLanguage!!,
                orderId!!,mSharedPrefManager.getUserLat()!!,mSharedPrefManager.getUserLng()!!)
            .enqueue(object : Callback<OrderDetailsResponse>{
                // Transport failures such as no network or a timeout land here; the spinner is
                // hidden so the screen is not left blocked.
                override fun onFailure(call: Call<OrderDetailsResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<OrderDetailsResponse>,
                    response: Response<OrderDetailsResponse>
                ) {
                    hideMyProgressBar()
                    if (response.isSuccessful) {
                        // An HTTP success can still carry value == false; then the server's msg is
                        // shown instead.
                        if (response.body()!!.value) {
                            // The phone source depends on order_src: "external" uses user_phone,
                            // and any other value, null included, uses clientPhone.
                            phoneNumber = if (response.body()?.data?.order_src != "external") {
                                response.body()!!.data.clientPhone
                            }else {
                                response.body()!!.data.user_phone
                            }
                            // With at least one client, the first client's name and rate are
                            // shown. With an empty list, user_name is shown and the rating bar is
                            // hidden.
                            if (response.body()?.data?.clients!!.isNotEmpty()){
                                txt_name.text = response.body()!!.data.clients[0].name
                            }else{
                                txt_name.text = response.body()!!.data.user_name
                            }
                            if (response.body()?.data?.clients!!.isNotEmpty()){
                                userRating.rating = response.body()!!.data.clients[0].rate
                            }else{
                                userRating.visibility = View.GONE
                            }
                            // Maps "cash" to the cash label and "stc" to the stc label; any other
                            // value, null included, shows electronic payment.
                            if (response.body()!!.data.paymentType == "cash"){
                                txt_payType.text = getString(R.string.cash)
                            }
                            else {
                                if (response.body()!!.data.paymentType == "stc") {
                                    txt_payType.text = getString(R.string.stc_payment)
                                }
                                else {
                                    txt_payType.text = getString(R.string.electronic_payment)
                                }
                            }
                            // External orders show the server's package_type text as is; otherwise
                            // "food" shows the food label and anything else shows trip.
                            if (response.body()?.data?.order_src == "external") {
                                tv_trip_type.text = response.body()!!.data.package_type
                            }else {
                                if (response.body()?.data?.order_type == "food") {
                                    tv_trip_type.text = getString(R.string.food)
                                }
                                else {
                                    tv_trip_type.text = getString(R.string.trip)
                                }
                            }
                            // The restaurant section is hidden only when order_type is exactly
                            // "trip", and it stays visible for all other orders, external ones
                            // included.
                            if (response.body()?.data?.order_type == "trip"){
                                rest_lay.visibility = View.GONE

                            }else {
                                rest_lay.visibility = View.VISIBLE
                            }
                            Picasso.get().load(response.body()!!.data.icon)
                                .into(iv_rest)
                            tv_restaurant.text = response.body()!!.data.place_name
                            // Replaces the value from the intent, so a later chat tap opens this
                            // conversation.
                            convId = response.body()?.data?.conversation_id
                            txt_tripArrive.text = response.body()!!.data.endAddress
                            start_address.text = response.body()!!.data.startAddress
                            end_address.text = response.body()!!.data.endAddress
                            // An empty notes string shows the no-notes placeholder instead of a
                            // blank field.
                            if (response.body()!!.data.notes != ""){
                                txt_notes.text = response.body()!!.data.notes

                            }else{
                                txt_notes.text = getString(R.string.no_notes)
                            }
                        }
                        else{
                            CommonUtil.showSnackBar(mContext, main_layout, response.body()!!.msg!!, R.color.colorPrimary, R.color.colorRed);

                        }


                    }else {
                        // Covers non-2xx HTTP replies, where the body is not parsed.
                        CommonUtil.showSnackBar(mContext, main_layout, getString(R.string.connection_error), R.color.colorPrimary, R.color.colorRed);
                    }
                }

            })
    }
}
