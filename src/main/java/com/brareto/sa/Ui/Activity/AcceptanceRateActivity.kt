/*
 * Shows the acceptance-rate screen from activity_acceptance_rate with its own title bar. The base
 * toolbar, base back handling, full screen and recycling are all switched off through the
 * ParentActivity flags, and input hiding is requested.
 */
package com.brareto.sa.Ui.Activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.R
import com.brareto.sa.Uitls.MyAnimations

class AcceptanceRateActivity : ParentActivity() {

    /**
     * The slide-left transition runs after the activity finishes on any back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideLeft(mContext)

    }
    override fun initializeComponents() {
        findViewById<TextView>(R.id.txt_barTitle).text = getString(R.string.acc_rate)
        // The bar's back button routes through onBackPressed, so it closes the screen the same way
        // as the system back key.
        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
                MyAnimations.animateSlideLeft(mContext)

            }

        })

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_acceptance_rate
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
}
