/*
 * Keeps a context so that callers can show toasts without passing it on each call.
 */
package com.brareto.sa.Uitls

import android.content.Context

class Toaster(private val context: Context) {

    fun makeToast(msg: String?) = CommonUtil.makeToast(context, msg)
}
