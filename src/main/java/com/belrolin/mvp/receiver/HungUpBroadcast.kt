/*
 * Handles a hang-up broadcast for calls. When the action extra is rejectCall, it stops both call
 * services and builds a reject-conference JSON message. The message uses the user id of the
 * workspace whose secret key matches the incoming call, or else of the currently signed-in
 * workspace. It is sent over the socket only when the intent carries a device payload. Every
 * broadcast, whatever its action, ends by clearing the shared call-state flags in
 * OngoingCallService.NotificationServiceState.
 */
package com.belrolin.mvp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.service.ConferenceCallService
import com.belrolin.mvp.service.OngoingCallService
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.ui.UniqueIMEIID
import com.belrolin.mvp.videoCall.WebRTCCallConstants
import org.json.JSONObject

class HungUpBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing action gives a null string, and the nullable equals then
        // returns false, so only the flag reset below runs.
        if (intent?.getStringExtra("action").equals("rejectCall")) {
            context?.stopService(Intent(context, OngoingCallService::class.java))
            context?.stopService(Intent(context, ConferenceCallService::class.java))

            val rejectCallObject = JSONObject()
            rejectCallObject.put("is_silent",true)
            rejectCallObject.put(
                WebRTCCallConstants.VIDEO_CALL_TYPE,
                FuguAppConstant.JitsiCallType.REJECT_CONFERENCE.toString()
            )

            // The signed-in position indexes this list; the user id found there is the default
            // when no workspace key matches.
            val workspacesInfo = CommonData.getCommonResponse().data.workspacesInfo as ArrayList<WorkspacesInfo>
            var currentWorkSpaceUserId = workspacesInfo[CommonData.getCurrentSignedInPosition()].userId
            // Prefer the workspace whose secret key matches the incoming call
            for (workspace in workspacesInfo) {
                if (workspace.fuguSecretKey == intent?.getStringExtra("app_secret_key")) {
                    currentWorkSpaceUserId = workspace.userId
                    break
                }
            }
            rejectCallObject.put("user_id", currentWorkSpaceUserId)

            // A missing channel_id extra is sent as -1.
            rejectCallObject.put("channel_id", intent?.getLongExtra("channel_id", -1))
            rejectCallObject.put(
                "message_type",
                WebRTCCallConstants.VIDEO_CALL
            )
            rejectCallObject.put("call_type", "VIDEO")
            rejectCallObject.put("muid", intent?.getStringExtra("muid"))
            rejectCallObject.put(WebRTCCallConstants.DEVICE_PAYLOAD, intent?.getStringExtra("device_payload"))
            rejectCallObject.put(WebRTCCallConstants.DEVICE_ID, UniqueIMEIID.getUniqueIMEIId(context))
            rejectCallObject.put("invite_link", intent?.getStringExtra("invite_link"))


            // The intent cannot be null here, because a null intent fails the action check above,
            // so the non-null assertion holds.
            if(intent?.hasExtra("device_payload")!!) {
                SocketConnection.sendMessage(rejectCallObject)
            }

        }
        // These resets run for every broadcast this receiver gets, not only for rejected calls.
        OngoingCallService.NotificationServiceState.isOutgoing = false
        OngoingCallService.NotificationServiceState.incoming = false
        OngoingCallService.NotificationServiceState.isConferenceServiceRunning = false
        OngoingCallService.NotificationServiceState.isConferenceConnected = false
    }
}
