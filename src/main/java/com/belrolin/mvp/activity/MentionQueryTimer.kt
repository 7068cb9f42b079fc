/*
 * Runs a mention lookup 200 ms after start(). Depending on the typed query and on whether
 * ChatActivity already holds members, it triggers a member fetch, a server user search or a local
 * name filter, then fills usersAdapter and usersAdapterImage with the same matches and shows or
 * hides the mentions list. A blank query empties both adapters, and a trailing "@" with a blank
 * query offers every member. isApiBeingHit is shared by reference with the caller and is true
 * while a server search is pending.
 */
package com.belrolin.mvp.activity

import android.os.CountDownTimer
import android.text.TextUtils
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.model.Member
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Only onFinish does work, so each start() yields one lookup after 200 ms.
 */
class MentionQueryTimer(
    private val mentionQuery: String?,
    private val activity: ChatActivity,
    private val isApiBeingHit: Ref.BooleanRef
) : CountDownTimer(200, 100) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        var userNameList: ArrayList<Member> = ArrayList()

        val query = mentionQuery?.trim()

        if (!TextUtils.isEmpty(query)) {
            // The lowercased query drives both the server search and the local match; the trimmed
            // copy above only decides whether the query is blank.
            val query = mentionQuery?.lowercase(Locale.US)
            activity.runOnUiThread {
                // With no members cached, they are fetched instead of matched: chat type 7 calls
                // apiGetMembers unless otherUserType is 5, and other chat types call
                // apiFetchMembers. These returns leave only this block, not onFinish, so the
                // checks further down still run.
                if (activity.membersList.isEmpty()) {
                    // Members not loaded yet: fetch them depending on the chat type
                    if (activity.chatType == 7) {
                        val conversation = activity.conversation
                        if (conversation.otherUserType == null || conversation.otherUserType != 5) {
                            activity.apiGetMembers()
                            return@runOnUiThread
                        }
                    }
                    if (activity.chatType != 7) {
                        activity.apiFetchMembers()
                    }
                    return@runOnUiThread
                }
                // The server is searched only when all three conditions hold. For example, "al"
                // with userCount 120 and userPageSize 50 goes to apiUserSearch, while "a" is
                // filtered locally.
                if (query?.length!! > 1 && !query.startsWith(
                        activity.searchPrefix
                    ) && activity.userCount > activity.userPageSize) {
                    // The flag is cleared only in onSuccess, so it stays true until a success
                    // arrives.
                    isApiBeingHit.element = true
                    activity.apiUserSearch(query, object : ChatActivity.UserSearchApi {
                        override fun onSuccess(memberList: ArrayList<Member>) {
                            isApiBeingHit.element = false
                            userNameList = ArrayList()
                            userNameList.addAll(memberList)
                            if (!userNameList.isEmpty()) {
                                activity.usersAdapter?.clear()
                                activity.usersAdapterImage?.clear()
                                activity.usersAdapter?.setCurrentQuery(mentionQuery)
                                activity.usersAdapterImage?.setCurrentQuery(mentionQuery)
                                activity.usersAdapter?.addAll(userNameList)
                                activity.usersAdapterImage?.addAll(userNameList)
                                activity.showMentionsList(true)
                            } else {
                                activity.showMentionsList(false)
                            }
                        }
                    })
                } else {
                    userNameList = ArrayList()
                    // Local filtering is skipped while isMentionClicked is set, and this class
                    // clears that flag only once the query is blank. For example, "al" keeps
                    // "Alice" and "Sally".
                    if (!activity.isMentionClicked && mentionQuery!!.isNotEmpty()) {
                        for (member in activity.membersList) {
                            // Names are lowercased with Locale.US, as the query is.
                            if (member.name.lowercase(Locale.US).contains(query)) {
                                userNameList.add(member)
                            }
                        }
                        if (!userNameList.isEmpty()) {
                            activity.usersAdapter?.clear()
                            activity.usersAdapterImage?.clear()
                            activity.usersAdapter?.setCurrentQuery(mentionQuery)
                            activity.usersAdapterImage?.setCurrentQuery(mentionQuery)
                            activity.usersAdapter?.addAll(userNameList)
                            activity.usersAdapterImage?.addAll(userNameList)
                            activity.showMentionsList(true)
                        } else {
                            activity.showMentionsList(false)
                        }
                    }
                }
            }
        }
        // A null or blank query resets isMentionClicked and leaves both adapters empty but holding
        // the current query; the list's visibility is not changed here.
        if (TextUtils.isEmpty(mentionQuery?.trim())) {
            activity.isMentionClicked = false
            userNameList = ArrayList()
            activity.usersAdapter?.clear()
            activity.usersAdapterImage?.clear()
            activity.usersAdapter?.setCurrentQuery(mentionQuery)
            activity.usersAdapterImage?.setCurrentQuery(mentionQuery)
            activity.usersAdapter?.addAll(userNameList)
            activity.usersAdapterImage?.addAll(userNameList)
        }

        val etMessageLen = activity.etMessage.text?.length
        // The last character comes from etMessage when it has text, otherwise from imageText; an
        // "@" there with a blank, non-null query lists all cached members.
        if (etMessageLen != 0 || activity.imageText.isNotEmpty()) {
            val lastChar =
                if(etMessageLen != 0) activity.etMessage.text?.get(etMessageLen!! - 1)
                else activity.imageText[activity.imageText.length - 1]
            if (lastChar.toString().equals("@", ignoreCase = true)) {
                if (mentionQuery != null && mentionQuery.trim { it <= ' ' }.isEmpty()) {
                    if (activity.membersList.isEmpty()) {
                        if (activity.chatType == 7) {
                            val conversation: FuguConversation = activity.conversation
                            if (conversation.otherUserType == null || conversation.otherUserType != 5) {
                                activity.apiGetMembers()
                                // Unlike the posted block above, this return ends onFinish itself.
                                return
                            }
                        }
                        if (activity.chatType != 7) {
                            activity.apiFetchMembers()
                        }
                        return
                    }
                    userNameList.clear()
                    userNameList.addAll(activity.membersList)
                    if (!userNameList.isEmpty()) {
                        activity.usersAdapter?.clear()
                        activity.usersAdapterImage?.clear()
                        activity.usersAdapter?.setCurrentQuery(mentionQuery)
                        activity.usersAdapterImage?.setCurrentQuery(mentionQuery)
                        activity.usersAdapter?.addAll(userNameList)
                        activity.usersAdapterImage?.addAll(userNameList)
                        activity.showMentionsList(true)
                    } else {
                        activity.showMentionsList(false)
                    }
                }
            }
        }
    }

}
