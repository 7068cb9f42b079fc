package com.belrolin.mvp.socket

import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one socket.io connection of the signed-in workspace. Callbacks arrive on the socket's own
 * thread. setSocketListeners replaces the home screen's listener; other screens add their own
 * with addSocketListener and remove it when they close.
 */
object SocketConnection {
    private const val TAG = "SocketConnection"

    private var socket: Socket? = null
    private var connectedEnUserId: String? = null
    private var mainListener: SocketClientCallback? = null
    private val listeners = CopyOnWriteArrayList<SocketClientCallback>()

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
        if (current != null && !forceReconnect && connectedEnUserId == enUserId) {
            if (!current.connected()) current.connect()
            return
        }
        disconnectSocket()
        Log.e(TAG, "connect ($source) as $enUserId")
        val options = IO.Options()
        options.forceNew = true
        options.reconnection = true
        options.query = query(
            "en_user_id" to enUserId,
            "user_id" to userId,
            "user_channel" to userChannel,
            "access_token" to accessToken,
            "push_token" to pushToken
        )
        val newSocket = IO.socket(CommonData.getSocketUrl(), options)
        registerEvents(newSocket)
        socket = newSocket
        connectedEnUserId = enUserId
        newSocket.connect()
    }

    @Synchronized
    fun disconnectSocket() {
        socket?.let {
            it.off()
            it.disconnect()
        }
        socket = null
        connectedEnUserId = null
    }

    fun isConnected(): Boolean = socket?.connected() == true

    fun setSocketListeners(callback: SocketClientCallback) {
        mainListener = callback
    }

    fun addSocketListener(callback: SocketClientCallback) {
        if (!listeners.contains(callback)) listeners.add(callback)
    }

    fun removeSocketListener(callback: SocketClientCallback) {
        listeners.remove(callback)
    }

    /** A chat message, or a conference signal when it carries "video_call_type". */
    fun sendMessage(json: JSONObject) {
        emit(if (json.has("video_call_type")) "video_conference" else "message", json)
    }

    fun sendThreadMessage(json: JSONObject) = emit("thread_message", json)

    fun startTyping(json: JSONObject) = emit("typing_start", json)

    fun stopTyping(json: JSONObject) = emit("typing_stop", json)

    fun sendReaction(json: JSONObject) = emit("reaction", json)

    fun sendReadAll(json: JSONObject) = emit("read_all", json)

    private fun emit(event: String, json: JSONObject) {
        val current = socket
        if (current == null) {
            Log.e(TAG, "not connected, $event dropped")
            return
        }
        // While reconnecting, socket.io buffers the emit and sends it once connected
        current.emit(event, json)
    }

    private fun query(vararg pairs: Pair<String, String?>): String =
        pairs.filter { it.second != null }
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }

    private fun registerEvents(s: Socket) {
        s.on(Socket.EVENT_CONNECT) { dispatch { it.onConnect() } }
        s.on(Socket.EVENT_DISCONNECT) { dispatch { it.onDisconnect() } }
        s.on(Socket.EVENT_CONNECT_ERROR) { args ->
            Log.e(TAG, "connect error " + args.contentToString())
            dispatch { it.onConnectError(s, args.contentToString()) }
        }
        s.on("message", json { l, m -> l.onMessageReceived(m) })
        s.on("message_sent", json { l, m -> l.onMessageSent(m) })
        s.on("thread_message", json { l, m -> l.onThreadMessageReceived(m) })
        s.on("thread_message_sent", json { l, m -> l.onThreadMessageSent(m) })
        s.on("typing_start", json { l, m -> l.onTypingStarted(m) })
        s.on("typing_stop", json { l, m -> l.onTypingStopped(m) })
        s.on("reaction", json { l, m -> l.onReactionReceived(m) })
        s.on("poll_vote", json { l, m -> l.onPollVoteReceived(m) })
        s.on("read_all", json { l, m -> l.onReadAll(m) })
        s.on("video_conference", json { l, m -> l.onCalling(m) })
        s.on("presence", json { l, m -> l.onPresent(m) })
        s.on("pin_chat", json { l, m -> l.onPinChat(m) })
        s.on("unpin_chat", json { l, m -> l.onUnpinChat(m) })
        s.on("error", json { l, m -> l.onErrorRecieved(m) })
        s.on("subscribed") { dispatch { it.onChannelSubscribed() } }
        s.on("audio_call", json { l, m -> l.onAudioCallReceived(m) })
        s.on("video_call", json { l, m -> l.onVideoCallReceived(m) })
    }

    private fun json(handler: (SocketClientCallback, String) -> Unit) = Emitter.Listener { args ->
        val payload = if (args.isNotEmpty() && args[0] != null) args[0].toString() else "{}"
        dispatch { handler(it, payload) }
    }

    private fun dispatch(call: (SocketClientCallback) -> Unit) {
        val targets = ArrayList<SocketClientCallback>()
        mainListener?.let { targets.add(it) }
        targets.addAll(listeners)
        for (listener in targets) {
            try {
                call(listener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
