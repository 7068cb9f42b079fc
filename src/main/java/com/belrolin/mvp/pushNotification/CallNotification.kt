/*
 * Relays a video-call push on the caller's thread. It broadcasts "video_call_intent" with the call
 * fields and the user id of the workspace whose secret key matches the payload. It then stops the
 * call foreground service when that service is running and the hang-up type is DEFAULT.
 */
package com.belrolin.mvp.pushNotification

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.service.VideoCallService
import com.belrolin.mvp.util.GeneralFunctions
import com.belrolin.mvp.utils.FuguUtils

import org.json.JSONObject

class CallNotification {
    fun newVideoCall(ctx: Context, jsonObject: JSONObject) {
        //refreshVideoCallReceived
        val refreshVideoCallIntent = Intent("video_call_intent")
        refreshVideoCallIntent.putExtra("channel_id", jsonObject.getLong("channel_id"))
        refreshVideoCallIntent.putExtra("muid", jsonObject.getString("muid"))
        refreshVideoCallIntent.putExtra("video_call_type", jsonObject.getString("video_call_type"))
        if (jsonObject.has("hungup_type")) {
            refreshVideoCallIntent.putExtra(
                "hungup_type",
                jsonObject.getString("hungup_type")
            )
        }

        // The first workspace with a matching secret key supplies the user id; if none matches,
        // receivers get -1.
        val workspacesInfos = CommonData.getCommonResponse().data.workspacesInfo as ArrayList<WorkspacesInfo>
        var userId = -1L
        for (i in workspacesInfos.indices) {
            if (workspacesInfos[i].fuguSecretKey
                == jsonObject.getString("app_secret_key")){
                userId = java.lang.Long.valueOf(workspacesInfos[i].userId)
                break
            }
        }
        refreshVideoCallIntent.putExtra("user_id", userId)
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(refreshVideoCallIntent)

        val isVideoCallServiceRunning = GeneralFunctions().isMyServiceRunning(
            VideoCallService::class.java.simpleName,
            ctx
        )
        // The service check runs first, so hungup_type is read here only when the service is
        // running, and always after the broadcast has been sent.
        if (isVideoCallServiceRunning && jsonObject.getString("hungup_type") == "DEFAULT") FuguUtils.stopCallForegroundService(
            ctx,
            false
        )

    }
}
