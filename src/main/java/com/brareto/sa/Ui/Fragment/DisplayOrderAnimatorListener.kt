/*
 * Copies each animation frame's integer value into the dialog's progressBar, so a ValueAnimator
 * drives the order timer bar.
 */
package com.brareto.sa.Ui.Fragment

import android.animation.ValueAnimator
import android.app.Dialog
import android.widget.ProgressBar
import com.brareto.sa.R

internal class DisplayOrderAnimatorListener(private val dialog: Dialog):ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val order_timer = dialog.findViewById<ProgressBar>(R.id.progressBar)
        // The animator must emit Int values, or this cast throws.
        order_timer.progress = animator!!.animatedValue as Int
    }

}
