/*
 * Shows CarModel rows in a RecyclerView: onCreateViewHolder inflates layoutId into a
 * CapCarsHolder, and onBindViewHolder fills its text views from data and forwards taps to
 * itemClickListener. The context, list and layout go to ParentRecyclerAdapter, whose fields these
 * methods read.
 */
package com.brareto.sa.Ui.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brareto.sa.Base.ParentRecyclerAdapter
import com.brareto.sa.Base.ParentRecyclerViewHolder
import com.brareto.sa.Models.CarModel
import com.brareto.sa.R
import java.util.ArrayList

class CapCarsAdapter : ParentRecyclerAdapter<CarModel> {
    constructor(context: Context, data: ArrayList<CarModel>, layoutId: Int) : super(context, data, layoutId)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        val holder = CapCarsHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates CapCarsHolder instances.
        val myHolder = holder as CapCarsHolder
        val model = data[position]
        // For example, brand "Audi" and model "A4" show as "Audi A4".
        myHolder.carName.text = model.brand +" "+model.model
        myHolder.carNum.text = model.carNumber

        myHolder.itemView.setOnClickListener {
            // The listener must be set before a tap, since the !! throws when it is null; the
            // position passed is the one captured at bind time.
            itemClickListener!!.onItemClick(it, position)
        }
    }

    class CapCarsHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        val carName = itemView.findViewById<TextView>(R.id.txt_carName)
        val carNum = itemView.findViewById<TextView>(R.id.txt_carNum)
        val likeCar = itemView.findViewById<ImageView>(R.id.butt_like)
    }
}
