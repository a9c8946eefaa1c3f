/*
 * Binds Message items to rv_chat_message rows and picks each row's side, colour and name
 * visibility by whether sender equals "you". The adapter holds no copy of its own: swapData adopts
 * the caller's list, so messages the caller appends show after the next notify call.
 */
package com.brareto.sa.Ui.Adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.sa.Models.Message
import com.brareto.sa.R

/**
 * Messages of a conversation: the captain's own ("you") on the end side, the other user's on the
 * start side under their name.
 */
class ChatAdapter : RecyclerView.Adapter<ChatAdapter.ChatHolder>() {

    /**
     * Empty until swapData is called, so getItemCount is 0 and no row binds.
     */
    private var messages: MutableList<Message> = ArrayList()

    /**
     * Keeps the caller's list itself, which the caller goes on appending to.
     */
    fun swapData(list: MutableList<Message>) {
        messages = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder {
        return ChatHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_chat_message, parent, false))
    }

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        val message = messages[position]
        // Exact, case-sensitive match: any other sender value renders as the other user's message.
        val own = message.sender == "you"
        (holder.itemView as LinearLayout).gravity = if (own) Gravity.END else Gravity.START
        holder.content.setBackgroundResource(if (own) R.color.colorPrimary else R.color.titleTextColor)
        holder.content.text = message.content
        // Each bind resets visibility and background, because a recycled holder still shows the
        // previous message's state.
        holder.name.visibility = if (own) View.GONE else View.VISIBLE
        holder.name.text = message.username
        holder.date.text = message.date
    }

    override fun getItemCount(): Int = messages.size

    class ChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.txt_msgName)
        val content: TextView = itemView.findViewById(R.id.txt_msgContent)
        val date: TextView = itemView.findViewById(R.id.txt_msgDate)
    }
}
