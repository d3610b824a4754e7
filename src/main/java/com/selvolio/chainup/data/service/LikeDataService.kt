/*
 * Keeps the favourite symbols as one JSON array string in the "likes" preferences, read and
 * rewritten in full on every change. getLikeMarketList maps each saved symbol through MarketHelper
 * and skips any for which getSymbolObj returns null. removeSymbol returns that list after saving.
 */
package com.selvolio.chainup.data.service

import android.content.Context
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.new_market.MarketHelper
import org.json.JSONArray
import org.json.JSONObject

/** The favourite pairs kept on the device (used when they are not kept on the server), in the order added. */
class LikeDataService private constructor() {

    private fun prefs() = ChainUpApp.appContext.getSharedPreferences("likes", Context.MODE_PRIVATE)

    /** The symbols, e.g. ["btcusdt"]. */
    fun getLikeSymbols(): JSONArray = JSONArray(prefs().getString("symbols", "[]"))

    private fun save(symbols: JSONArray) = prefs().edit().putString("symbols", symbols.toString()).apply()

    /** Adds the symbol at the end unless it is there already. */
    fun saveSymbol(symbol: String) {
        val symbols = getLikeSymbols()
        // A linear scan keeps each symbol once, so saving "btcusdt" twice leaves one entry.
        for (i in 0 until symbols.length()) if (symbols.optString(i) == symbol) return
        save(symbols.put(symbol))
    }

    /**
     * Saves an empty array rather than removing the key, so getLikeSymbols then reads [].
     */
    fun clearLikes() = save(JSONArray())

    /** The favourites' symbol configs with their tickers; pairs the exchange no longer lists are left out. */
    fun getLikeMarketList(withHidden: Boolean, lever: Boolean): ArrayList<JSONObject> {
        val symbols = getLikeSymbols()
        val list = ArrayList<JSONObject>()
        for (i in 0 until symbols.length()) MarketHelper.CoinPairHelper.getSymbolObj(symbols.optString(i))?.let { list.add(it) }
        return list
    }

    /** Removes the symbol and returns the remaining favourites. */
    fun removeSymbol(symbol: String): ArrayList<JSONObject> {
        val symbols = getLikeSymbols()
        val kept = JSONArray()
        // Copies every other entry into a new array, so all copies of the symbol go and the rest
        // keep their order.
        for (i in 0 until symbols.length()) if (symbols.optString(i) != symbol) kept.put(symbols.optString(i))
        save(kept)
        return getLikeMarketList(false, false)
    }

    companion object {
        /**
         * Created eagerly with the class and shared by every caller.
         */
        private val instance = LikeDataService()

        @JvmStatic
        fun getInstance() = instance
    }
}
