/*
 * On a successful delete-chat response, empties the channel's stored message list, message map and
 * unsent-message map, has the activity delete the channel's local files, then relaunches the app's
 * launch activity with CLEAR_TOP and an "open_home" extra. Failures are ignored.
 */
package com.belrolin.mvp.activity

import android.content.Intent

import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.retrofit.APIError
import com.belrolin.mvp.retrofit.CommonResponse
import com.belrolin.mvp.retrofit.ResponseResolver

import java.util.ArrayList
import java.util.LinkedHashMap

class DeleteChatResolver(private val activity: GroupInformationActivity) : ResponseResolver<CommonResponse>(activity, true, false) {

    override fun success(commonResponse: CommonResponse) {
        // Empty collections overwrite the stored ones, so the channel keeps no history or pending
        // messages.
        ChatDatabase.setMessageList(ArrayList(), activity.channelId)
        ChatDatabase.setMessageMap(LinkedHashMap(), activity.channelId)
        ChatDatabase.setUnsentMessageMapByChannel(activity.channelId, LinkedHashMap())
        activity.getFromSdcardAndDelete(activity.channelId)
        val mStartActivity = activity.baseContext.packageManager
                .getLaunchIntentForPackage(activity.baseContext.packageName)
        mStartActivity!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mStartActivity.putExtra("open_home", "open_home")
        activity.startActivity(mStartActivity)
    }
    override fun failure(error: APIError) {
    }
}
