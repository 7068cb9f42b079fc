package com.belrolin.mvp.ui.home

import androidx.fragment.app.Fragment
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo

// The user's workspaces; the signed-in one is ticked. Tapping it only closes the list, tapping
// another one switches to it.
class SpacesAdapter(fragment: Fragment) : RowAdapter<WorkspacesInfo>(
    { w, pos -> (if (pos == CommonData.getCurrentSignedInPosition()) "\u2713 " else "") + w.getWorkspaceName() to null },
    { _, pos ->
        val select = fragment.activity as SelectBusiness
        if (pos == CommonData.getCurrentSignedInPosition()) select.selectBusiness(pos)
        else select.changeBusiness(pos, true, false)
    }) {

    interface SelectBusiness {
        fun selectBusiness(position: Int)
        fun changeBusiness(position: Int, isAnimation: Boolean, refreshCurrentPosition: Boolean)
    }
}
