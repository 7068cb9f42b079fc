package com.belrolin.mvp.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.R

/**
 * The rows of the group information screen (notifications, delete chat, leave group).
 */
class GroupSettingsAdapter(
    private val settings: List<GroupSetting>,
    private val listener: OnSettingClickListener
) : RecyclerView.Adapter<GroupSettingsAdapter.ViewHolder>() {

    /** A destructive row is drawn in red; a row needing confirmation asks before it acts. */
    class GroupSetting(val title: String, val subtitle: String, val isDestructive: Boolean, val needsConfirmation: Boolean)

    interface OnSettingClickListener {
        fun onSettingClick(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSettingTitle: TextView = view.findViewById(R.id.tvSettingTitle)
        val tvSettingSubtitle: TextView = view.findViewById(R.id.tvSettingSubtitle)
    }

    override fun getItemCount(): Int = settings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_setting, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val setting = settings[position]
        holder.tvSettingTitle.text = setting.title
        holder.tvSettingTitle.setTextColor(if (setting.isDestructive) ContextCompat.getColor(holder.itemView.context, R.color.destructive_red) else Color.BLACK)
        holder.tvSettingSubtitle.text = setting.subtitle
        holder.tvSettingSubtitle.visibility = if (setting.subtitle.isEmpty()) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { listener.onSettingClick(holder.adapterPosition) }
    }
}
