/*
 * Keeps its own copy of the member list and recomputes the visible rows on every call from the
 * first placeholder and the showAll flag, so the item count, binding and clicks always agree.
 * Until showAll is set, the rows stop at the placeholder. Tapping the placeholder sets showAll and
 * rebinds every row. A member tap reports that member's index in the copy, and this index matches
 * the list the caller passed in.
 */
package com.belrolin.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrolin.mvp.R
import com.belrolin.mvp.model.GroupMember

/**
 * A group's members. A placeholder row (userId -1) cuts the list short with "View all"; tapping it
 * shows every member. Taps on members report their index in the list given to updateList.
 */
class GroupMembersAdapter(private val myUserId: Long, private val listener: OnMemberClickListener) :
    RecyclerView.Adapter<GroupMembersAdapter.ViewHolder>() {

    interface OnMemberClickListener {
        fun onMemberClick(index: Int)
    }

    private var members = ArrayList<GroupMember>()
    private var showAll = false

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMemberName: TextView = view.findViewById(R.id.tvMemberName)
    }

    /**
     * Copies the list but does not notify the adapter or reset showAll, so the caller must refresh
     * the view itself.
     */
    fun updateList(list: ArrayList<GroupMember>) {
        members = ArrayList(list)
    }

    // Indexes into members of the rows shown
    private fun rows(): List<Int> {
        val placeholder = members.indexOfFirst { it.userId == -1L }
        // For example, members A, B, placeholder, C with showAll false give rows 0, 1, 2 (A, B,
        // "View all"). After the tap they give 0, 1, 3. Only the first placeholder is ever
        // skipped.
        return if (placeholder == -1 || showAll) members.indices.filter { it != placeholder } else (0..placeholder).toList()
    }

    override fun getItemCount() = rows().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_member, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val index = rows()[position]
        val member = members[index]
        val placeholder = member.userId == -1L
        holder.tvMemberName.text = when {
            // The count leaves out only the placeholder, so four entries give "View all 3
            // members".
            placeholder -> "View all ${members.size - 1} members"
            member.userId == myUserId -> member.fullName + " (You)"
            member.role == "ADMIN" -> member.fullName + " (Admin)"
            else -> member.fullName
        }
        holder.itemView.setOnClickListener {
            if (placeholder) {
                showAll = true
                notifyDataSetChanged()
            } else {
                listener.onMemberClick(index)
            }
        }
    }
}
