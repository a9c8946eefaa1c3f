/*
 * Shows the user's invitation code and reward balance, loading both once from the server when the
 * screen starts. An Rx request built from the saved user token runs on the IO scheduler and fills
 * the views on the main thread. The same response sets two fields, and the share and copy click
 * handlers read those fields when tapped, so they act on whatever has been loaded by then.
 */
package com.brareto.sa.Ui.Activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.InvitaionModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ShareActivity : ParentActivity() {

    /**
     * Both hold empty strings until a successful invitation response sets them; share_code is what
     * the share and copy handlers pass on.
     */
    private var share_code:String=""
    private var balance :String=""

    override fun initializeComponents() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.title_toolbar).setText(R.string.promos)

        // The Authorization value is Constant.Bearer joined directly to the stored token, so any
        // separator must come from the constant itself.
        RetroWeb.getClient.invitationData(Constant.Bearer+mSharedPrefManager.userData.token).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : Consumer<InvitaionModel> {
            override fun accept(response: InvitaionModel) {
                    if (response.value.equals("1")){
                        share_code= response.data!!.shareCode!!
                        balance= response.data!!.inviteClientBalance!!
                        // Amount and currency are joined with one space and put into the string
                        // resource, e.g. balance "10" and currency "SAR" give "10 SAR".
                        findViewById<TextView>(R.id.obtain).text= String.format(getString(R.string.price_invite),balance+" "+response.data?.currency)
                        findViewById<TextView>(R.id.obtain_msg).text=String.format(getString(R.string.invite_friends),balance+" "+response.data?.currency)
                        findViewById<EditText>(R.id.code).setText(response.data!!.shareCode)

                    }else{
                        mToaster?.makeToast(response.msg)
                    }
            }

        }, Consumer { CommonUtil.handleException(mContext, it) })
        findViewById<LinearLayout>(R.id.share_lay).setOnClickListener{
            Util.ShareApp(this,share_code)
        }
        findViewById<EditText>(R.id.save_btn).setOnClickListener {
            Util.copy(this,share_code)
        }


    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_share
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return true
    }


}
