package com.belrolin.mvp.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrolin.mvp.R
import com.belrolin.mvp.pushNotification.PushReceiver
import com.belrolin.mvp.service.FuguOnClearFromRecentService
import com.belrolin.mvp.service.OngoingCallService

/**
 * The conference screen: shows the room it was asked to join and hangs up. The conference engine
 * itself is not part of this app.
 */
class VideoConfActivity : AppCompatActivity() {

    private var tvRoomName: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        findViewById<TextView>(R.id.tvCallTitle).setText(R.string.conference)
        tvRoomName = findViewById(R.id.tvRoomName)
        findViewById<Button>(R.id.btnHangUp).setOnClickListener { hangUp() }
        joinConference(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        joinConference(intent)
    }

    override fun onBackPressed() {
        hangUp()
    }

    private fun joinConference(intent: Intent?) {
        // Reopened from MainActivity without extras: the room of the stored invite link
        tvRoomName?.text = intent?.getStringExtra("room_name")
            ?: PushReceiver.getRoomName(OngoingCallService.NotificationServiceState.inviteLink)
        // Answering an incoming offer; MainActivity's own ANSWER path marks itself with "no_answer"
        if (intent?.action == Intent.ACTION_ANSWER && !intent.hasExtra("no_answer")) {
            IncomingVideoConferenceActivity.IncomingCall.setIncomingConferenceStatus(true)
        }
        OngoingCallService.NotificationServiceState.isConferenceConnected = true
        OngoingCallService.NotificationServiceState.isConferenceServiceRunning = true
        stopService(Intent(this, OngoingCallService::class.java))
        startService(Intent(this, FuguOnClearFromRecentService::class.java))
    }

    private fun hangUp() {
        IncomingVideoConferenceActivity.IncomingCall.setIncomingConferenceStatus(false)
        OngoingCallService.NotificationServiceState.isConferenceConnected = false
        OngoingCallService.NotificationServiceState.isConferenceServiceRunning = false
        OngoingCallService.NotificationServiceState.inviteLink = null
        OngoingCallService.NotificationServiceState.muid = null
        stopService(Intent(this, FuguOnClearFromRecentService::class.java))
        // MainActivity finishes itself when it opens the conference, so the home screen comes back here
        if (isTaskRoot) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
