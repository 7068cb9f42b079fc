/*
 * Owns a single socket.io client. initSocketConnection builds it with the user's credentials in
 * the handshake query, binds each listed server event to dispatch, then connects. Dispatch calls
 * the main listener first and then every added listener. Outgoing calls go through emit to
 * whichever socket is current and do nothing when there is none. Connection state lives in socket
 * and connectedEnUserId, changed only inside the synchronized init and disconnect.
 */
package com.belrolin.mvp.socket

import com.belrolin.mvp.fugudatabase.CommonData
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one socket.io connection of the signed-in workspace. Callbacks arrive on the socket's own
 * thread. setSocketListeners replaces the home screen's listener; other screens add their own.
 */
object SocketConnection {
    /**
     * Set and cleared together with connectedEnUserId; null means no connection exists.
     */
    private var socket: Socket? = null
    private var connectedEnUserId: String? = null
    /**
     * Kept apart from listeners so dispatch calls it first and replacing it leaves added listeners
     * in place.
     */
    private var mainListener: SocketClientCallback? = null
    /**
     * Copy-on-write, so dispatch on the socket thread iterates a snapshot while screens add or
     * remove on other threads.
     */
    private val listeners = CopyOnWriteArrayList<SocketClientCallback>()

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    interface SocketClientCallback {
        fun onCalling(messageJson: String) {}
        fun onConnect() {}
        fun onConnectError(output: Socket, args: String) {}
        fun onMessageReceived(messageJson: String) {}
        fun onTypingStarted(messageJson: String) {}
        fun onTypingStopped(messageJson: String) {}
        fun onAudioCallReceived(messageJson: String) {}
        fun onVideoCallReceived(messageJson: String) {}
        fun onMessageSent(messageJson: String) {}
        fun onThreadMessageSent(messageJson: String) {}
        fun onReactionReceived(messageJson: String) {}
        fun onPollVoteReceived(messageJson: String) {}
        fun onErrorRecieved(messageJson: String) {}
        fun onDisconnect() {}
        fun onChannelSubscribed() {}
        fun onPresent(messageJson: String) {}
        fun onReadAll(messageJson: String) {}
        fun onThreadMessageReceived(messageJson: String) {}
        fun onPinChat(messageJson: String) {}
        fun onUnpinChat(messageJson: String) {}
    }

    /** Connects as the given workspace user; an open connection for the same user is kept unless forceReconnect. */
    @Synchronized
    fun initSocketConnection(accessToken: String, enUserId: String, userId: String, userChannel: String,
                             source: String, forceReconnect: Boolean, pushToken: String?) {
        val current = socket
        // Example: calling for user A twice only reconnects A's socket if it dropped, while a call
        // for B first tears down A's socket.
        if (current != null && !forceReconnect && connectedEnUserId == enUserId) {
            if (!current.connected()) current.connect()
            return
        }
        disconnectSocket()
        val options = IO.Options()
        // forceNew makes IO.socket create a fresh manager instead of reusing one cached for the
        // URL, so the new query is really sent.
        options.forceNew = true
        // Null entries such as a missing push_token are dropped, then each value is UTF-8
        // URL-encoded; a token "a b" becomes access_token=a+b.
        options.query = mapOf("en_user_id" to enUserId, "user_id" to userId, "user_channel" to userChannel,
            "access_token" to accessToken, "push_token" to pushToken)
            .filterValues { it != null }.map { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.joinToString("&")
        val s = IO.socket(CommonData.getSocketUrl(), options)
        s.on(Socket.EVENT_CONNECT) { dispatch { it.onConnect() } }
        s.on(Socket.EVENT_DISCONNECT) { dispatch { it.onDisconnect() } }
        // Passes the socket itself along with the error arguments as text, for example [x] for one
        // argument x.
        s.on(Socket.EVENT_CONNECT_ERROR) { args -> dispatch { it.onConnectError(s, args.contentToString()) } }
        s.on("subscribed") { dispatch { it.onChannelSubscribed() } }
        // Maps each server event name to the callback it triggers; sendMessage and the other
        // senders below emit the same names.
        mapOf<String, (SocketClientCallback, String) -> Unit>(
            "message" to { l, m -> l.onMessageReceived(m) },
            "message_sent" to { l, m -> l.onMessageSent(m) },
            "thread_message" to { l, m -> l.onThreadMessageReceived(m) },
            "thread_message_sent" to { l, m -> l.onThreadMessageSent(m) },
            "typing_start" to { l, m -> l.onTypingStarted(m) },
            "typing_stop" to { l, m -> l.onTypingStopped(m) },
            "reaction" to { l, m -> l.onReactionReceived(m) },
            "poll_vote" to { l, m -> l.onPollVoteReceived(m) },
            "read_all" to { l, m -> l.onReadAll(m) },
            "video_conference" to { l, m -> l.onCalling(m) },
            "presence" to { l, m -> l.onPresent(m) },
            "pin_chat" to { l, m -> l.onPinChat(m) },
            "unpin_chat" to { l, m -> l.onUnpinChat(m) },
            "error" to { l, m -> l.onErrorRecieved(m) },
            "audio_call" to { l, m -> l.onAudioCallReceived(m) },
            "video_call" to { l, m -> l.onVideoCallReceived(m) }
        ).forEach { (event, handler) ->
            s.on(event, Emitter.Listener { args ->
                val payload = args.firstOrNull()?.toString() ?: "{}"
                // Only the first argument goes on, as its toString() text; an event with no
                // arguments yields "{}".
                dispatch { handler(it, payload) }
            })
        }
        // connect() comes last, after every handler is bound, so no early event goes unhandled.
        socket = s
        connectedEnUserId = enUserId
        s.connect()
    }

    @Synchronized
    fun disconnectSocket() {
        // off() with no arguments drops every handler, so events from the closing socket reach no
        // listener.
        socket?.off()
        socket?.disconnect()
        socket = null
        connectedEnUserId = null
    }

    /**
     * Replaces rather than adds; if the same callback is also passed to addSocketListener,
     * dispatch calls it twice.
     */
    fun setSocketListeners(callback: SocketClientCallback) {
        mainListener = callback
    }

    fun addSocketListener(callback: SocketClientCallback) {
        // addIfAbsent keeps a callback from being added twice to this list.
        listeners.addIfAbsent(callback)
    }

    fun removeSocketListener(callback: SocketClientCallback) {
        listeners.remove(callback)
    }

    /** A chat message, or a conference signal when it carries "video_call_type". */
    fun sendMessage(json: JSONObject) = emit(if (json.has("video_call_type")) "video_conference" else "message", json)

    fun sendThreadMessage(json: JSONObject) = emit("thread_message", json)

    fun startTyping(json: JSONObject) = emit("typing_start", json)

    fun stopTyping(json: JSONObject) = emit("typing_stop", json)

    fun sendReaction(json: JSONObject) = emit("reaction", json)

    fun sendReadAll(json: JSONObject) = emit("read_all", json)

    // While reconnecting, socket.io buffers the emit and sends it once connected
    private fun emit(event: String, json: JSONObject) {
        socket?.emit(event, json)
    }

    /**
     * Each callback runs inside its own runCatching, so one that throws does not stop the rest.
     */
    private fun dispatch(call: (SocketClientCallback) -> Unit) {
        (listOfNotNull(mainListener) + listeners).forEach { runCatching { call(it) }.onFailure { e -> e.printStackTrace() } }
    }
}
