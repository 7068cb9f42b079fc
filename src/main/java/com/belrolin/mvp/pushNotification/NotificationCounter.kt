package com.belrolin.mvp.pushNotification

import android.content.Context
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.model.UnreadCount
import org.json.JSONObject

class NotificationCounter {
    // Adds one unread entry to the stored list; the caller's "user_added_intent" then refreshes the badge.
    fun addCountToLocal(notificationId: Long, uuid: String, notificationType: Int, ctx: Context, jsonObject: JSONObject) {
        val unreadCountList = CommonData.getNotificationCountList()
        unreadCountList.add(UnreadCount(jsonObject.getLong("channel_id"), uuid, notificationType, false, false))
        CommonData.setNotificationsCountList(unreadCountList)
    }
}
