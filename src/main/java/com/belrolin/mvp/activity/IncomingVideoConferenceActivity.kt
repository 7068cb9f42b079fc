package com.belrolin.mvp.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrolin.mvp.R
import com.belrolin.mvp.pushNotification.PushReceiver
import org.json.JSONObject

/**
 * Opened from the incoming-conference notification: the same Answer and Reject as its actions.
 */
class IncomingVideoConferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_video_conference)
        val data = JSONObject(intent.getStringExtra("data") ?: "{}")
        findViewById<TextView>(R.id.tvIncomingRoom).text = PushReceiver.getRoomName(data.optString("invite_link"))
        findViewById<Button>(R.id.btnAnswer).setOnClickListener {
            startActivity(PushReceiver.getAnswerIntent(this, data))
            finish()
        }
        findViewById<Button>(R.id.btnReject).setOnClickListener {
            sendBroadcast(PushReceiver.getRejectIntent(this, data))
            finish()
        }
    }

    /**
     * True from answering an incoming conference until hanging up; MainActivity reopens the
     * conference on resume while it is set.
     */
    object IncomingCall {
        private var accepted = false

        fun getIncomingConferenceStatus(): Boolean {
            return accepted
        }

        fun setIncomingConferenceStatus(status: Boolean) {
            accepted = status
        }
    }
}
