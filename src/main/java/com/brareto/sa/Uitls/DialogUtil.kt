/*
 * Shows blocking progress dialogs and returns them so that the caller can dismiss them later; each
 * returns null when there is no context.
 */
package com.brareto.sa.Uitls

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

object DialogUtil {

    /**
     * A spinner over the screen that the user cannot dismiss; null without a context.
     */
    fun showMyProgressBar(context: Context?): Dialog? {
        if (context == null) return null
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(false)
        // The transparent window background leaves only the spinner visible over the screen.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        return dialog
    }

    /**
     * Unlike showMyProgressBar, here the caller decides whether the back key can dismiss the
     * dialog.
     */
    fun showProgressDialog(context: Context?, message: String?, cancelable: Boolean): ProgressDialog? {
        if (context == null) return null
        val dialog = ProgressDialog(context)
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        dialog.show()
        return dialog
    }
}
