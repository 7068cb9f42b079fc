package com.belrolin.mvp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.belrolin.mvp.R
import com.belrolin.mvp.videoCall.FuguCallActivity

/**
 * Keeps an ongoing "Video call" notification while it runs; tapping it returns to the call.
 */
class VideoCallService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel("VideoCall", "VideoCall", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val contentIntent = PendingIntent.getActivity(
            this, 0, Intent(this, FuguCallActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, "VideoCall")
            .setContentTitle(getString(R.string.video_call))
            .setContentText(getString(R.string.app_name))
            .setSmallIcon(R.drawable.notification_white)
            .setContentIntent(contentIntent)
            .setOngoing(true)
        startForeground(1135, builder.build())
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }
}
