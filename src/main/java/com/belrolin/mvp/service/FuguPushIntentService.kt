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
    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val messageJson = intent?.getStringExtra("message_json")
        (if (messageJson == null) packageManager.getLaunchIntentForPackage(packageName) else getChatIntent(JSONObject(messageJson)))
            ?.let { startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun getChatIntent(messageJson: JSONObject): Intent {
        val fuguConversation = FuguConversation()
        fuguConversation.channelId = messageJson.getLong("channel_id")
        fuguConversation.label = messageJson.optString("label", messageJson.optString("title"))
        fuguConversation.channelImage = messageJson.optString("channel_image", null)
        fuguConversation.chat_type = messageJson.optInt("chat_type")
        // The conversation's user is the signed-in user of the pushed workspace
        fuguConversation.userId = CommonData.getCommonResponse()?.data?.workspacesInfo
            ?.firstOrNull { it.fuguSecretKey == messageJson.optString("app_secret_key") }?.userId
        return Intent(this, ChatActivity::class.java).putExtra("conversation", Gson().toJson(fuguConversation))
    }
}
