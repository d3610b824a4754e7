/*
 * Binds each trade of a loan order to the item_lend_trade layout.
 */
package com.selvolio.chainup.lend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.lend.bean.LendOrderBean

/** The trades of a loan order: a repayment or added collateral, its amount and time. */
class LendOrderAdapter(data: ArrayList<LendOrderBean.TradeBean>) :
    BaseQuickAdapter<LendOrderBean.TradeBean, BaseViewHolder>(R.layout.item_lend_trade, data) {

    override fun convert(helper: BaseViewHolder, item: LendOrderBean.TradeBean) {
        // Only the exact string "repay" picks the repay title; every other type, even an empty
        // one, shows the collateral title. The amount is followed by its coin, and the time is
        // shown as received.
        val type = if (item.type == "repay") R.string.lend_trade_repay else R.string.lend_trade_mortgage
        helper.setText(R.id.tv_title, mContext.getString(type))
            .setText(R.id.tv_content, item.amount + " " + item.coin)
            .setText(R.id.tv_time, item.ctime)
    }
}
