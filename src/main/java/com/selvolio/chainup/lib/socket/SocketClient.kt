package com.selvolio.chainup.lib.socket

import com.selvolio.chainup.net.ApiConfig
import com.selvolio.chainup.util.LogUtil
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The spot market websocket (ApiConfig's websocket root + "spot"): messages sent before it is open
 * wait for it; every JSON message it gets goes to each listener, on the socket's thread.
 */
class SocketClient private constructor(uri: URI) : WebSocketClient(uri) {

    interface SocketListener {
        fun onSocketMessage(json: JSONObject)
    }

    private val waiting = ConcurrentLinkedQueue<String>()

    fun addListener(listener: SocketListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: SocketListener) {
        listeners.remove(listener)
    }

    fun sendMessage(message: String) {
        if (isOpen) send(message) else waiting.add(message)
    }

    override fun onOpen(handshake: ServerHandshake?) {
        while (true) send(waiting.poll() ?: break)
    }

    override fun onMessage(message: String) {
        val json = try {
            JSONObject(message)
        } catch (e: Exception) {
            return
        }
        for (listener in listeners) listener.onSocketMessage(json)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LogUtil.d("SocketClient", "closed: $code $reason")
    }

    override fun onError(ex: Exception?) {
        LogUtil.e("SocketClient", ex.toString())
    }

    companion object {
        private val listeners = CopyOnWriteArrayList<SocketListener>()
        private var instance: SocketClient? = null

        /** The open (or opening) socket; a closed one is replaced by a new connection. */
        @JvmStatic
        @Synchronized
        fun getInstance(): SocketClient? {
            val current = instance
            if (current == null || current.isClosed || current.isClosing) {
                instance = SocketClient(URI(ApiConfig.getWsUrl() + "spot")).also { it.connect() }
            }
            return instance
        }
    }
}
