package com.selvolio.chainup.manager

import com.selvolio.chainup.data.service.PublicInfoDataService

object SymbolSplitter {
    /** Decimals shown for a coin: its showPrecision in the public info's coin list, else 8. */
    @JvmStatic
    fun getPrecision(coin: String): Int =
        PublicInfoDataService.getInstance().publicInfo.optJSONObject("coinList")?.optJSONObject(coin)?.optInt("showPrecision", 8) ?: 8
}
