/*
 * Clears one channel locally on a background thread. It drops the channel from the ChatDatabase
 * conversation map and announces that with "channel_intent", then empties the channel's stored
 * message list. Next it removes the channel from the CommonData conversation list and broadcasts
 * "clear_chat" with the channel's former position. Any exception, such as a missing key, is logged
 * and skips the remaining steps.
 */
package com.belrolin.mvp.pushNotification

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.fugudatabase.CommonData

import org.json.JSONObject

class ClearConversationNotification {
    fun clearConversation(ctx: Context, jsonObject: JSONObject) {
        Thread {
            try {

                //clear chat
                val conversationMap = ChatDatabase.getConversationMap(jsonObject.getString("app_secret_key"))
                // The map is saved and channel_intent is sent only when the channel was in it.
                if (conversationMap[jsonObject.getLong("channel_id")] != null) {
                    conversationMap.remove(jsonObject.getLong("channel_id"))
                    ChatDatabase.setConversationMap(conversationMap, jsonObject.getString("app_secret_key"))
                    val channelIntent = Intent("channel_intent")
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(channelIntent)
                }

                //emptyMessageList
                ChatDatabase.setMessageList(ArrayList(), jsonObject.getLong("channel_id"))

                //from Conversation list
                var position = 0
                // position stays 0 when the channel is not found, so receivers cannot tell that
                // case from a channel at index 0.
                if (CommonData.getConversationList(jsonObject.getString("app_secret_key")) != null) {
                    val list =
                        CommonData.getConversationList(jsonObject.getString("app_secret_key"))!!
                    // The map's values are copied into a list so the index where the channel
                    // appears, in the map's iteration order, can be reported.
                    val conversationList =
                        ArrayList(CommonData.getConversationList(jsonObject.getString("app_secret_key"))!!.values)
                    for (i in conversationList.indices) {
                        val fuguConversation = conversationList[i]
                        if (fuguConversation.channelId!! == jsonObject.getLong("channel_id")) {
                            conversationList.removeAt(i)
                            // The channel is removed by key from the stored map, and the map is
                            // saved; the break right after removeAt stops iteration over the
                            // shortened list.
                            list.remove(jsonObject.getLong("channel_id"))
                            CommonData.setConversationList(
                                jsonObject.getString("app_secret_key"),
                                list
                            )
                            position = i
                            break
                        }
                    }
                    // clear_chat is sent whenever a list exists for the key, even if the channel
                    // was not in it.
                    val intent = Intent("clear_chat")
                    intent.putExtra("app_secret_key", jsonObject.getString("app_secret_key"))
                    intent.putExtra("position", position)
                    intent.putExtra("channel_id", jsonObject.getLong("channel_id"))
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }.start()
    }
}
