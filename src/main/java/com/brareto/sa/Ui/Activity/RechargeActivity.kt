/*
 * Lets a signed-in user submit a card number from one text field and reports the server's answer
 * in a snackbar. The charge button checks the field, hides the keyboard and calls recharge().
 * recharge() sends the number with the stored bearer token and the app language through RetroWeb,
 * and a progress bar stays up until one of the two callbacks runs. Both the bar's back button and
 * the system back key go through onBackPressed, which plays the slide-left animation.
 */
package com.brareto.sa.Ui.Activity

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.BaseResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.brareto.sa.Uitls.Validation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RechargeActivity : ParentActivity() {
    override fun initializeComponents() {

        findViewById<TextView>(R.id.txt_barTitle).text=getString(R.string.recharge)

        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            onBackPressed()
            MyAnimations.animateSlideLeft(mContext)
        }

        findViewById<Button>(R.id.butt_charge).setOnClickListener {
            // A true result from checkEditTextError means the check failed and ends the click
            // here, so recharge() only runs once that check passes.
            if (Validation.checkEditTextError(findViewById(R.id.txt_cardNumber),getString(R.string.required)))
                return@setOnClickListener
            else {
                CommonUtil.hideKeyboardFrom(mContext,findViewById(R.id.txt_cardNumber))
                recharge()
            }
        }
    }

    /**
     * Overridden so that a system back press also plays the slide-left transition after the
     * activity starts finishing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideLeft(mContext)
    }

    /**
     * The card number is read from the field when the request is built. The language is asserted
     * with !!, so a null language throws before anything is enqueued. The progress bar shown here
     * is hidden first in both callbacks, so every outcome clears it.
     */
    private fun recharge(){
        showMyProgressBar()
        RetroWeb.getClient.recharge(Constant.Bearer+mSharedPrefManager.userData.token,mLanguagePrefManager.appLanguage!!,findViewById<EditText>(R.id.txt_cardNumber).text.toString()).enqueue(object : Callback<BaseResponse>{
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext,t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<BaseResponse>,response: Response<BaseResponse>) {
                hideMyProgressBar()
                // There are three outcomes. HTTP success with isValue true shows the server msg in
                // the accent colour and clears the field. HTTP success with isValue false shows
                // msg in red and keeps the entered number. A non-2xx status shows the generic
                // connection error. Body and msg are asserted with !!, so a success response
                // without them throws.
                if (response.isSuccessful){
                    if (response.body()!!.isValue){
                        CommonUtil.showSnackBar(mContext,findViewById<LinearLayout>(R.id.main_layout), response.body()!!.msg!!,R.color.colorPrimary,R.color.colorAccent)
                        findViewById<EditText>(R.id.txt_cardNumber).text.clear()
                    }else{
                        CommonUtil.showSnackBar(mContext,findViewById<LinearLayout>(R.id.main_layout), response.body()!!.msg!!,R.color.colorPrimary,R.color.colorRed)
                    }
                }else{
                    CommonUtil.showSnackBar(mContext,findViewById<LinearLayout>(R.id.main_layout), getString(R.string.connection_error),R.color.colorPrimary,R.color.colorRed)
                }
            }
        })
    }
    /**
     * These overrides supply this screen's layout and ParentActivity flags; of the flags, only
     * hideInputType returns true here.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_recharge
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

}
