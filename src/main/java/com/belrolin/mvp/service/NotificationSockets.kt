package com.belrolin.mvp.service

import android.content.Context

/**
 * Run before each socket (re)connect: keeps the application context that notifications raised from
 * socket events are posted with. There is one socket (SocketConnection); the flag changes nothing.
 */
object NotificationSockets {
    var appContext: Context? = null

    fun init(ctx: Context, flag: Boolean) {
        appContext = ctx.applicationContext
    }
}
