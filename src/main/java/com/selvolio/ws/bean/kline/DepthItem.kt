/*
 * One order-book depth snapshot: raw buy and ask rows, with buyItem and sellItem filled by
 * parseDepth.
 */
package com.selvolio.ws.bean.kline

data class DepthItem (
        val buys: Array<Any> = emptyArray(), //买盘
        val asks: Array<Any> = emptyArray(),    //卖盘
        var middle :String? ="",
        var time: Long = 0
) {
    var buyItem:ArrayList<Any> = ArrayList()
    var sellItem:ArrayList<Any> = ArrayList()
}
