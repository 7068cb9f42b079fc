/*
 * Shows two lists in one ConcatAdapter: the members already added, then the fetched workspace
 * members that are not added and match the search. All state lives in allMembers, addedMembers and
 * query. Every change ends in showMembers, which rebuilds both lists from that state.
 */
package com.belrolin.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import com.belrolin.mvp.interfaces.RecyclerViewAddedMembers
import com.belrolin.mvp.interfaces.UpdateAllMemberCallback
import com.belrolin.mvp.model.GetAllMembers
import com.belrolin.mvp.model.GetAllMembersResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.RowAdapter
import com.belrolin.mvp.ui.home.newList
import com.belrolin.mvp.utils.FuguUtils

// Picks the members of a new group: the members added so far (marked), then the workspace's other
// members filtered by the toolbar's search. Taps go through MainActivity's callbacks and come back here.
class CreateGroupFragment : Fragment() {
    /**
     * Tapping an added row hands its user id to the host, which must implement
     * UpdateAllMemberCallback or the cast throws.
     */
    private val addedMembersAdapter = RowAdapter<GetAllMembers>({ m, _ -> "\u2715 " + m.fullName to m.email }) { m, _ ->
        (activity as UpdateAllMemberCallback).updateAllMemberAdapterCallback(m.userId)
    }
    /**
     * Tapping a member row hands the whole member to the host, which must implement
     * RecyclerViewAddedMembers.
     */
    private val membersAdapter = RowAdapter<GetAllMembers>({ m, _ -> m.fullName to m.email }) { m, _ ->
        (activity as RecyclerViewAddedMembers).recyclerViewAddedMembersCallback(m)
    }
    private var allMembers = listOf<GetAllMembers>()
    private val addedMembers = ArrayList<GetAllMembers>()
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        newList(requireContext(), ConcatAdapter(addedMembersAdapter, membersAdapter))

    fun apiGetAllMembers() {
        val workspace = BaseActivity.currentWorkspace() ?: return
        RestClient.getApiInterface().getAllMembers(workspace.fuguSecretKey, 1, FuguUtils.APP_VERSION, hashMapOf<String, Any>("en_user_id" to workspace.enUserId))
            .enqueue(object : ResponseResolver<GetAllMembersResponse>() {
                override fun success(response: GetAllMembersResponse) {
                    // The signed-in user is left out of the choices.
                    allMembers = response.data.allMembers.filter { it.userId != workspace.userId }
                    // Added members that the server no longer returns are dropped from the
                    // selection.
                    addedMembers.retainAll { added -> allMembers.any { it.userId == added.userId } }
                    showMembers()
                }

                override fun failure(error: APIError) {}
            })
    }

    // Matches name or email, ignoring case; an empty query shows everyone.
    fun setFilteredList(query: String) {
        // Surrounding spaces are ignored, so "  ann " filters the same as "ann".
        this.query = query.trim()
        showMembers()
    }

    fun updateAllMemberAdapter(userId: Long) {
        addedMembers.removeAll { it.userId == userId }
        showMembers()
    }

    fun setRecyclerViewAddedMembers(getAllMembers: GetAllMembers) {
        addedMembers.add(getAllMembers)
        showMembers()
    }

    private fun showMembers() {
        addedMembersAdapter.items = addedMembers
        // An added member never shows twice. With members A, B and C, B added and the query "c",
        // the second list holds only those of A and C whose name or email contains c. A null name
        // or email counts as empty text.
        membersAdapter.items = allMembers.filter { member ->
            addedMembers.none { it.userId == member.userId } && (member.fullName.orEmpty().contains(query, true)
                    || member.email.orEmpty().contains(query, true))
        }
    }
}
