/*
 * Runs as a foreground service that shows the Notification passed in its start intent's
 * "notification" extra. It mirrors its own lifetime in NotificationServiceState.incoming.
 * NotificationServiceState holds process-wide call flags, and only incoming is set in this class.
 */
package com.belrolin.mvp.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Holds the incoming-conference notification built by PushReceiver in the foreground while it rings.
 */
class OngoingCallService : Service() {
    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationServiceState.incoming = true
        // The start intent must carry the Notification; without it one of the !! throws.
        startForeground(1133, intent!!.getParcelableExtra<Notification>("notification")!!)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // true also removes the notification as the service ends.
        stopForeground(true)
        NotificationServiceState.incoming = false
        super.onDestroy()
    }

    object NotificationServiceState {
        var isOutgoing = false
        var incoming = false
        var isConferenceServiceRunning = false
        var isConferenceConnected = false
        var muid: String? = null
        var inviteLink: String? = null
        var appSecretKey: String? = null
    }
}
