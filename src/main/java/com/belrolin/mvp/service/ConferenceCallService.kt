package com.belrolin.mvp.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * A running conference call's service: the app only stops it (HungUpBroadcast); nothing here starts one.
 */
class ConferenceCallService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
