package com.selvolio.chainup.new_version.kline.bean

/** One candle: start time (ms) and prices/volume. PROVISIONAL: the swap SDK's own KLineBean replaces this file. */
class KLineBean {
    var id: Long = 0
    var openPrice = 0f
    var closePrice = 0f
    var highPrice = 0f
    var lowPrice = 0f
    var volume = 0f
}
