/*
 * Reads and writes the app language code in the private "MyPref" preferences file, opening a new
 * preferences handle on every get and set, so the only state it keeps is the Context.
 */
package com.brareto.sa.Pereferences

import android.content.Context

class LanguagePrefManager(private val mContext: Context) {

    var appLanguage: String?
        get() {
            val preferences = mContext.getSharedPreferences(
                SHARED_PREF_NAME,
                Context.MODE_PRIVATE
            )

            // Gives "ar" when no language has been saved yet, so a first read does not return
            // null.
            return preferences.getString(
                App_LANGUAGE,
                "ar"
            )
        }

        set(language) {
        val editor = mContext.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        ).edit()
        editor.putString(
            App_LANGUAGE,
            language
        )
        // apply stores the value in memory at once and writes it to disk in the background.
        editor.apply()
    }

    companion object {
        private const val SHARED_PREF_NAME = "MyPref"
        private const val App_LANGUAGE = "PrefLanguage"
    }
}
