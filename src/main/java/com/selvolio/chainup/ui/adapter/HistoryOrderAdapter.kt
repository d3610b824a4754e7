/*
 * BaseQuickAdapter calls convert once per row with the raw JSON order. Fields are read with the
 * opt methods, so a missing key shows as "", or as status 0, instead of throwing.
 */
package com.selvolio.chainup.ui.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.new_market.MarketHelper
import org.json.JSONObject

/** Spot/margin order rows: pair, side, time, price, volume, filled volume and status (2 filled, 4 cancelled). */
class HistoryOrderAdapter(data: ArrayList<JSONObject>) :
    BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_entrust_order, data) {

    override fun convert(helper: BaseViewHolder, item: JSONObject) {
        // Any side other than exactly "BUY", including a missing one, is shown as a sell in red.
        val buy = item.optString("side") == "BUY"
        helper.setText(R.id.tv_symbol, MarketHelper.CoinPairHelper.formatDisplay(item.optString("symbol")))
            .setText(R.id.tv_side, mContext.getString(if (buy) R.string.contract_action_buy else R.string.contract_action_sell))
            .setTextColor(R.id.tv_side, ContextCompat.getColor(mContext, if (buy) R.color.green else R.color.red))
            .setText(R.id.tv_time, item.optString("created_at"))
            .setText(R.id.tv_price, item.optString("price"))
            .setText(R.id.tv_volume, item.optString("volume"))
            .setText(R.id.tv_deal_volume, item.optString("deal_volume"))
            .setText(R.id.tv_status, mContext.getString(when (item.optInt("status")) {
                // Any status other than 2 or 4, including a missing one read as 0, shows as
                // waiting in the order book.
                2 -> R.string.contract_text_orderComplete
                4 -> R.string.contract_text_orderCancel
                else -> R.string.contract_text_orderWaitInHandicap
            }))
    }
}
