/*
 * Looks up a coin's display decimals in the saved symbol list from PublicInfoDataService.
 */
package com.selvolio.chainup.manager

import com.selvolio.chainup.data.service.PublicInfoDataService

object SymbolSplitter {
    /** Decimals of a coin: the volume precision of a symbol it is the base of, else the price precision of one it is the quote of, else 8. */
    @JvmStatic
    fun getPrecision(coin: String): Int {
        val symbols = PublicInfoDataService.getInstance().getSymbols() ?: return 8
        // Every symbol is checked as base first, then as quote. A coin that is the base of one
        // symbol and the quote of another gets the volume precision. Names match ignoring case,
        // and a match without the field gives 8.
        for (key in arrayOf("base" to "volume", "quote" to "price")) {
            for (i in 0 until symbols.length()) {
                val s = symbols.optJSONObject(i) ?: continue
                if (s.optString(key.first).equals(coin, true)) return s.optInt(key.second, 8)
            }
        }
        return 8
    }
}
