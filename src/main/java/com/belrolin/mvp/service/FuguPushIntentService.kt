package com.belrolin.mvp.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.belrolin.mvp.activity.ChatActivity
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.model.FuguConversation
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Started by a tapped message notification: opens the pushed message's chat and stops.
 * The group summary carries no message and opens the app's home instead.
 */
class FuguPushIntentService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val messageJson = intent?.getStringExtra("message_json")
        val openIntent = if (messageJson != null) {
            getChatIntent(JSONObject(messageJson))
        } else {
            packageManager.getLaunchIntentForPackage(packageName)
        }
        if (openIntent != null) {
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(openIntent)
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun getChatIntent(messageJson: JSONObject): Intent {
        val fuguConversation = FuguConversation()
        fuguConversation.channelId = messageJson.getLong("channel_id")
        fuguConversation.label = messageJson.optString("label", messageJson.optString("title"))
        fuguConversation.channelImage = if (messageJson.has("channel_image")) messageJson.getString("channel_image") else null
        fuguConversation.chat_type = messageJson.optInt("chat_type")
        fuguConversation.unreadCount = 0
        // The conversation's user is the signed-in user of the pushed workspace
        val workspacesInfo = CommonData.getCommonResponse()?.data?.workspacesInfo
        val workspace = workspacesInfo?.firstOrNull { it.fuguSecretKey == messageJson.optString("app_secret_key") }
        fuguConversation.userId = workspace?.userId
        val chatIntent = Intent(this, ChatActivity::class.java)
        chatIntent.putExtra("conversation", Gson().toJson(fuguConversation, FuguConversation::class.java))
        return chatIntent
    }
}
