/*
 * Shows the terms text, fetched from the server on an IO thread and written to the screen on the
 * main thread. The request starts once, when components are initialised. The layout's own back
 * arrow closes the screen with a slide-left transition.
 */
package com.brareto.sa.Ui.Activity

import android.widget.ImageView
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.terms_model.TermsModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.MyAnimations

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class TermsActivity : ParentActivity() {

    override fun initializeComponents() {

        findViewById<TextView>(R.id.title_toolbar).text = getString(R.string.terms)
        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            onBackPressed()
            // The slide-left transition runs right after onBackPressed so it applies to the
            // closing screen.
            MyAnimations.animateSlideLeft(mContext!!)
        }
        sendRequest()

    }

    /**
     * Loads the terms text. Value "1" means success; otherwise the server's msg is shown, and a
     * failed request shows the connection error.
     */
    private fun sendRequest() {
        RetroWeb.getClient.terms()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<TermsModel> {
                if (it.value.equals("1")) {
                    // The whole terms string is set at once; nothing is appended or formatted.
                    findViewById<TextView>(R.id.terms).text=it.data!!.terms
                }else{
                    mToaster?.makeToast(it.msg)
                }

            }, Consumer { CommonUtil.handleException(mContext, it) })

    }

    /**
     * The layout supplies its own title and back arrow, so the base toolbar is turned off.
     */
    override fun isEnableToolbar(): Boolean {
        return false
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_terms
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return true
    }
}
