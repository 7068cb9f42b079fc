package com.belrolin.mvp.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrolin.mvp.R
import com.belrolin.mvp.service.FuguOnClearFromRecentService
import com.belrolin.mvp.service.OngoingCallService.NotificationServiceState
import com.belrolin.mvp.service.OngoingCallService

/**
 * The conference screen: shows the room it was asked to join and hangs up. The conference engine
 * itself is not part of this app.
 */
class VideoConfActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        setTitle(R.string.conference)
        // Without a room name (notification's Answer, reopened on resume): the stored invite link's last segment
        findViewById<TextView>(R.id.tvRoomName).text = intent.getStringExtra("room_name")
            ?: NotificationServiceState.inviteLink?.replace("#config.startWithVideoMuted=true", "")?.substringAfterLast('/')
        findViewById<Button>(R.id.btnHangUp).setOnClickListener { hangUp() }
        // MainActivity's own ANSWER path marks itself with "no_answer"
        if (!intent.hasExtra("no_answer")) IncomingVideoConferenceActivity.IncomingCall.accepted = true
        NotificationServiceState.isConferenceConnected = true
        NotificationServiceState.isConferenceServiceRunning = true
        stopService(Intent(this, OngoingCallService::class.java))
        startService(Intent(this, FuguOnClearFromRecentService::class.java))
    }

    override fun onBackPressed() = hangUp()

    private fun hangUp() {
        IncomingVideoConferenceActivity.IncomingCall.accepted = false
        NotificationServiceState.isConferenceConnected = false
        NotificationServiceState.isConferenceServiceRunning = false
        NotificationServiceState.inviteLink = null
        NotificationServiceState.muid = null
        stopService(Intent(this, FuguOnClearFromRecentService::class.java))
        // MainActivity finishes itself when it opens the conference, so the home screen comes back here
        if (isTaskRoot) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
