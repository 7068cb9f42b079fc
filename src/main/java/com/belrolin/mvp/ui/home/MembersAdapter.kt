package com.belrolin.mvp.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.interfaces.RecyclerViewAddedMembers
import com.belrolin.mvp.model.GetAllMembers

// The workspace members that can still be picked; tapping one adds it to the group.
class MembersAdapter(private val callback: RecyclerViewAddedMembers) :
    RecyclerView.Adapter<MembersAdapter.MemberViewHolder>() {
    private val members = ArrayList<GetAllMembers>()

    fun setMembers(list: List<GetAllMembers>) {
        members.clear()
        members.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        return MemberViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = members[position]
        holder.tvMemberName.text = member.fullName
        holder.tvMemberEmail.text = member.email
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) callback.recyclerViewAddedMembersCallback(members[pos])
        }
    }

    override fun getItemCount(): Int = members.size

    class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMemberName: TextView = itemView.findViewById(R.id.tvMemberName)
        val tvMemberEmail: TextView = itemView.findViewById(R.id.tvMemberEmail)
    }
}
