/*
 * Builds the spot socket channel names and serialises subscribe, unsubscribe and history requests
 * as JSON with Gson.
 */
package com.selvolio.chainup.util

import com.google.gson.Gson
import com.selvolio.chainup.bean.kline.WsLink
import com.selvolio.chainup.bean.kline.WsLinkBean

/**
 * The spot socket's channels (market_<symbol>_ticker, market_<symbol>_kline_<interval>) and the
 * messages that subscribe to them ("sub"/"unsub") or ask for their history ("req").
 */
object KeyUtils {
    /**
     * Passes symbol first and channel second to WsLink.Params; the JSON field names come from
     * WsLink.
     */
    private fun message(event: String, channel: String, symbol: String): String =
        Gson().toJson(WsLink(event, WsLink.Params(symbol, channel)))

    /**
     * isSub does not change the result, so sub and unsub use the same channel.
     */
    fun getTickerChannel(symbol: String, isSub: Boolean = true): String = "market_${symbol}_ticker"

    /** Subscribes to (or, with sub false, leaves) the symbol's ticker. */
    fun getTickerMessage(symbol: String, sub: Boolean = true): String =
        message(if (sub) "sub" else "unsub", getTickerChannel(symbol, sub), symbol)

    /**
     * A null interval is written as "null" by the string template, giving e.g.
     * market_btcusdt_kline_null. The second field of the WsLinkBean is left empty.
     */
    fun getKLineChannel(symbol: String, interval: String?): WsLinkBean =
        WsLinkBean("market_${symbol}_kline_$interval", "")

    /**
     * History uses the same channel as live candles; only the event differs, req rather than sub.
     */
    fun getKLineHistoryChannel(symbol: String, interval: String?): WsLinkBean = getKLineChannel(symbol, interval)

    /** Asks for the symbol's candles of the interval. */
    fun getKLineMessage(symbol: String, interval: String?): WsLinkBean {
        val channel = getKLineChannel(symbol, interval).channel
        // Returns the channel together with the req message text.
        return WsLinkBean(channel, message("req", channel, symbol))
    }

    /** Subscribes to the symbol's new candles of the interval. */
    fun buildKlineRequest(symbol: String, interval: String?): WsLinkBean {
        val channel = getKLineChannel(symbol, interval).channel
        // Same channel as getKLineMessage, but with the sub event.
        return WsLinkBean(channel, message("sub", channel, symbol))
    }
}
