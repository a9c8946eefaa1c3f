/*
 * Sharing, clipboard and URL helpers, plus a lookup of the saved language that falls back to
 * Arabic when none is stored.
 */
package com.brareto.sa.Uitls

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.brareto.sa.App.AppController
import com.brareto.sa.Pereferences.LanguagePrefManager

object Util {

    /**
     * The saved app language, read through the application so that it needs no caller context.
     */
    val language: String
        get() = LanguagePrefManager(AppController.instance!!).appLanguage ?: "ar"

    fun ShareApp(context: Context, code: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, code)
        // A chooser with no title makes the user pick the target app each time instead of a
        // remembered default.
        context.startActivity(Intent.createChooser(intent, null))
    }

    fun copy(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever clip is current; the "code" label is a description, not pasted text.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", text))
    }

    fun openUrl(context: Context, url: String) = CommonUtil.goToWebsite(context, url)
}
