package com.selvolio.chainup.new_market

import com.selvolio.chainup.data.service.PublicInfoDataService
import org.json.JSONArray
import org.json.JSONObject

object MarketHelper {
    /** Symbols ("btcusdt"), their display form ("BTC/USDT") and their configs from the public info. */
    object CoinPairHelper {
        /** The symbol key: lower case without separators, e.g. "BTC/USDT" gives "btcusdt". */
        @JvmStatic
        fun formatKey(symbol: String): String = symbol.replace(Regex("[/_-]"), "").toLowerCase()

        /** "BASE/QUOTE" for a symbol the exchange lists, else the symbol in upper case. */
        @JvmStatic
        fun formatDisplay(symbol: String): String {
            val config = getSymbolObj(symbol) ?: return symbol.toUpperCase()
            return config.optString("base") + "/" + config.optString("quote")
        }

        /** A copy of the symbol's config and ticker, or null when the exchange does not list it. */
        @JvmStatic
        fun getSymbolObj(symbol: String): JSONObject? {
            val symbols = PublicInfoDataService.getInstance().getSymbols()
            for (i in 0 until symbols.length()) {
                val config = symbols.optJSONObject(i)
                if (config.optString("symbol") == formatKey(symbol)) return JSONObject(config.toString())
            }
            return null
        }

        /** The listed symbols among the array's entries (symbols or objects with "symbol"), their own fields kept. */
        @JvmStatic
        fun getSymbolList(array: JSONArray): ArrayList<JSONObject> {
            val list = ArrayList<JSONObject>()
            for (i in 0 until array.length()) {
                val entry = array.optJSONObject(i)
                val config = getSymbolObj(entry?.optString("symbol") ?: array.optString(i)) ?: continue
                entry?.keys()?.forEach { config.put(it, entry.get(it)) }
                list.add(config)
            }
            return list
        }

        /** What the pair column sorts by: the display name. */
        @JvmStatic
        fun getCoinSortKey(config: JSONObject): String = formatDisplay(config.optString("symbol"))
    }
}
