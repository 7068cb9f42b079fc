package com.belrolin.mvp.ui.home

import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.model.FuguConversation

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

// Rows of the home list and of the home search: label, last message, time and unread count.
class ConversationAdapter(private val onConversationClick: (FuguConversation) -> Unit) :
    RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder>() {
    private val conversations = ArrayList<FuguConversation>()

    fun setConversations(list: List<FuguConversation>) {
        conversations.clear()
        conversations.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        return ConversationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val conversation = conversations[position]
        holder.tvLabel.text = conversation.label
        var message = conversation.message ?: ""
        if (!TextUtils.isEmpty(message) && conversation.last_sent_by_id != null) {
            if (conversation.last_sent_by_id == conversation.userId) {
                message = "You: $message"
            } else if (!TextUtils.isEmpty(conversation.last_sent_by_full_name)) {
                message = conversation.last_sent_by_full_name + ": " + message
            }
        }
        holder.tvMessage.text = message
        holder.tvTime.text = formatTime(conversation.dateTime)
        val unread = conversation.unreadCount ?: 0
        holder.tvUnread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        holder.tvUnread.text = unread.toString()
        holder.tvLabel.alpha = if (conversation.notification == "MUTED") 0.6f else 1f
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onConversationClick(conversations[pos])
        }
    }

    override fun getItemCount(): Int = conversations.size

    class ConversationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(R.id.tvLabel)
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvUnread: TextView = itemView.findViewById(R.id.tvUnread)
    }

    companion object {
        // Server times are UTC, e.g. 2024-05-01T10:15:30.000Z; today's show the local time,
        // older ones the day.
        fun formatTime(dateTime: String?): String {
            if (dateTime == null || dateTime.length < 19) return ""
            return try {
                val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                parser.timeZone = TimeZone.getTimeZone("UTC")
                val date = parser.parse(dateTime.substring(0, 19))!!
                val pattern = if (DateUtils.isToday(date.time)) "HH:mm" else "dd MMM"
                SimpleDateFormat(pattern, Locale.getDefault()).format(date)
            } catch (e: Exception) {
                ""
            }
        }
    }
}
