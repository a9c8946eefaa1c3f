/*
 * Loads and shows the signed-in user's profile, and wires three tap targets on the profile screen.
 * When the base fragment calls initializeComponents with the view, an asynchronous profile request
 * is sent with the stored bearer token and app language. A progress bar is shown before the
 * request and hidden in both callbacks. A successful response with isValue true fills the avatar,
 * name, pin code, id, plan and balance into the view passed in at call time. The taps open the
 * recharge screen, an external payment page keyed by the stored user id, and the share screen.
 */
package com.brareto.sa.Ui.Fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.brareto.sa.Base.BaseFragment
import com.brareto.sa.Models.SigninResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.RechargeActivity
import com.brareto.sa.Ui.Activity.ShareActivity
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.Util
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : BaseFragment() {

    /**
     * Layout resource this fragment hands to BaseFragment.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fragment_profile
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents(view: View?) {
         // The `!!` throws on a null view before any listener is attached; the profile request
         // only starts here, and its views are filled later in a callback.
         setProfileData(view!!)

        // The pay row gets its listener only if the fragment has an activity at this moment; the
        // other two rows are wired regardless.
        if (activity != null) {
            view.findViewById<RelativeLayout>(R.id.layout_pay).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(Intent(activity, RechargeActivity::class.java))
                }
            })
        }
        view.findViewById<RelativeLayout>(R.id.layout_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The stored user id is appended to a fixed payment URL; if userData or id is
                // null, the safe calls turn the suffix into the text "null".
                Util.openUrl(
                    activity!!,
                    "https://cp.payments.example/payment/" + mSharedPrefManager?.userData?.id
                )
            }
        })
        view.findViewById<RelativeLayout>(R.id.layout_promos).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, ShareActivity::class.java))

            }
        })
    }


    private fun setProfileData(myView: View) {
        showMyProgressBar()
        // The header is Constant.Bearer plus the token, e.g. token "abc" gives "Bearer abc".
        RetroWeb.getClient.getMyProfile(
            Constant.Bearer + mSharedPrefManager!!.userData.token,
            mLanguagePrefManager!!.appLanguage!!
        )
            .enqueue(object : Callback<SigninResponse> {
                // Network or parsing failure: the progress bar is hidden and the error goes to
                // CommonUtil.handleException.
                override fun onFailure(call: Call<SigninResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(activity!!, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<SigninResponse>,
                    response: Response<SigninResponse>
                ) {
                    hideMyProgressBar()
                    // A non-2xx status, or isValue false, only hides the progress bar and leaves
                    // the views as they were.
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {
                            // Static field on MainActivity, reset to 0 on every valid profile
                            // load.
                            MainActivity.DISPLAY_ORDER = 0
                            // The avatar is scaled to 100 by 100 pixels before going into the
                            // circular image.
                            Picasso.get().load(response.body()!!.data!!.avatar).resize(100, 100).into(myView.findViewById<CircleImageView>(R.id.image_user))

                            myView.findViewById<TextView>(R.id.txt_userName).text =
                                (response.body()!!.data!!.name)
                            myView.findViewById<TextView>(R.id.txt_userCode).text =
                                (response.body()!!.data!!.pinCode)
                            myView.findViewById<TextView>(R.id.txt_id).text =
                                (response.body()!!.data!!.id).toString()
                            myView.findViewById<TextView>(R.id.txt_category).text =
                                (response.body()!!.data!!.plan)
                            myView.findViewById<TextView>(R.id.txt_balance).text =
                                (response.body()!!.data!!.balance)
                        }}}
            })
    }
}
