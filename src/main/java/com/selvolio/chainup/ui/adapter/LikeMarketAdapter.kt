/*
 * Shows each ticker row's pair, last close and 24h change, reading symbol, close and rose straight
 * from the row's JSONObject on every bind. The change is coloured by its sign.
 */
package com.selvolio.chainup.ui.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.new_market.MarketHelper
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

/** Ticker rows: pair, last price and the 24h change ("rose", a fraction) as a signed percentage. */
class LikeMarketAdapter : BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_like_market, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: JSONObject) {
        // rose is a fraction scaled to a percent with two decimals, e.g. "0.01234" becomes 1.234
        // and then 1.23. A missing or empty rose becomes 0.00. Text that is not a number makes the
        // BigDecimal constructor throw NumberFormatException.
        val rose = BigDecimal(item.optString("rose", "0").ifEmpty { "0" }).multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
        helper.setText(R.id.tv_symbol, MarketHelper.CoinPairHelper.formatDisplay(item.optString("symbol")))
            .setText(R.id.tv_close, item.optString("close"))
            .setText(R.id.tv_rose, (if (rose.signum() >= 0) "+" else "") + rose.toPlainString() + "%")
            .setTextColor(R.id.tv_rose, ContextCompat.getColor(mContext, if (rose.signum() >= 0) R.color.green else R.color.red))
    }
}
