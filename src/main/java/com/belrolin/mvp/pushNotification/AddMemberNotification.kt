package com.belrolin.mvp.pushNotification

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.db.CommonData

import java.util.Date
import java.util.UUID

import org.json.JSONObject

class AddMemberNotification {
    /**
     * Runs on its own thread so the caller isn't blocked. Any exception in the outer block is only
     * printed, and listeners get nothing.
     */
    fun memberAddedToGroup(ctx: Context, jsonObject: JSONObject) {
        Thread {
            try {
                val addTagIntent = Intent("user_added_intent")
                // app_secret_key, channel_id, members_info, muid, message, chat_type and date_time
                // are required. A missing one throws before the broadcast is sent.
                addTagIntent.putExtra("app_secret_key", jsonObject.getString("app_secret_key"))
                addTagIntent.putExtra("channel_id", jsonObject.getLong("channel_id"))
                addTagIntent.putExtra("members_info", jsonObject.getJSONArray("members_info").toString())
                addTagIntent.putExtra("muid", jsonObject.getString("muid"))
                addTagIntent.putExtra("noti_msg", jsonObject.getString("message"))
                addTagIntent.putExtra("chat_type", jsonObject.getInt("chat_type"))
                // A separate try keeps a failure in the local count step from stopping the
                // broadcast below.
                try {
                    if (jsonObject.has("added_member_info")) {
                        // Only counts when the added member is the signed-in user.
                        if (jsonObject.getJSONObject("added_member_info").getString("user_unique_key") == CommonData.getCommonResponse().data.userInfo.userId) {
                            // Result of the server check is not used; the domain check applies on every server
                            com.belrolin.mvp.fugudatabase.CommonData.getOCServerUrl() == "https://staging-api.chat.example:3008/api/"
                            if (jsonObject.has("domain")) {
                                if (jsonObject.getString("domain") == "school.example") {
                                    val notificationCounter = NotificationCounter()
                                    val mNotificationId =
                                        (Date()).time / 1000L % Int.MAX_VALUE
                                    val random = UUID.randomUUID().toString()
                                    notificationCounter.addCountToLocal(mNotificationId, random,9,ctx,jsonObject)
                                }
                            }
                        }
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
                if(jsonObject.has("custom_label")){
                    addTagIntent.putExtra("custom_label", jsonObject.getString("custom_label"))

                }
                if(jsonObject.has("label")) {
                    addTagIntent.putExtra("label", jsonObject.getString("label"))

                }
                // When added_member_info is present, its user_id, full_name and user_image are
                // required. This sits outside the inner try, so a missing one cancels the
                // broadcast.
                if(jsonObject.has("added_member_info")){
                    addTagIntent.putExtra("added_user_id",jsonObject.getJSONObject("added_member_info").getLong("user_id"))
                    addTagIntent.putExtra("added_user_name",jsonObject.getJSONObject("added_member_info").getString("full_name"))
                    addTagIntent.putExtra("added_user_image",jsonObject.getJSONObject("added_member_info").getString("user_image"))

                }
                addTagIntent.putExtra("date_time",jsonObject.getString("date_time"))
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(addTagIntent)
                //update the conversation list
                val conversationMap = ChatDatabase.getConversationMap(jsonObject.getString("app_secret_key"))
                val fuguConversation =
                    conversationMap[jsonObject.getLong("channel_id")]
                // Only a channel already in the cached map is updated. Otherwise channel_intent is
                // not sent.
                if (fuguConversation != null) {
                    fuguConversation.muid = jsonObject.getString("muid")
                    fuguConversation.message = jsonObject.getString("message")
                    fuguConversation.message_type = 5
                    fuguConversation.messageState = 1
                    fuguConversation.dateTime =
                        jsonObject.getString("date_time").replace("+00:00", ".000Z")
                    conversationMap[jsonObject.getLong("channel_id")] =
                        fuguConversation
                    ChatDatabase.setConversationMap(conversationMap,
                        jsonObject.getString("app_secret_key")
                    )
                    val broadcastIntent = Intent("channel_intent")
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(broadcastIntent)
                }
            }catch (ere:Exception){
                ere.printStackTrace()
            }
        }.start()
    }
}
