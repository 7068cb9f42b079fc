package com.belrolin.mvp.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.R
import com.belrolin.mvp.model.Member
import java.util.Locale

/**
 * Members offered after '@' in the chat; the part of each name matching the current query is bold.
 */
class MentionsAdapter : RecyclerView.Adapter<MentionsAdapter.ViewHolder>() {

    private val members = ArrayList<Member>()
    private var currentQuery = ""

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMentionName: TextView = view.findViewById(R.id.tvMentionName)
    }

    fun clear() {
        members.clear()
        notifyDataSetChanged()
    }

    fun setCurrentQuery(query: String?) {
        currentQuery = query?.trim()?.lowercase(Locale.getDefault()) ?: ""
        notifyDataSetChanged()
    }

    fun addAll(list: ArrayList<Member>) {
        members.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Member = members[position]

    override fun getItemCount(): Int = members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mention, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = members[position].name ?: ""
        val text = SpannableString(name)
        val start = if (currentQuery.isEmpty()) -1 else name.lowercase(Locale.getDefault()).indexOf(currentQuery)
        if (start >= 0) {
            text.setSpan(StyleSpan(Typeface.BOLD), start, start + currentQuery.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.tvMentionName.text = text
    }
}
