/*
 * Shows a fixed work-hours screen whose title comes from a string resource. Its only action is
 * going back, which finishes the screen with a slide-left animation. The remaining overrides
 * return fixed layout and flag values to ParentActivity.
 */
package com.brareto.sa.Ui.Activity

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.R
import com.brareto.sa.Uitls.MyAnimations

import kotlinx.android.synthetic.main.activity_work_hours.*

class WorkHoursActivity : ParentActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideLeft(mContext)
    }

    override fun initializeComponents() {
        txt_barTitle.text = getString(R.string.work_hours)
        // The click runs onBackPressed, which already plays the slide-left animation, and then
        // requests the same animation a second time.
        butt_barBack.setOnClickListener {
            onBackPressed()
            MyAnimations.animateSlideLeft(mContext)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_work_hours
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
