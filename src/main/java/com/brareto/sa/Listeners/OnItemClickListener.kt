/*
 * Callback for a tapped list row, receiving the row's view, which may be null, and its position.
 */
package com.brareto.sa.Listeners

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
