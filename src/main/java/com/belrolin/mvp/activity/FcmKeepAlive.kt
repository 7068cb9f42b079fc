package com.belrolin.mvp.activity

import android.content.Context
import android.content.Intent

// Heartbeat broadcasts that keep the push channel's connection alive.
class FcmKeepAlive(private val context: Context) {

    fun broadcastIntents() {
        context.sendBroadcast(Intent("com.google.android.intent.action.GTALK_HEARTBEAT"))
        context.sendBroadcast(Intent("com.google.android.intent.action.MCS_HEARTBEAT"))
    }
}
