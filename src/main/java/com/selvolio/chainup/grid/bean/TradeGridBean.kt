/*
 * orders starts as an empty list, so a page without grids yields an empty list, not null.
 */
package com.selvolio.chainup.grid.bean

import java.io.Serializable

/** One page of the user's grids (/grid/orderList). */
class TradeGridBean {
    var orders: ArrayList<OrderBean> = arrayListOf()

    /** A grid: its pair, range, investment and results so far; runTime in ms, return in percent. */
    class OrderBean : Serializable {
        var id: String = ""
        var baseCoin: String = ""
        var quoteCoin: String = ""
        // Kept as text and handed unparsed to formatDuringTime by GridTradeAdapter.
        var runTime: String = ""
        var overCount: String = ""
        var annualizedReturn: String = ""
        var priceMin: String = ""
        var priceMax: String = ""
        var totalAmount: String = ""
        var gridProfitAmount: String = ""
        // Defaults to false when the answer does not carry it.
        var isCancelled: Boolean = false
    }
}
