package com.belrolin.mvp.service

import android.content.Context

/**
 * Socket-side notification setup, run before each socket (re)connect: keeps the application
 * context that notifications raised from socket events are posted with. There is one socket
 * (SocketConnection); the flag is false at every call site and changes nothing here.
 */
object NotificationSockets {
    var appContext: Context? = null
        private set

    fun init(ctx: Context, flag: Boolean) {
        appContext = ctx.applicationContext
    }
}
