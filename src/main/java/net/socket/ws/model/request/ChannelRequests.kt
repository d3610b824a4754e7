/*
 * Builds market websocket messages as JSON strings paired with their channel names. For symbol
 * btcusdt, subscribe gives channel market_btcusdt_trade_ticker and JSON with event "sub" and
 * params holding that channel and an empty cb_id.
 */
package net.socket.ws.model.request

import org.json.JSONObject

/** A request for the market websocket and the channel its answers come on. */
class ChannelRequest(val channel: String, val json: String)

/** The market websocket's requests: {"event": "req"|"sub"|"unsub", "params": {"channel", "cb_id"}}. */
object ChannelRequests {
    private fun request(event: String, channel: String) =
        ChannelRequest(channel, JSONObject().put("event", event).put("params", JSONObject().put("channel", channel).put("cb_id", "")).toString())

    private fun trades(symbol: String) = "market_${symbol}_trade_ticker"

    /** The latest trades of a market, once. */
    fun snapshot(symbol: String) = request("req", trades(symbol))

    /** Each new trade of a market. */
    fun subscribe(symbol: String) = request("sub", trades(symbol))

    /**
     * isTicker picks the channel to leave: the ticker channel that ticker() joins or the trade
     * channel that subscribe() joins.
     */
    fun unsubscribe(symbol: String, isTicker: Boolean) = request("unsub", if (isTicker) "market_${symbol}_ticker" else trades(symbol))

    /** A market's ticker ({channel, tick: {close, ...}}) at each change. */
    fun ticker(symbol: String) = request("sub", "market_${symbol}_ticker")
}
