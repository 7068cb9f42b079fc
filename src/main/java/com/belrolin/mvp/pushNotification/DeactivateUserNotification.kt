/*
 * Handles a user-deactivation push. When the process is foreground or visible, it only broadcasts
 * "deactivate_user_intent" with the secret key. Otherwise it edits the stored common response,
 * removing the workspace for that key or clearing all stored data when no workspace would remain.
 */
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
        if (foregrounded()) {
            val deactivateUserIntent = Intent("deactivate_user_intent")
            deactivateUserIntent.putExtra(
                "app_secret_key",
                jsonObject.getString("app_secret_key")
            )
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(deactivateUserIntent)
        } else {
            if (jsonObject.has("app_secret_key")) {
                val commonResponse = CommonData.getCommonResponse()
                // A null result from getOrNull for an out-of-range position never equals the key,
                // so that case takes the else branch.
                if (commonResponse.data.workspacesInfo.getOrNull(CommonData.getCurrentSignedInPosition())?.fuguSecretKey == jsonObject.getString("app_secret_key")) {
                    // With more than one workspace, only the signed-in one is removed; with one
                    // left, FuguConfig.clearFuguData and CommonData.clearData are called instead.
                    if (commonResponse.data.workspacesInfo.size > 1) {
                        commonResponse.data.workspacesInfo.remove(
                            commonResponse.data.workspacesInfo[CommonData.getCurrentSignedInPosition()]
                        )
                        CommonData.setCommonResponse(commonResponse)
                    } else {
                        FuguConfig.clearFuguData(null)
                        CommonData.clearData()
                    }
                } else {
                    // An empty workspace list leads to clearing all stored data.
                    if (commonResponse.data.workspacesInfo.size > 0) {
                        // The signed-in position follows its workspace past the removed one.
                        val current = commonResponse.data.workspacesInfo.getOrNull(CommonData.getCurrentSignedInPosition())
                        commonResponse.data.workspacesInfo.removeAll { it.fuguSecretKey == jsonObject.getString("app_secret_key") }
                        CommonData.setCommonResponse(commonResponse)
                        // Example: with workspaces A, B and C and C signed in at 2, removing A
                        // leaves B and C and the position becomes 1; if current was null, indexOf
                        // gives -1 and the position falls back to 0.
                        CommonData.setCurrentSignedInPosition(maxOf(commonResponse.data.workspacesInfo.indexOf(current), 0))
                    } else {
                        FuguConfig.clearFuguData(null)
                        CommonData.clearData()
                    }
                }

            }

        }

    }

    /**
     * This process's importance is read through getMyMemoryState, and both foreground and visible
     * count as foregrounded.
     */
    private fun foregrounded(): Boolean {
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }
}
