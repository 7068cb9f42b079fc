package com.belrolin.mvp

import com.belrolin.mvp.socket.SocketConnection
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the server's side of the socket in tests: hands events to the app's listeners and records what the app emits. */
object TestSocket {
    val sent = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    private fun field(name: String) =
        SocketConnection::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Suppress("UNCHECKED_CAST")
    fun receive(event: (SocketConnection.SocketClientCallback) -> Unit) {
        val main = field("mainListener").get(null) as SocketConnection.SocketClientCallback?
        (listOfNotNull(main) + field("listeners").get(null) as List<SocketConnection.SocketClientCallback>).forEach(event)
    }

    /** Replaces the connection of the signed-in workspace user with one that records each emit. */
    fun record(enUserId: String) {
        sent.clear()
        val options = IO.Options()
        field("socket").set(null, object : Socket(Manager(URI("http://127.0.0.1:9"), options), "/", options) {
            override fun emit(event: String, vararg args: Any?): Emitter {
                sent.add(event to args[0] as JSONObject)
                return this
            }

            override fun connected() = true
            override fun connect() = this
            override fun disconnect() = this
        })
        field("connectedEnUserId").set(null, enUserId)
    }

    fun sent(event: String) = sent.filter { it.first == event }.map { it.second }
}
