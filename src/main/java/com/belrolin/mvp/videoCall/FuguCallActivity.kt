/*
 * Shows the call screen. Its hang-up button stops VideoCallService, sends the in-app
 * VIDEO_CALL_HUNGUP broadcast through FuguUtils, and then finishes this activity, which returns to
 * the screen beneath it.
 */
package com.belrolin.mvp.videoCall

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.belrolin.mvp.R
import com.belrolin.mvp.utils.FuguUtils

/**
 * The call screen behind MainActivity's return-to-call banner: hanging up ends VideoCallService.
 */
class FuguCallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        setTitle(R.string.video_call)
        findViewById<Button>(R.id.btnHangUp).setOnClickListener {
            FuguUtils.stopCallForegroundService(this, true)
            finish()
        }
    }
}
