/*
 * Records a page start as a debug log line tagged "Statistics".
 */
package com.selvolio.chainup.util

/** Page statistics: this app keeps them in its log. */
object StatisticsUtil {
    @JvmStatic
    fun onPageStart(page: String) {
        LogUtil.d("Statistics", "page start: $page")
    }
}
