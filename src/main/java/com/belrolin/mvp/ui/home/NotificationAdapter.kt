package com.belrolin.mvp.ui.home

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.model.Notification

// Notifications of the notifications tab; unread ones (no read_at) are bold on a tinted row.
class NotificationAdapter(private val onNotificationClick: (Notification) -> Unit) :
    RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    private val notifications = ArrayList<Notification>()

    fun setNotifications(list: List<Notification>) {
        notifications.clear()
        notifications.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = notifications[position]
        val unread = notification.readAt == null
        holder.tvNotificationTitle.text = notification.title
        holder.tvNotificationTitle.setTypeface(null, if (unread) Typeface.BOLD else Typeface.NORMAL)
        holder.tvNotificationBody.text = notification.body
        holder.tvNotificationTime.text = ConversationAdapter.formatTime(notification.dateTime)
        holder.itemView.setBackgroundColor(if (unread) Color.parseColor("#EAF1FB") else Color.WHITE)
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onNotificationClick(notifications[pos])
        }
    }

    override fun getItemCount(): Int = notifications.size

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNotificationTitle: TextView = itemView.findViewById(R.id.tvNotificationTitle)
        val tvNotificationBody: TextView = itemView.findViewById(R.id.tvNotificationBody)
        val tvNotificationTime: TextView = itemView.findViewById(R.id.tvNotificationTime)
    }
}
