package net.socket.ws.client

import android.os.Handler
import android.os.Looper
import com.selvolio.chainup.net.ApiConfig
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The market websocket (ApiConfig.getWsUrl() + "spot"): one connection, opened on first use; messages
 * sent before it is open wait for it. Every message received goes to the listeners on the main thread.
 */
class SocketClient private constructor() {
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()
    private val pending = ArrayList<String>()
    private val main = Handler(Looper.getMainLooper())
    private var client: WebSocketClient? = null

    fun addListener(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (String) -> Unit) {
        listeners.remove(listener)
    }

    @Synchronized
    fun sendMessage(message: String) {
        val c = client
        if (c != null && c.isOpen) {
            c.send(message)
            return
        }
        pending.add(message)
        if (c == null || c.isClosed || c.isClosing) connect()
    }

    @Synchronized
    private fun flush(c: WebSocketClient) {
        for (m in pending) c.send(m)
        pending.clear()
    }

    private fun connect() {
        val c = object : WebSocketClient(URI(ApiConfig.getWsUrl() + "spot")) {
            override fun onOpen(handshakedata: ServerHandshake?) = flush(this)

            override fun onMessage(message: String) {
                main.post { for (l in listeners) l(message) }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {}

            override fun onError(ex: Exception?) {}
        }
        client = c
        c.connect()
    }

    companion object {
        val instance = SocketClient()
    }
}
