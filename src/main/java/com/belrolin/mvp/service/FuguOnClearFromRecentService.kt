/*
 * A started service that keeps the process in the foreground with an ongoing Conference
 * notification. It uses a low-importance, silent VideoCall channel on Android O and later, and a
 * channel-less builder before that. The service returns START_STICKY, so the system may restart it
 * after killing it. onTaskRemoved stops it when the app's task is removed from recents, and
 * onDestroy then logs the end.
 */
package com.belrolin.mvp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.belrolin.mvp.R
import com.belrolin.mvp.utils.FuguLog

class FuguOnClearFromRecentService : Service() {
    /**
     * Binding is not supported, so returning null means clients can only start this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FuguLog.d("ClearFromRecentService", "Service Started")
        // From API 26 a notification must name an existing channel, so this branch creates
        // VideoCall before starting the foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = NotificationCompat.Builder(this, "VideoCall")
            builder.setContentTitle("Conference")
            builder.setContentText("Fugu")
            builder.setSmallIcon(R.drawable.notification_white)
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.launcher))

            // Only sound and lights are requested, and setVibrate(null) sets no vibration pattern.
            // On API 26+ the channel, created with a null sound, decides what actually plays.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
            builder.setVibrate(null)
            builder.setOngoing(true)
            builder.setPriority(getPriority())

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // IMPORTANCE_LOW keeps the notification silent and out of heads-up display, and the
            // priority set on the builder is ignored on these versions.
            val channel = NotificationChannel("VideoCall", "VideoCall", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
            // The channel exists before the foreground notification uses it. startForeground and
            // notify share id 1122, so the later notify updates the same notification and does
            // not add a second one.
            startForeground(1122, builder.build())
            notificationManager.notify(1122, builder.build())
        } else {
            // Before API 26 there are no channels, so the builder is created without a channel id
            // and the priority from getPriority applies.
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this)
            builder.setContentTitle("Conference")
            builder.setContentText("Fugu")
            builder.setSmallIcon(R.drawable.notification_white)
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.launcher))
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
            builder.setVibrate(null)
            builder.setOngoing(true)
            builder.setPriority(getPriority())
            // The order here differs from the O branch: startForeground runs first and the manager
            // is fetched afterwards. The shared id 1122 still makes the notify an update of the
            // same notification.
            startForeground(1122, builder.build())

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1122, builder.build())
        }
        // START_STICKY asks the system to recreate the service after it is killed. Then
        // onStartCommand may run with a null intent, which this method does not read.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        FuguLog.d("ClearFromRecentService", "Service Destroyed")
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // This runs when the user swipes the app out of recents; stopSelf ends the foreground
        // service, and onDestroy follows.
        FuguLog.e("ClearFromRecentService", "END")
        stopSelf()
    }

    /**
     * PRIORITY_HIGH is returned on N up to O and PRIORITY_MAX below N; on O and later the channel
     * importance overrides either value.
     */
    private fun getPriority(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.PRIORITY_HIGH
        } else {
            NotificationCompat.PRIORITY_MAX
        }
    }
}
