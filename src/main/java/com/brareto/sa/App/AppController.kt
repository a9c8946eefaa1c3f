/*
 * Records the Application object in a companion field when the process starts, so other code can
 * reach it through AppController.instance; the field stays null until onCreate runs.
 */
package com.brareto.sa.App

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext=this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can load during any part of
        // startup.
        MultiDex.install(this)
    }

    companion object {

        @JvmField
        val TAG = AppController::class.java.simpleName
        @get:Synchronized
        var instance: AppController? = null
            private set
        private var mContext: Context? = null

        private fun setInstance(instance: AppController) {
            AppController.instance = instance
        }
    }
}
