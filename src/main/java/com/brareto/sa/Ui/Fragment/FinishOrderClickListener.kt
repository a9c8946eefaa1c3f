/*
 * A shared click listener whose handler ignores every click it receives.
 */
package com.brareto.sa.Ui.Fragment

import android.view.View

object FinishOrderClickListener: View.OnClickListener {
    // intentionally does nothing
    override fun onClick(v: View?) {
    }

}
