/*
 * Routes item clicks to an OnItemClickListener together with the holder's adapter position.
 * Calling setClickableRootView first moves the click target from the whole item view to that view,
 * since the target is chosen when setOnItemClickListener runs.
 */
package com.brareto.sa.Base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.brareto.sa.Listeners.OnItemClickListener

open class ParentRecyclerViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
    private var clickableRootView: View? = null
    fun setOnItemClickListener(itemClickListener: OnItemClickListener?) {
        if (clickableRootView != null) {
            clickableRootView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read when the click happens, so the index reported
                    // follows later moves of the item.
                    if (itemClickListener != null) itemClickListener.onItemClick(
                        v,
                        adapterPosition
                    )
                }
            })
        } else itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemClickListener != null) itemClickListener.onItemClick(
                    v,
                    adapterPosition
                )
            }
        })
    }

    fun setClickableRootView(clickableRootView: View) {
        this.clickableRootView = clickableRootView
    }

    fun findViewById(viewId: Int): View {
        return itemView.findViewById(viewId)
    }
}
