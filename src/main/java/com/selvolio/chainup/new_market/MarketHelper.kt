/*
 * Looks up the exchange's symbols in PublicInfoDataService's symbol array and turns them into
 * names and keys. getSymbolConfig matches a key exactly. CoinPairHelper first normalises input
 * with formatKey, then works on copies of the configs so callers can add fields freely.
 */
package com.selvolio.chainup.new_market

import com.selvolio.chainup.data.service.PublicInfoDataService
import org.json.JSONArray
import org.json.JSONObject

/** The exchange's symbols and their configs, from the public info. */
object MarketHelper {

    /** Every symbol's config. */
    fun getSymbolList(): List<JSONObject> {
        // No public info yet gives an empty list, not an error.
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
            // The key is the two coins joined and lower-cased, so "BTC" and "USDT" become
            // "btcusdt".
            val config = getSymbolConfig((base + quote).lowercase()) ?: return Pair(base, quote)
            // A listed config missing base or quote falls back to the given coin.
            return Pair(config.optString("base", base), config.optString("quote", quote))
        }

        /** The symbol key: lower case without separators, e.g. "BTC/USDT" gives "btcusdt". */
        @JvmStatic
        fun formatKey(symbol: String): String = symbol.replace(Regex("[/_-]"), "").toLowerCase()

        /** "BASE/QUOTE" for a symbol the exchange lists, else the symbol in upper case. */
        @JvmStatic
        fun formatDisplay(symbol: String): String {
            // An unlisted symbol keeps its separators, so "abc_def" is shown as "ABC_DEF".
            val config = getSymbolObj(symbol) ?: return symbol.toUpperCase()
            return config.optString("base") + "/" + config.optString("quote")
        }

        /** A copy of the symbol's config and ticker, or null when the exchange does not list it. */
        @JvmStatic
        fun getSymbolObj(symbol: String): JSONObject? {
            val symbols = PublicInfoDataService.getInstance().getSymbols()
            for (i in 0 until symbols.length()) {
                val config = symbols.optJSONObject(i)
                // The config is copied through toString, so getSymbolList(array) can put fields
                // into it without changing the shared public info.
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
                // An object entry gives its "symbol" field, and a plain string entry is the symbol
                // itself. Unlisted symbols are skipped, so the result can be shorter than the
                // array.
                val config = getSymbolObj(entry?.optString("symbol") ?: array.optString(i)) ?: continue
                // The entry's own fields overwrite the config's fields of the same name, so ticker
                // values such as prices win over the config.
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
