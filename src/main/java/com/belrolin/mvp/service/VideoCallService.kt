package com.belrolin.mvp.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * A running video call's service: MainActivity shows the return-to-call banner while it runs and
 * FuguUtils stops it; nothing here starts one.
 */
class VideoCallService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
