package com.belrolin.mvp.pushNotification

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belrolin.mvp.FuguConfig
import com.belrolin.mvp.data.db.CommonData

import org.json.JSONObject

class DeactivateUserNotification {
    fun deactivateUserNotification(ctx: Context, jsonObject: JSONObject) {
        val refreshVideoCallIntent: Intent
        // In the foreground only listeners are told. Stored workspace data is changed only when
        // the app is not foregrounded.
        if (foregrounded()) {
            refreshVideoCallIntent = Intent("deactivate_user_intent")
            refreshVideoCallIntent.putExtra(
                "app_secret_key",
                jsonObject.getString("app_secret_key")
            )
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(refreshVideoCallIntent)
        } else {
            // In the background, without app_secret_key nothing is changed.
            if (jsonObject.has("app_secret_key")) {
                val commResponse = CommonData.getCommonResponse()
                if (CommonData.getCommonResponse().data.workspacesInfo.getOrNull(CommonData.getCurrentSignedInPosition())?.fuguSecretKey == jsonObject.getString("app_secret_key")) {
                    if (commResponse.data.workspacesInfo.size > 1) {
                        // Removes the workspace at the current signed-in position and saves the
                        // whole response back.
                        commResponse.data.workspacesInfo.remove(
                            CommonData.getCommonResponse().data.workspacesInfo[CommonData.getCurrentSignedInPosition()]
                        )
                        CommonData.setCommonResponse(commResponse)
                    } else {
                        // With no workspaces left, all Fugu data and common data are cleared.
                        FuguConfig.clearFuguData(null)
                        CommonData.clearData()
                    }
                } else {
                    val interResponse = CommonData.getCommonResponse()
                    if (interResponse.data.workspacesInfo.size > 0) {
                        // The signed-in position follows its workspace past the removed one.
                        val current = interResponse.data.workspacesInfo.getOrNull(CommonData.getCurrentSignedInPosition())
                        interResponse.data.workspacesInfo.removeAll { it.fuguSecretKey == jsonObject.getString("app_secret_key") }
                        CommonData.setCommonResponse(interResponse)
                        CommonData.setCurrentSignedInPosition(maxOf(interResponse.data.workspacesInfo.indexOf(current), 0))
                    } else {
                        FuguConfig.clearFuguData(null)
                        CommonData.clearData()
                    }
                }

            }

        }

    }

    /**
     * getMyMemoryState fills in importance for this process. A visible but unfocused app also
     * counts as foregrounded.
     */
    private fun foregrounded(): Boolean {
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }
}
