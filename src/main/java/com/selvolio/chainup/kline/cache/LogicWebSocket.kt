/*
 * Keeps one WebSocket connection to the swap socket endpoint. It replays stored topic
 * subscriptions, authenticates a logged-in user, and relays each non-empty message that is not a
 * pong to registered listeners. The singleton builds its client on construction. Then onOpen
 * resets the reconnect counter, tells listeners about a recovery, authenticates and re-sends every
 * stored subscribe, and starts a ping loop in which each pong schedules the next ping ten seconds
 * later. Close and error stop the ping loop and go through scheduleReconnect, whose delay grows
 * one second per attempt. The subscriptions, listeners, reconnectAttempts and the main-looper
 * handler are shared between socket callbacks and public calls.
 */
package com.selvolio.chainup.kline.cache

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.selvolio.chainup.contract.api.ContractApi
import com.selvolio.chainup.common.AesEncryptor
import com.selvolio.chainup.common.DeviceInfo
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.util.LogUtil
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URI

class LogicWebSocket private constructor() {
    private var socketClient: WebSocketClient? = null
    /**
     * Counts reconnects scheduled since the last successful open; a value above zero when onOpen
     * runs means the connection is recovering, and onOpen sets it back to zero.
     */
    private var reconnectAttempts = 0
    private val TAG = "LogicWebSocket"
    /**
     * Ping, authentication retry and reconnect runnables are all queued on this main-looper
     * handler, which lets disconnect cancel every one of them with a single
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Topics replayed on every open; addSubscription keeps them free of duplicates.
     */
    private val subscriptions = mutableListOf<String>()

    private val headers = HashMap<String, String>()

    companion object {
        private var instance: LogicWebSocket? = null

        // Builds the instance lazily without synchronization; after destroy clears it, the next
        // call creates a fresh instance and a fresh connection.
        fun getInstance(): LogicWebSocket? {
            if (instance == null) {
                instance = LogicWebSocket()
            }
            return instance
        }
    }

    /**
     * One shared runnable object, so removeCallbacks(pingRunnable) in onClose and onError can
     * cancel a pending ping.
     */
    private val pingRunnable = object : Runnable {
        override fun run() {
            sendPing()
        }
    }

    //使用状态广播通知
    private val listeners = mutableListOf<Listener?>()

    /**
     * Goes through send, so the ping is dropped silently when the socket is not open.
     */
    private fun sendPing() {
        val json = JSONObject()
        json.put("action", "ping")
        send(json.toString())
    }

    init {
        // The headers must be filled before initSocket, because the client constructor receives
        // this map for the handshake.
        headers["${ContractApi.headerPrefix}-Ver"] = DeviceInfo.getVersionName(ContractManager.context)
        headers["${ContractApi.headerPrefix}-Dev"] = "Android"

        initSocket()
    }

    private fun initSocket() {
        // Each call creates a new client; connect() returns at once and the callbacks below run on
        // the client's own thread, not the main thread.
        socketClient = object : WebSocketClient(URI.create(ContractApi.BASE_SWAP_WS_URL), headers) {
            override fun onOpen(handshakedata: ServerHandshake) {
                Log.d(TAG, "Connected success:${ContractApi.BASE_SWAP_WS_URL}")
                if (reconnectAttempts > 0) {
                    //从断线中恢复,可以监听到
                    notifyReconnected()
                }


                reconnectAttempts = 0

                //发送账号信息进行认证
                val userDataService = UserDataService.getInstance()
                if (userDataService.isLogin()) {
                    authenticate() //授权
                }

                //进行一次订阅动作
                for (i in subscriptions.indices) {
                    // Every stored topic is sent again, so a new connection carries the same
                    // subscriptions as the one before, including UserProperty once authentication
                    // has succeeded.
                    sendAction("subscribe", subscriptions[i])
                }
                //启动心跳
                handler.postDelayed(pingRunnable, 10000L)
            }

            override fun onMessage(message: String) {
                if (!TextUtils.isEmpty(message)) {
                    // Any message containing the substring pong counts as a heartbeat reply: it
                    // only queues the next ping and is never forwarded, so the loop keeps going
                    // only while replies arrive.
                    if (message.contains("pong")) {
                        handler.postDelayed(pingRunnable, 10000L)
                    } else {
                        //转播消息
                        notifyMessage(message)
                        //认证是否成功，不成功就一直认证
                        handleAuthenticate(message)
                    }
                }
            }

            override fun onClose(code: Int, reason: String, remote: Boolean) {
                Log.d(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason))
                handler.removeCallbacks(pingRunnable)
                // socketClient stays non-null here, so the scheduled reconnect takes the
                // existing-client branch. A client that disconnect() already let go of (on
                // purpose, or in onError, which schedules its own reconnect) schedules none.
                if (socketClient === this) scheduleReconnect()
            }

            override fun onError(ex: Exception) {
                Log.e(TAG, "Error!", ex)
                handler.removeCallbacks(pingRunnable)
                // disconnect nulls socketClient, so the reconnect scheduled next takes the
                // initSocket branch and builds a new client.
                disconnect()
                scheduleReconnect()
            }
        }
        Log.d(TAG, "initSocket!")
        socketClient?.connect()
    }

    /**
     * Removes the first element equal to param; nothing changes when it is absent.
     */
    private fun removeSubscription(param: String) {
        var needRemove = false
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], param)) {
                needRemove = true
                break
            }
        }
        if (needRemove) {
            subscriptions.remove(param)
        }
    }

    private fun addSubscription(param: String) {
        var needAdd = true
        // forEach returns Unit, so the also block runs after the whole scan and appends param only
        // if no equal entry was found.
        return subscriptions.forEach {
            if (TextUtils.equals(it, param)) {
                needAdd = false
            }
        }.also {
            if (needAdd) {
                subscriptions.add(param)
            }
        }
    }

    private fun isSubscribed(param: String): Boolean {
        var isSubscribed = false
        subscriptions.forEach {
            if (TextUtils.equals(it, param)) {
                isSubscribed = true
            }
        }
        return isSubscribed
    }

    /**
     * Runs on the socket thread that delivered the message, in the order the listeners were added.
     */
    private fun notifyMessage(message: String) {
        for (i in listeners.indices) {
            if (listeners[i] != null) {
                listeners[i]?.onMessage(message)
            }
        }
    }

    private fun notifyReconnected() {
        for (i in listeners.indices) {
            if (listeners[i] != null) {
                listeners[i]?.onReconnected()
            }
        }
    }

    interface Listener {
        fun onMessage(message: String)
        fun onReconnected()
    }

    /**
     * Only replies whose action is authenticate matter here. A failure retries after ten seconds
     * through the handler. A success subscribes to UserProperty with period 0, so the stored topic
     * is plain UserProperty. Text that is not JSON is ignored through the empty catch.
     */
    private fun handleAuthenticate(message: String) {
        try {
            val json = JSONObject(message)
            val action = json.optString("action")
            if (TextUtils.equals(action, "authenticate")) {
                val success = json.optBoolean("success")
                if (!success) {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            authenticate()
                        }

                    }, 10000L)
                } else {
                    //认证成功也监听UserProperty
                    updateSubscription("subscribe", "UserProperty", 0)
                }
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * Appends only when no equal listener is already present, so adding the same listener twice
     * leaves one entry; null is ignored.
     */
    fun addListener(listener: Listener?) {
        if (listener == null) {
            return
        }
        var index = 0
        while (index < listeners.size && listener != listeners[index]) {
            index++
        }
        if (index >= listeners.size) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Listener?) {
        if (listener == null) {
            return
        }
        for (i in listeners.indices) {
            if (listener == listeners[i]) {
                listeners.remove(listeners[i])
                return
            }
        }
    }

    /**
     * Builds for example {"action":"subscribe","args":["topic"]}; an empty message leaves out
     * args, and nothing is sent unless the socket is open.
     */
    private fun sendAction(type: String, message: String) {
        val json = JSONObject()
        try {
            json.put("action", type)
            if (!TextUtils.isEmpty(message)) {
                val args = JSONArray()
                args.put(message)
                json.put("args", args)
            }
            if (isConnected()) {
                LogUtil.d(TAG, "sendData LogicWebSocket :" + json)
                socketClient!!.send(json.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 认证格式
     */
    fun authenticate() {
        // Returns without sending when there is no client, it is closed, or no user is logged in.
        if (socketClient == null) {
            return
        }
        if (socketClient!!.isClosed()) {
            return
        }
        val userDataService = UserDataService.getInstance()
        if (!userDataService.isLogin()) {
            return
        }
        val key = userDataService.getToken()
        // Wall-clock milliseconds times 1000, so 1500 ms becomes 1500000; the same string is
        // signed and sent as the last argument.
        val milli = System.currentTimeMillis() * 1000
        val json = JSONObject()
        try {
            json.put("action", "authenticate")
            val sign = AesEncryptor.getInstance().encrypt(key, ContractApi.signSecret, milli.toString())
            // Keeps the first 128 characters of the signature; a shorter result makes substring
            // throw, the catch below logs it, and nothing is sent.
            val signServer = sign.substring(0, 128)
            val args = JSONArray()
            // The argument order is fixed: APP, Android, app version, truncated signature,
            // timestamp.
            args.put("APP")
            args.put("Android")
            args.put(DeviceInfo.getVersionName(ContractManager.context))
            args.put(signServer)
            args.put(milli.toString())
            json.put("args", args)
            if (isConnected()) {
                LogUtil.d(TAG, "认证:" + json.optString("action"))
                socketClient!!.send(json.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * data 格式
     * {"action":"OP"[,"args":["P"]]}
     */
    fun updateSubscription(type: String?, theme: String, period: Int) {
        // Topic is theme plus ":" plus period when period is positive: theme KLine with period 60
        // gives KLine:60, while period 0 or below keeps KLine.
        var topic = theme
        if (period > 0) {
            topic = theme + ":" + period
        }
        // Subscribe stores the topic before trying to send, so it is replayed on the next open
        // even when offline now. Unsubscribing a topic that is not stored returns without sending.
        // Any other type leaves the list alone but is still sent.
        if (TextUtils.equals(type, "subscribe")) {
            addSubscription(topic)
        } else if (TextUtils.equals(type, "unsubscribe")) {
            if (!isSubscribed(topic)) {
                return
            }
            removeSubscription(topic)
        }
        val json = JSONObject()
        try {
            json.put("action", type)
            // This checks theme, not topic, so an empty theme sends no args even when a period
            // suffix was added.
            if (!TextUtils.isEmpty(theme)) {
                val args = JSONArray()
                args.put(topic)
                json.put("args", args)
            }
            if (isConnected()) {
                LogUtil.d(TAG, "sendData LogicWebSocket :" + json)
                socketClient!!.send(json.toString())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a client when none exists and does nothing when it is already open; reconnectAttempts
     * is not reset here, only in onOpen.
     */
    public fun connect() {
        if (socketClient == null) {
            initSocket()
        } else {
            if (socketClient!!.isOpen()) {
                return
            }
            socketClient!!.connect()
        }
    }

    /**
     * Clears the singleton after disconnecting, so the next getInstance starts with no listeners
     * and no stored subscriptions.
     */
    fun destroy() {
        disconnect()
        instance = null
    }

    fun send(data: String) {
        try {
            if (socketClient != null) {
                if (isConnected()) {
                    LogUtil.d(TAG, "sendData LogicWebSocket :" + data)
                    socketClient!!.send(data)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun disconnect() {
        try {
            // A pending ping, authentication retry or reconnect goes too, so none revives it.
            handler.removeCallbacksAndMessages(null)
            if (socketClient != null) {
                socketClient?.close()
                socketClient = null
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "disconnect:" + e.message)
        }
    }

    /**
     * True only when a client exists and reports itself open.
     */
    fun isConnected(): Boolean {
        val hasClient = socketClient != null
        val isOpen = hasClient && socketClient!!.isOpen()
        return hasClient && isOpen
    }

    /**
     * With no network nothing is scheduled and the counter stays the same. The counter rises
     * before the delay is computed, so attempts wait 1, 2, 3, 4, 5 and 6 seconds. After that, with
     * the counter at 6, calls return unless force is true.
     */
    fun scheduleReconnect(force:Boolean = false) {
        //不可用的时候不需要重新连接
        if (!DeviceInfo.isNetworkAvailable(ContractManager.context)) {
            return
        }
        //尝试超过5次就断了,除非调用进行连接才重新开始连接
        if (reconnectAttempts > 5&&!force) {
            return
        }
        val delay = 1000L * ++reconnectAttempts
        handler.postDelayed(object : Runnable {
            override fun run() {
                // A null client, as left by disconnect or onError, gets a new one; an open client
                // is left alone; otherwise reconnect runs through doAsync so it happens off the
                // main thread.
                if (socketClient == null) {
                    initSocket()
                    LogUtil.d(TAG, "initSocket" + reconnectAttempts)
                } else {
                    if (socketClient != null && socketClient!!.isOpen()) {
                        return
                    }
                    this@LogicWebSocket.doAsync(null, {
                        socketClient?.reconnect()
                        LogUtil.d(TAG, "reconnect:" + reconnectAttempts)
                    })
                }
            }
        }, delay)
    }
}
