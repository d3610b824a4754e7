/*
 * Holds one contract order as parsed from the server, with numbers and times kept as strings.
 */
package com.selvolio.chainup.new_contract.bean

/**
 * A CL contract order as the server sends it. type 1 limit, 2 market, 3 conditional, 4 trigger
 * limit, 5 iceberg, 6 forced close; open OPEN/CLOSE; side BUY/SELL; times in ms. plan marks the
 * trigger (conditional) orders; triggerType 1 stop-loss, 2 take-profit.
 */
class ClCurrentOrderBean {
    var id: String = ""
    var contractId: String = ""
    var type: String = ""
    var open: String = ""
    var side: String = ""
    var status: String = ""
    /**
     * Times default to "0" rather than empty so they can still be parsed as numbers when the
     * server leaves them out.
     */
    var ctime: String = "0"
    var mtime: String = "0"
    var expireTime: String = "0"
    var price: String = ""
    var pricePrecision: Int = 0
    var volume: String = ""
    var dealVolume: String = ""
    var avgPrice: String = ""
    var realizedAmount: String = ""
    var quote: String = ""
    var base: String = ""
    var timeInForce: String = ""
    var triggerPrice: String = ""
    var triggerType: Int = 0
    /**
     * The JVM getter is named isPlan, so Java callers and reflection-based parsers see isPlan()
     * rather than getPlan().
     */
    @get:JvmName("isPlan")
    var plan: Boolean = false
}
