/*
 * When a member removal succeeds, rebuilds the member list without the userId -1 placeholder row
 * and drops the entry at pos. It re-inserts the placeholder at index 10 when more than ten entries
 * remain, then updates the adapter, the shared member store and the member count label.
 */
package com.belrolin.mvp.activity

import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.GroupMember
import com.belrolin.mvp.model.group.GroupResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.ResponseResolver

import java.util.ArrayList

class RemoveMemberResolver(private val activity: GroupInformationActivity, private val pos: Int?) : ResponseResolver<GroupResponse>(activity, true, false) {

    override fun success(groupResponse: GroupResponse) {
        activity.hideLoading()
        val list = ArrayList<GroupMember?>()
        list.addAll(activity.membersList)
        // Scans from the end and drops only the last placeholder from the copy, so pos is applied
        // to the list without it.
        for (i in activity.membersList.size - 1 downTo 0) {
            if (activity.membersList[i].userId == -1L) {
                list.removeAt(i)
                break
            }
        }
        list.removeAt(pos!!)
        activity.membersList = ArrayList<GroupMember?>()
        activity.membersList.addAll(list)
        // Example: with 11 real members left, a placeholder is inserted at index 10, giving a size
        // of 12.
        if (activity.membersList.size > 10) {
            activity.membersList.add(10, GroupMember("", -1, "", "", "", "", 1))
        }
        activity.membersAdapter?.updateList(activity.membersList)
        activity.membersAdapter?.notifyDataSetChanged()
        CommonData.setGroupMembers(activity.membersList)
        if(activity.membersList.size > 10){
            // One is subtracted to leave the placeholder out of the count, so 12 entries show "11
            // members".
            activity.tvParticipants?.text =  (activity.membersList.size - 1).toString() + " members"
        }else{
            activity.tvParticipants?.text = activity.membersList.size.toString() + " members"
        }
    }

    override fun failure(error: APIError) {
        activity.hideLoading()
    }

}
