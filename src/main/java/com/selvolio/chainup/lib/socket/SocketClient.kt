/*
 * One shared client owns the connection, a queue of outgoing messages and the listener list.
 * sendMessage either sends at once, or queues the message and opens a connection. onOpen, on the
 * socket's own thread, flushes the queue, and incoming text is parsed and posted to the main
 * thread for listeners. The queue and the client field are guarded by this object's monitor, since
 * callers and socket callbacks run on different threads.
 */
package com.selvolio.chainup.lib.socket

import android.os.Handler
import android.os.Looper
import com.selvolio.chainup.net.ApiConfig
import com.selvolio.chainup.util.LogUtil
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The spot market websocket (ApiConfig's websocket root + "spot"): connects on the first message
 * (again after the connection is lost or the setting changes), keeps messages sent before it is open, and hands every JSON message to the listeners on the main thread.
 */
class SocketClient private constructor() {

    interface SocketListener {
        fun onSocketMessage(json: JSONObject)
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while a message is being
     * dispatched.
     */
    private val listeners = CopyOnWriteArrayList<SocketListener>()
    private val pending = ArrayList<String>()
    private var client: WebSocketClient? = null
    private val main = Handler(Looper.getMainLooper())

    fun addListener(listener: SocketListener) {
        // A listener already present is not added twice, so it gets each message once.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: SocketListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun sendMessage(message: String) {
        var c = client
        // If ApiConfig now points elsewhere, the old socket is closed and a new one is opened to
        // the new address.
        if (c != null && c.uri != url()) {
            c.close()
            c = null
        }
        if (c != null && c.isOpen) {
            c.send(message)
            return
        }
        pending.add(message)
        // While a connection is still opening, the message only waits in the queue; onOpen sends
        // it.
        if (c == null || c.isClosed || c.isClosing) connect()
    }

    private fun url() = URI(ApiConfig.getWsUrl() + "spot")

    private fun connect() {
        // Inside apply, connect() is the new WebSocketClient's own call, which starts its thread;
        // it does not call this method again.
        client = object : WebSocketClient(url()) {
            override fun onOpen(handshake: ServerHandshake?) {
                synchronized(this@SocketClient) {
                    pending.forEach { send(it) }
                    pending.clear()
                }
            }

            override fun onMessage(message: String) {
                val json = try {
                    JSONObject(message)
                } catch (e: Exception) {
                    // Text that is not a JSON object is dropped.
                    return
                }
                main.post { listeners.forEach { it.onSocketMessage(json) } }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                // Only the current client is cleared, so a replaced socket that closes late can't
                // drop the newer one.
                synchronized(this@SocketClient) { if (client === this) client = null }
            }

            override fun onError(ex: Exception?) {
                LogUtil.e("SocketClient", ex.toString())
            }
        }.apply { connect() }
    }

    companion object {
        /**
         * Named shared for Java, so the property getter doesn't clash with getInstance() on the
         * JVM.
         */
        @get:JvmName("shared")
        val instance = SocketClient()

        @JvmStatic
        fun getInstance(): SocketClient? = instance
    }
}
