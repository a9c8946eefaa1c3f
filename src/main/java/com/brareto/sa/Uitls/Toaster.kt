package com.brareto.sa.Uitls

import android.content.Context
import android.widget.Toast

class Toaster(private val context: Context) {

    fun makeToast(msg: String?) {
        if (!msg.isNullOrEmpty())
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
