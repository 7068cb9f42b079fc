/*
 * Binds a fixed list of settings to rows showing a title and a subtitle, and hands each tap back
 * as a position. What the row does, and any confirmation it needs, is left to the listener. The
 * list is never changed after construction.
 */
package com.belrolin.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.R

/** The rows of the group information screen (notifications, delete chat, leave group). */
class GroupSettingsAdapter(private val settings: List<GroupSetting>, private val listener: OnSettingClickListener) :
    RecyclerView.Adapter<GroupSettingsAdapter.ViewHolder>() {

    /** A row needing confirmation asks before it acts. */
    class GroupSetting(val title: String, val subtitle: String, isDestructive: Boolean, val needsConfirmation: Boolean)

    interface OnSettingClickListener {
        fun onSettingClick(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSettingTitle: TextView = view.findViewById(R.id.tvSettingTitle)
        val tvSettingSubtitle: TextView = view.findViewById(R.id.tvSettingSubtitle)
    }

    override fun getItemCount() = settings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_setting, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSettingTitle.text = settings[position].title
        holder.tvSettingSubtitle.text = settings[position].subtitle
        // The position is read when the row is tapped, not when it is bound, so it stays correct
        // if rows move. RecyclerView reports NO_POSITION (-1) for a row that is being removed.
        holder.itemView.setOnClickListener { listener.onSettingClick(holder.adapterPosition) }
    }
}
