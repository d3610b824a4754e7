/*
 * subscribe registers the listener and sends one "sub" message per row. updateItem maps a pushed
 * ticker back to its row by the symbol taken from the channel, writes into that row and returns
 * its index.
 */
package com.selvolio.chainup.ui.socket

import com.selvolio.chainup.lib.socket.SocketClient
import org.json.JSONObject

/** Follows the tickers of listed pairs on the spot websocket and writes pushed tickers into the list's rows. */
object TickerSocketHelper {

    /** Subscribes each row's "market_<symbol>_ticker" channel; pushes go to the listener. */
    fun subscribe(list: List<JSONObject>, listener: SocketClient.SocketListener) {
        // With no client instance, nothing is subscribed and the listener is not added.
        val client = SocketClient.getInstance() ?: return
        client.addListener(listener)
        for (row in list) {
            val params = JSONObject().put("channel", "market_" + row.optString("symbol") + "_ticker").put("cb_id", row.optString("symbol"))
            client.sendMessage(JSONObject().put("event", "sub").put("params", params).toString())
        }
    }

    /** Puts a ticker push's close and rose into its pair's row; the row's index, or -1 for another message or pair. */
    fun updateItem(list: List<JSONObject>, json: JSONObject): Int {
        val channel = json.optString("channel")
        val tick = json.optJSONObject("tick")
        // A message is ignored unless its channel has the market_..._ticker form and it carries a
        // tick object.
        if (!channel.startsWith("market_") || !channel.endsWith("_ticker") || tick == null) return -1
        val symbol = channel.removePrefix("market_").removeSuffix("_ticker")
        val index = list.indexOfFirst { it.optString("symbol") == symbol }
        // close and rose are copied as pushed. A missing field passes null, and JSONObject.put
        // then removes the key, so the row reads its defaults afterwards.
        if (index >= 0) list[index].put("close", tick.opt("close")).put("rose", tick.opt("rose"))
        return index
    }
}
