package com.brareto.sa.Uitls

import android.view.Window
import android.view.WindowManager

object MyUtils {
     // Lets the window content extend behind the status bar.
     fun setStatusBarTrans(window : Window){
        // With FLAG_LAYOUT_NO_LIMITS the window may also extend past the screen edges.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

}
