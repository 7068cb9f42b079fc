package com.belrolin.mvp.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo

// The user's workspaces; the signed-in one carries a check mark. Tapping it only closes the list,
// tapping another one switches to it.
class SpacesAdapter(private val selectBusiness: SelectBusiness) :
    RecyclerView.Adapter<SpacesAdapter.SpaceViewHolder>() {
    private val workspaces = ArrayList<WorkspacesInfo>()
    private var currentPosition = 0

    fun setWorkspaces(list: List<WorkspacesInfo>, signedInPosition: Int) {
        workspaces.clear()
        workspaces.addAll(list)
        currentPosition = signedInPosition
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpaceViewHolder {
        return SpaceViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_space, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SpaceViewHolder, position: Int) {
        holder.tvSpaceName.text = workspaces[position].getWorkspaceName()
        holder.tvSpaceSelected.visibility =
            if (position == currentPosition) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (pos == currentPosition) {
                selectBusiness.selectBusiness(pos)
            } else {
                selectBusiness.changeBusiness(pos, true, false)
            }
        }
    }

    override fun getItemCount(): Int = workspaces.size

    class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSpaceName: TextView = itemView.findViewById(R.id.tvSpaceName)
        val tvSpaceSelected: TextView = itemView.findViewById(R.id.tvSpaceSelected)
    }

    interface SelectBusiness {
        fun selectBusiness(position: Int)
        fun changeBusiness(position: Int, isAnimation: Boolean, refreshCurrentPosition: Boolean)
    }
}
