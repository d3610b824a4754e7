/*
 * NONE uses -1, outside the 0-based values of the drawn indicators.
 */
package com.selvolio.chainup.kchart.base.draw

/** What the K-line chart draws over the candles; type is the value saved in KLineConfig. */
enum class IndicatorType(val type: Int) {
    MA(0), BOLL(1), NONE(-1)
}
