/*
 * Handles a member-added push payload on a background thread. It copies payload fields into a
 * "user_added_intent" local broadcast and, when the added member is the signed-in user, may record
 * a local notification count. It then refreshes the cached conversation for the channel. If a
 * required key is missing, the read throws, the outer handler logs it, and nothing after that
 * point runs.
 */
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
    fun memberAddedToGroup(ctx: Context, jsonObject: JSONObject) {
        // A new thread is started on each call, so the caller returns before any broadcast is
        // sent.
        Thread {
            try {
                val userAddedIntent = Intent("user_added_intent")
                userAddedIntent.putExtra("app_secret_key", jsonObject.getString("app_secret_key"))
                userAddedIntent.putExtra("channel_id", jsonObject.getLong("channel_id"))
                userAddedIntent.putExtra("members_info", jsonObject.getJSONArray("members_info").toString())
                userAddedIntent.putExtra("muid", jsonObject.getString("muid"))
                userAddedIntent.putExtra("noti_msg", jsonObject.getString("message"))
                userAddedIntent.putExtra("chat_type", jsonObject.getInt("chat_type"))
                // The counting step has its own try, so a malformed added_member_info or a failing
                // counter is only logged and the broadcast still goes out.
                try {
                    if (jsonObject.has("added_member_info")) {
                        // Counting happens only when the added member's user_unique_key equals the
                        // signed-in user id and the domain equals the fixed value below.
                        if (jsonObject.getJSONObject("added_member_info").getString("user_unique_key") == CommonData.getCommonResponse().data.userInfo.userId) {
                            if (jsonObject.has("domain")) {
                                if (jsonObject.getString("domain") == "school.example") {
                                    val notificationCounter = NotificationCounter()
                                    val notificationId =
                                        (Date()).time / 1000L % Int.MAX_VALUE
                                    val random = UUID.randomUUID().toString()
                                    notificationCounter.addCountToLocal(notificationId, random,9,ctx,jsonObject)
                                }
                            }
                        }
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
                // Optional keys are copied only when present, so receivers must treat these extras
                // as possibly absent.
                if(jsonObject.has("custom_label")){
                    userAddedIntent.putExtra("custom_label", jsonObject.getString("custom_label"))

                }
                if(jsonObject.has("label")) {
                    userAddedIntent.putExtra("label", jsonObject.getString("label"))

                }
                if(jsonObject.has("added_member_info")){
                    // All three added-member fields are read when the object exists; if any is
                    // missing, the outer catch ends the work before the broadcast.
                    userAddedIntent.putExtra("added_user_id",jsonObject.getJSONObject("added_member_info").getLong("user_id"))
                    userAddedIntent.putExtra("added_user_name",jsonObject.getJSONObject("added_member_info").getString("full_name"))
                    userAddedIntent.putExtra("added_user_image",jsonObject.getJSONObject("added_member_info").getString("user_image"))

                }
                userAddedIntent.putExtra("date_time",jsonObject.getString("date_time"))
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(userAddedIntent)
                //update the conversation list
                val conversationMap = ChatDatabase.getConversationMap(jsonObject.getString("app_secret_key"))
                val fuguConversation =
                    conversationMap[jsonObject.getLong("channel_id")]
                // A channel missing from the stored map gets no new entry and no channel_intent.
                if (fuguConversation != null) {
                    fuguConversation.muid = jsonObject.getString("muid")
                    fuguConversation.message = jsonObject.getString("message")
                    fuguConversation.message_type = 5
                    fuguConversation.messageState = 1
                    fuguConversation.dateTime =
                        jsonObject.getString("date_time").replace("+00:00", ".000Z")
                    conversationMap[jsonObject.getLong("channel_id")] =
                        fuguConversation
                    // The whole map for this secret key is saved before listeners are told the
                    // channel list changed.
                    ChatDatabase.setConversationMap(conversationMap,
                        jsonObject.getString("app_secret_key")
                    )
                    val broadcastIntent = Intent("channel_intent")
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(broadcastIntent)
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }.start()
    }
}
