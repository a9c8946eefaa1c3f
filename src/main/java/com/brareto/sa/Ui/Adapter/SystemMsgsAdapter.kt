/*
 * Shows notifications in rv_notification rows and forwards deletes and trip taps through the two
 * constructor lambdas, leaving both decisions to the caller. The list is shared with the caller:
 * swapData adopts it, and removeItem drops one model from it and animates that row away.
 */
package com.brareto.sa.Ui.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.sa.Models.notifications_model.Notification
import com.brareto.sa.R

/**
 * Notification rows. The delete button hands the row to onDelete, which removes it; tapping a row
 * tied to an order hands its order id to onTripClick.
 */
class SystemMsgsAdapter(
    private val onDelete: (Int, Notification) -> Unit,
    private val onTripClick: (Int) -> Unit
) : RecyclerView.Adapter<SystemMsgsAdapter.NotificationHolder>() {

    private var notifications: MutableList<Notification> = ArrayList()

    /**
     * Keeps the caller's list itself, which the caller goes on appending pages to.
     */
    fun swapData(list: MutableList<Notification>) {
        notifications = list
        notifyDataSetChanged()
    }

    fun removeItem(position: Int, model: Notification) {
        // Removes by data class equality and then notifies the given position, so the position and
        // the model must refer to the same row for the list and the display to agree.
        notifications.remove(model)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        return NotificationHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_notification, parent, false))
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        val model = notifications[position]
        holder.title.text = model.title
        holder.message.text = model.message
        holder.date.text = model.date
        // adapterPosition is read at click time, not at bind time, so it stays correct after
        // earlier rows are removed; it is NO_POSITION (-1) while the holder is detached.
        holder.delete.setOnClickListener { onDelete(holder.adapterPosition, model) }
        holder.itemView.setOnClickListener {
            // orderId 0 marks a notification with no order, so such taps do nothing; with orderId
            // 42, onTripClick(42) runs.
            if (model.orderId > 0) onTripClick(model.orderId)
        }
    }

    override fun getItemCount(): Int = notifications.size

    class NotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txt_notifTitle)
        val message: TextView = itemView.findViewById(R.id.txt_notifMessage)
        val date: TextView = itemView.findViewById(R.id.txt_notifDate)
        val delete: Button = itemView.findViewById(R.id.butt_deleteNotif)
    }
}
