/*
 * Binds each running grid's OrderBean to one row of item_grid_trade: the quote coin is appended to
 * the investment and profit, a percent sign to the return, and the run time goes through
 * formatDuringTime. The share, stop and detail views are registered as child clicks, so their taps
 * reach the adapter's item-child click listener.
 */
package com.selvolio.chainup.grid.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.grid.bean.TradeGridBean

/** The running grids: pair, range, investment, profit, annual return, run time and rounds; share, stop and detail taps. */
class GridTradeAdapter(data: ArrayList<TradeGridBean.OrderBean>) :
    BaseQuickAdapter<TradeGridBean.OrderBean, BaseViewHolder>(R.layout.item_grid_trade, data) {

    override fun convert(helper: BaseViewHolder, item: TradeGridBean.OrderBean) {
        helper.setText(R.id.tv_grid_pair, "${item.baseCoin}/${item.quoteCoin}")
            .setText(R.id.tv_grid_range, "${item.priceMin} - ${item.priceMax}")
            .setText(R.id.tv_grid_total, "${item.totalAmount} ${item.quoteCoin}")
            .setText(R.id.tv_grid_profit, "${item.gridProfitAmount} ${item.quoteCoin}")
            .setText(R.id.tv_grid_annualized, "${item.annualizedReturn}%")
            .setText(R.id.tv_grid_run_time, TradeTextUtils.formatDuringTime(item.runTime))
            .setText(R.id.tv_grid_rounds, item.overCount)
            .addOnClickListener(R.id.iv_share, R.id.tv_stop, R.id.tv_desc)
        // Only the profit view is coloured, after its text is set, so applyAutoColor sees this
        // row's value; rows are recycled, so it runs on every bind.
        TradeTextUtils.applyAutoColor(helper.getView(R.id.tv_grid_profit))
    }
}
