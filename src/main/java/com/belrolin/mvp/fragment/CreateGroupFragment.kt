package com.belrolin.mvp.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrolin.mvp.R
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.interfaces.RecyclerViewAddedMembers
import com.belrolin.mvp.interfaces.UpdateAllMemberCallback
import com.belrolin.mvp.model.GetAllMembers
import com.belrolin.mvp.model.GetAllMembersResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonParams
import com.belrolin.mvp.retrofit.ResponseResolver
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.ui.home.AddedMembersAdapter
import com.belrolin.mvp.ui.home.MembersAdapter
import com.belrolin.mvp.util.Log

// Picks the members of a new group: the workspace's members (filtered by the search) and the
// members added so far. Picks go through MainActivity's callbacks and come back here.
class CreateGroupFragment : Fragment() {
    private val TAG = "CreateGroupFragment"
    private var rvAllMembers: RecyclerView? = null
    private var rvAddedMembers: RecyclerView? = null
    private var tvNoMembers: TextView? = null
    private var membersAdapter: MembersAdapter? = null
    private var addedMembersAdapter: AddedMembersAdapter? = null
    private val allMembers = ArrayList<GetAllMembers>()
    private val addedMembers = ArrayList<GetAllMembers>()
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_create_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvNoMembers = view.findViewById(R.id.tvNoMembers)
        membersAdapter = MembersAdapter(requireActivity() as RecyclerViewAddedMembers)
        rvAllMembers = view.findViewById(R.id.rvAllMembers)
        rvAllMembers!!.layoutManager = LinearLayoutManager(requireContext())
        rvAllMembers!!.adapter = membersAdapter
        addedMembersAdapter = AddedMembersAdapter(requireActivity() as UpdateAllMemberCallback)
        rvAddedMembers = view.findViewById(R.id.rvAddedMembers)
        rvAddedMembers!!.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvAddedMembers!!.adapter = addedMembersAdapter
        view.findViewById<EditText>(R.id.etSearchMembers).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                setFilteredList(s.toString())
            }
        })
        showMembers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rvAllMembers = null
        rvAddedMembers = null
        tvNoMembers = null
        membersAdapter = null
        addedMembersAdapter = null
    }

    fun apiGetAllMembers() {
        val workspaces = CommonData.getCommonResponse()?.data?.getWorkspacesInfo() ?: return
        val workspace = workspaces.getOrNull(CommonData.getCurrentSignedInPosition()) ?: return
        val params = CommonParams.Builder()
            .add("en_user_id", workspace.enUserId)
            .build()
        RestClient.getApiInterface().getAllMembers(workspace.fuguSecretKey, 1, 351, params.map)
            .enqueue(object : ResponseResolver<GetAllMembersResponse>() {
                override fun success(response: GetAllMembersResponse) {
                    allMembers.clear()
                    allMembers.addAll(response.data.allMembers.filter { it.userId != workspace.userId })
                    val ids = allMembers.map { it.userId }
                    addedMembers.retainAll { it.userId in ids }
                    showMembers()
                }

                override fun failure(error: APIError) {
                    Log.e(TAG, error.message)
                }
            })
    }

    // Matches name or email, ignoring case; an empty query shows everyone.
    fun setFilteredList(query: String) {
        this.query = query.trim()
        showMembers()
    }

    // A picked member leaves the added list and is offered again.
    fun updateAllMemberAdapter(userId: Long) {
        addedMembers.removeAll { it.userId == userId }
        showMembers()
    }

    fun setRecyclerViewAddedMembers(getAllMembers: GetAllMembers) {
        if (addedMembers.none { it.userId == getAllMembers.userId }) {
            addedMembers.add(getAllMembers)
        }
        showMembers()
    }

    private fun showMembers() {
        val addedIds = addedMembers.map { it.userId }
        val available = allMembers.filter {
            it.userId !in addedIds && (query.isEmpty()
                    || (it.fullName ?: "").contains(query, ignoreCase = true)
                    || (it.email ?: "").contains(query, ignoreCase = true))
        }
        membersAdapter?.setMembers(available)
        addedMembersAdapter?.setMembers(addedMembers)
        rvAddedMembers?.visibility = if (addedMembers.isEmpty()) View.GONE else View.VISIBLE
        tvNoMembers?.visibility = if (available.isEmpty()) View.VISIBLE else View.GONE
    }
}
