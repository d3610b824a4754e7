package com.selvolio.chainup.manager

import com.selvolio.chainup.new_market.MarketHelper

object SymbolSplitter {
    /** Decimals of a coin: the volume precision of a pair it is the base of, else the price precision of a pair it quotes, else 8. */
    fun getCoinPrecision(coin: String): Int {
        val symbols = MarketHelper.getSymbolList()
        symbols.firstOrNull { it.optString("base").equals(coin, true) }?.let { return it.optInt("volume", 8) }
        symbols.firstOrNull { it.optString("quote").equals(coin, true) }?.let { return it.optInt("price", 8) }
        return 8
    }
}
