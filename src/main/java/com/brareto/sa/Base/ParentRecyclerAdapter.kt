package com.brareto.sa.Base

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.brareto.sa.Listeners.OnItemClickListener

/**
 * Base of the list adapters: holds the items, the row layout and the row click listener.
 */
abstract class ParentRecyclerAdapter<T>(
    protected val mcontext: Context,
    protected var data: ArrayList<T>,
    protected val layoutId: Int
) : RecyclerView.Adapter<ParentRecyclerViewHolder>() {

    protected var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun updateAll(list: ArrayList<T>) {
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size
}
