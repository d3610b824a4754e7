/*
 * Binds suggested pairs to check-box rows that show the pair and its close. The adapter stores no
 * ticked state of its own.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.new_market.MarketHelper
import org.json.JSONObject

/** The suggested pairs, each a check box that starts ticked; its taps go to the child-click listener. */
class PreLikeAdapter : BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_pre_like, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: JSONObject) {
        // The pair text is set on the check box itself. addOnClickListener routes taps on the box
        // to the adapter's child-click listener, which gets the row position.
        helper.setText(R.id.cb_pre_like, MarketHelper.CoinPairHelper.formatDisplay(item.optString("symbol")))
            .setText(R.id.tv_close, item.optString("close"))
            .addOnClickListener(R.id.cb_pre_like)
    }
}
