package com.selvolio.chainup.new_market

import com.selvolio.chainup.data.service.PublicInfoDataService
import org.json.JSONObject

/** The exchange's symbols and their configs, from the public info. */
object MarketHelper {

    /** Every symbol's config. */
    fun getSymbolList(): List<JSONObject> {
        val symbols = PublicInfoDataService.getInstance().getSymbols() ?: return emptyList()
        return (0 until symbols.length()).map { symbols.optJSONObject(it) }
    }

    /** The config of a symbol ("btcusdt"), or null when the exchange does not list it. */
    fun getSymbolConfig(symbol: String?): JSONObject? = getSymbolList().firstOrNull { it.optString("symbol") == symbol }

    /** The pair's name, "BASE/QUOTE". */
    fun getMarketName(config: JSONObject?): String? = config?.optString("name")

    /** The pair's name as shown to the user. */
    fun getMarketShowName(config: JSONObject?): String? = config?.optString("showName")

    object CoinPairHelper {
        /** The base and quote coins as shown: the listed pair's names when the exchange lists it, else as given. */
        fun getPair(base: String, quote: String): Pair<String, String> {
            val config = getSymbolConfig((base + quote).lowercase()) ?: return Pair(base, quote)
            return Pair(config.optString("base", base), config.optString("quote", quote))
        }
    }
}
