/*
 * Small view and formatting helpers: dp-to-pixel conversion, rounding numeric strings for display,
 * sizing a top banner by message length, reading a JSONArray as strings, and turning the raw depth
 * rows of a DepthItem into DepthBean lists.
 */
package com.selvolio.chainup.util

import android.content.res.Resources
import com.blankj.utilcode.util.BarUtils
import com.selvolio.chainup.bean.DepthBean
import com.selvolio.ws.bean.kline.DepthItem
import java.math.BigDecimal
import org.json.JSONArray

/**
 * 将dp值转化为像素值
 */
fun dpToPx(dp: Float): Int {
    // Adding 0.5f before the truncating toInt rounds to the nearest pixel, e.g. 10dp at density
    // 2.75 gives 27.5 + 0.5 = 28.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

/**
 * 将dp值转化为像素值
 */
fun Int.intDpToPx(): Int {
    return dpToPx(this.toFloat())
}
/**
 * @return String -> 精度位BigDecimal
 */
fun String.toTextPrice(decimalNum: Int): String {
    return try {
        val bigDecimal = BigDecimal(this)
        // Rounds half up, then drops trailing zeros, e.g. "1.2500" with 2 gives "1.25" and "3.10"
        // with 4 gives "3.1"; toPlainString keeps "100" from printing as 1E+2.
        bigDecimal.setScale(decimalNum, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros()
                .toPlainString()
    } catch (e: Exception) {
        e.printStackTrace()
        // Any unparsable input, such as a blank string, yields "0.0".
        return "0.0"
    }
}
fun String.toViewDp(): Int {
    // Over 20 characters gets 60dp instead of 44dp, then the status bar height are added.
    val height = if (this.isNotEmpty() && this.length > 20) 60 else 44
    return height.intDpToPx() + BarUtils.getStatusBarHeight()
}
fun JSONArray.jsonArrayIterator(): Iterator<String> {
    return (0 until this.length()).asSequence().map {
        // The sequence is lazy, so a non-String element throws ClassCastException only when
        // iteration reaches it.
        this[it] as String
    }.iterator()
}

fun DepthItem.parseDepth():DepthItem{
    this.apply {
        buys.forEach { depth ->
            val depthBean = DepthBean()
            // Each row must be a list of numbers in the order price, volume, cumulative; going
            // through Double turns an integer 5 into "5.0".
            depthBean.price = ((depth as ArrayList<Any>)[0] as Number).toDouble().toString()// 委托价格
            depthBean.vol = (depth[1] as Number).toDouble().toString() // 委托量
            depthBean.sum = (depth[2] as Number).toDouble().toString()  // 累计量
            // Parsed rows are appended to the existing lists, so parsing the same item twice
            // duplicates them.
            buyItem.add(depthBean)
        }
        asks.forEach { depth ->
            val depthBean = DepthBean()
            depthBean.price = ((depth as ArrayList<Any>)[0] as Number).toDouble().toString()// 委托价格
            depthBean.vol = (depth[1] as Number).toDouble().toString() // 委托量
            depthBean.sum = (depth[2] as Number).toDouble().toString()  // 累计量
            sellItem.add(depthBean)
        }
    }
    return this
}
