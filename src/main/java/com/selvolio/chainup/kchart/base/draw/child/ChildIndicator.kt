/*
 * NONE uses -1, outside the 0-based values of the drawn indicators.
 */
package com.selvolio.chainup.kchart.base.draw.child

/** What the K-line chart draws below the candles; type is the value saved in KLineConfig. */
enum class ChildIndicator(val type: Int) {
    MACD(0), KDJ(1), RSI(2), WR(3), NONE(-1)
}
