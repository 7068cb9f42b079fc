/*
 * Holds the candidate members and a normalised query. Callers set the query, then clear and add
 * members, and those two calls trigger the rebind. Each bind bolds the first case-insensitive
 * occurrence of the query in the member's name.
 */
package com.belrolin.mvp.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.R
import com.belrolin.mvp.model.Member

/** Members offered after '@' in the chat; the part of each name matching the query is bold. */
class MentionsAdapter : RecyclerView.Adapter<MentionsAdapter.ViewHolder>() {

    private val members = ArrayList<Member>()
    private var query = ""

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMentionName: TextView = view.findViewById(R.id.tvMentionName)
    }

    fun clear() {
        members.clear()
        notifyDataSetChanged()
    }

    fun setCurrentQuery(query: String?) {
        // Null becomes empty, and the query is trimmed and lowercased so it can be compared with a
        // lowercased name. Setting it does not rebind anything by itself; the new query shows on
        // the next notify.
        this.query = query.orEmpty().trim().lowercase()
    }

    fun addAll(list: ArrayList<Member>) {
        members.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = members[position]

    override fun getItemCount() = members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mention, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = members[position].name
        // For example, name "Anna Bell" with query "bel" gives index 5 in "anna bell", so
        // positions 5 to 8 ("Bel") become bold.
        val start = name.lowercase().indexOf(query)
        holder.tvMentionName.text = SpannableString(name).apply {
            // An empty query would match at index 0 with zero length, so it is skipped. A missing
            // match (-1) leaves the name plain.
            if (query.isNotEmpty() && start >= 0) setSpan(StyleSpan(Typeface.BOLD), start, start + query.length, 0)
        }
    }
}
