/*
 * Runs off the main thread: records the new notification level on the activity, replaces the first
 * settings row with a label for it, refreshes the adapter on the UI thread, then marks the
 * channel's cached conversation muted or unmuted and saves the map.
 */
package com.belrolin.mvp.activity

import com.belrolin.mvp.adapter.GroupSettingsAdapter
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.data.db.ChatDatabase

class NotificationSettingsThread(private val activity: GroupInformationActivity, private val notificationLevelUpdated: String) : Thread() {

    override fun run() {
        super.run()
        activity.notificationLevel = notificationLevelUpdated
        var notificationLevelString = ""
        // ALL_MENTIONS gives "Mentions only", ALL_MESSAGES gives "All messages", and any other
        // value gives "Direct mentions only".
        if (activity.notificationLevel == FuguAppConstant.NOTIFICATION_LEVEL.ALL_MENTIONS.toString()) {
            notificationLevelString = "Mentions only"
        } else if (activity.notificationLevel == FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES.toString()) {
            notificationLevelString = "All messages"
        } else {
            notificationLevelString = "Direct mentions only"
        }

        val groupSetting = GroupSettingsAdapter.GroupSetting("Manage Notifications", notificationLevelString, false, false)
        activity.groupSettingList.set(0, groupSetting)
        // The adapter is refreshed through runOnUiThread because this code runs on a worker
        // thread.
        activity.runOnUiThread { activity.groupSettingsAdapter?.notifyDataSetChanged() }

        val conversationMap = ChatDatabase.getConversationMap(activity.workspaceInfo?.fuguSecretKey!!)
        var conversation = conversationMap[activity.channelId]
        try {
            // Only ALL_MESSAGES counts as unmuted, and every other level is stored as "MUTED".
            if (activity.notificationLevel != FuguAppConstant.NOTIFICATION_LEVEL.ALL_MESSAGES.toString()) {
                conversation?.notification = "MUTED"
            } else {
                conversation?.notification = "UNMUTED"
            }
            // If the channel is missing from the map, the conversation is null and "!!" throws.
            // The catch logs this, and the map is not saved.
            conversationMap[activity.channelId] = conversation!!
            ChatDatabase.setConversationMap(conversationMap, activity.workspaceInfo?.fuguSecretKey!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
