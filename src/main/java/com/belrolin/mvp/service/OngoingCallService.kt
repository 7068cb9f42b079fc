package com.belrolin.mvp.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.belrolin.mvp.pushNotification.PushReceiver

/**
 * Holds the incoming-conference notification built by PushReceiver in the foreground while it rings.
 */
class OngoingCallService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = intent?.getParcelableExtra<Notification>("notification")
        if (notification == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        NotificationServiceState.incoming = true
        startForeground(PushReceiver.INCOMING_CALL_NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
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
