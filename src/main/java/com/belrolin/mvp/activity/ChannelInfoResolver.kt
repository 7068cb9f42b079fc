package com.belrolin.mvp.activity

import android.content.Context
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.fragment.HomeFragment
import com.belrolin.mvp.model.ChannelInfoResponse
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.ResponseResolver
import org.json.JSONObject

// A socket message for a channel missing from the cached conversations: the fetched channel joins
// the workspace's conversation map and the home list is redrawn.
class ChannelInfoResolver(
    private val messageJson: JSONObject,
    private val activity: MainActivity,
    context: Context
) : ResponseResolver<ChannelInfoResponse>() {

    override fun success(response: ChannelInfoResponse) {
        val appSecretKey = messageJson.getString("app_secret_key")
        val conversationMap = ChatDatabase.getConversationMap(appSecretKey)
        conversationMap[messageJson.getLong("channel_id")] = response.data ?: return
        ChatDatabase.setConversationMap(conversationMap, appSecretKey)
        activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().forEach { it.updateList() }
    }

    override fun failure(error: APIError) {}
}
