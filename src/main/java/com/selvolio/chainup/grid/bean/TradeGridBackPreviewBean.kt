/*
 * Every field is a String that defaults to empty, so a field the answer lacks reads "" rather than
 * null.
 */
package com.selvolio.chainup.grid.bean

/** The preview of a grid about to be created (/grid/back/test). */
class TradeGridBackPreviewBean {
    var baseCoin: String = ""
    var quoteCoin: String = ""
    var priceMin: String = ""
    var priceMax: String = ""
    var entrustCount: String = ""
    var singleBuy: String = ""
    var singleSell: String = ""
    var annualizedReturn: String = ""
}
