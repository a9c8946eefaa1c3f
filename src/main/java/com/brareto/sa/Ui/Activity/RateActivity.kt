/*
 * Shows the static rating screen from activity_rate. It sets the bar title and wires the back
 * arrow, and it loads no data.
 */
package com.brareto.sa.Ui.Activity

import android.widget.ImageView
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.R
import com.brareto.sa.Uitls.MyAnimations

class RateActivity : ParentActivity() {
    /**
     * Every back exit, whether from the system key or the bar arrow, ends with a slide-left
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideLeft(mContext)
    }
    override fun initializeComponents() {

        findViewById<TextView>(R.id.txt_barTitle).text=getString(R.string.rate)

        // The arrow routes through onBackPressed so that it closes the screen the same way as the
        // system back key.
        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            onBackPressed()
            MyAnimations.animateSlideLeft(mContext)
        }

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_rate
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }
}
