package com.belrolin.mvp.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.interfaces.UpdateAllMemberCallback
import com.belrolin.mvp.model.GetAllMembers

// The members picked for the new group; tapping one gives it back to the members list.
class AddedMembersAdapter(private val callback: UpdateAllMemberCallback) :
    RecyclerView.Adapter<AddedMembersAdapter.AddedMemberViewHolder>() {
    private val members = ArrayList<GetAllMembers>()

    fun setMembers(list: List<GetAllMembers>) {
        members.clear()
        members.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddedMemberViewHolder {
        return AddedMemberViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_added_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AddedMemberViewHolder, position: Int) {
        holder.tvAddedMemberName.text = members[position].fullName + "  \u2715"
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) callback.updateAllMemberAdapterCallback(members[pos].userId)
        }
    }

    override fun getItemCount(): Int = members.size

    class AddedMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAddedMemberName: TextView = itemView.findViewById(R.id.tvAddedMemberName)
    }
}
