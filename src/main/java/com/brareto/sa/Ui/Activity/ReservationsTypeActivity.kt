/*
 * Shows a reservation-type screen whose only actions are leaving it or moving on to MainActivity,
 * each paired with a vertical slide animation. No data is read or sent. The next button starts
 * MainActivity without finishing this activity, so it stays on the back stack.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.R
import com.brareto.sa.Uitls.MyAnimations

class ReservationsTypeActivity : ParentActivity() {
    override fun initializeComponents() {
        findViewById<TextView>(R.id.txt_barTitle).text=getString(R.string.reservation_type)
        // The back button calls finish() directly instead of onBackPressed and plays slide-down,
        // the counterpart of the slide-up used for the next button.
        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            finish()
            MyAnimations.animateSlideDown(mContext)
        }
        findViewById<Button>(R.id.butt_nextMain).setOnClickListener {
            startActivity(Intent(mContext,MainActivity::class.java))
            MyAnimations.animateSlideUp(mContext)
        }
    }

    /**
     * Layout and ParentActivity flag overrides; hideInputType is the only flag set to true.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_reservations_type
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
