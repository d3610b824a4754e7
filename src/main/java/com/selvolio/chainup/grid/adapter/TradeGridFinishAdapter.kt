/*
 * Binds a two-level list of finished grid trades: summary rows (view type 1) that expand and
 * collapse on tap, and order-detail rows (view type 2) showing one BUY or SELL fill. The library
 * adapter picks each row's layout from its view type, and convert casts the item to the matching
 * bean before filling the views. Detail-row labels take coin names from the pair built from
 * baseCoin and quoteCoin, so setCoinPair should be called before those rows are bound.
 */
package com.selvolio.chainup.grid.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.grid.bean.TradeGridFinishBean
import com.selvolio.chainup.grid.bean.TradeGridFinishDescBean
import com.selvolio.chainup.new_market.MarketHelper
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.DecimalCompareUtil

class TradeGridFinishAdapter(list: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {
    /**
     * Written only by setCoinPair and read on every type-2 bind to build the column labels.
     */
    private var baseCoin = ""
    private var quoteCoin = ""

    init {
        // The numbers registered here are the ones convert switches on, so each item must report
        // type 1 or 2.
        addItemType(1, R.layout.item_trade_grid_finish)
        addItemType(2, R.layout.item_trade_grid_finish_desc)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            1 -> {
                item as TradeGridFinishBean
                // The listener reads isExpanded when tapped, not when bound, so it toggles
                // whatever state the row has at that moment.
                helper.itemView.setOnClickListener {
                    val iv_rote = helper.getView<ImageView>(R.id.iv_rote)
                    // The position is read at click time because expanding or collapsing earlier
                    // rows shifts the positions captured at bind time.
                    var currentPosition = helper.adapterPosition
                    if (item.isExpanded) {
                        collapse(currentPosition)
                        // The divider shows only while the row is collapsed; the arrow turns to
                        // 180 degrees while the row is open.
                        helper.setVisible(R.id.line, true)
                        iv_rote.animate().rotation(0f)
                    } else {
                        expand(currentPosition)
                        helper.setVisible(R.id.line, false)
                        iv_rote.animate().rotation(180f)
                    }
                }

                helper.setText(R.id.tv_coin_name, item.showTime)

                // Only the exact string "0" shows the placeholder. A value such as "0.00" is
                // displayed and coloured through the comparison instead.
                if (item.profit != "0") {
                    helper.setText(R.id.tv_profit, item.profit)
                    // The up colour is requested only when compare returns 1 against zero; any
                    // other result requests the down colour.
                    val profitColor = ColorUtil.ColorHelper.getUpDownColor(DecimalCompareUtil.compare(item.profit, "0") == 1)
                    helper.setTextColor(R.id.tv_profit, profitColor)
                } else {
                    helper.setText(R.id.tv_profit, "--")
                    helper.setTextColor(R.id.tv_profit, ColorUtil.ColorHelper.getColor(R.color.normal_text_color))
                }

            }
            2 -> {
                item as TradeGridFinishDescBean

                // Both panels are hidden first because views are recycled; an orderSide other than
                // "BUY" or "SELL" leaves both hidden.
                helper.setVisible(R.id.ll_buy, false)
                helper.setVisible(R.id.ll_sell, false)

                // pair.second labels the price and amount columns, and pair.first labels the count
                // column.
                val pair = MarketHelper.CoinPairHelper.getPair(baseCoin, quoteCoin)
                when (item.orderSide) {
                    "BUY" -> {
                        helper.setVisible(R.id.ll_buy, true)

                        helper.setText(R.id.tv_date_buy, item.ctime)
                        helper.setText(R.id.tv_price_buy, String.format(mContext.resources.getString(R.string.grid_trade_finished_desc_average_transaction_price), pair.second.toUpperCase()))
                        helper.setText(R.id.tv_count_buy, String.format(mContext.resources.getString(R.string.grid_trade_finished_desc_num), pair.first.toUpperCase()))
                        helper.setText(R.id.tv_money_buy, String.format(mContext.resources.getString(R.string.grid_trade_finished_desc_amount), pair.second.toUpperCase()))

                        helper.setText(R.id.tv_price_buy_value, item.price)
                        helper.setText(R.id.tv_count_buy_value, item.volume)
                        helper.setText(R.id.tv_money_buy_value, item.money)
                        helper.setText(R.id.tv_fee_buy, item.tradeFee)
                        helper.setTextColor(R.id.tv_buy, ColorUtil.ColorHelper.getUpDownColor())
                    }
                    "SELL" -> {
                        helper.setVisible(R.id.ll_sell, true)
                        helper.setText(R.id.tv_date_sell, item.ctime)
                        helper.setText(R.id.tv_price_sell, String.format(mContext.resources.getString(R.string.grid_trade_finished_desc_average_transaction_price), pair.second.toUpperCase()))
                        helper.setText(R.id.tv_count_sell, String.format(mContext.resources.getString(R.string.grid_trade_finished_desc_num), pair.first.toUpperCase()))
                        helper.setText(R.id.tv_money_sell, String.format(mContext.resources.getString(R.string.grid_trade_finished_desc_amount), pair.second.toUpperCase()))

                        helper.setText(R.id.tv_price_sell_value, item.price)
                        helper.setText(R.id.tv_count_sell_value, item.volume)
                        helper.setText(R.id.tv_money_sell_value, item.money)
                        helper.setText(R.id.tv_fee_sell, item.tradeFee)

                        helper.setTextColor(R.id.tv_sell, ColorUtil.ColorHelper.getUpDownColor(false))
                    }
                }
            }
        }
    }

    /**
     * Takes effect for rows bound after this call; rows already on screen keep their old labels
     * until they are rebound.
     */
    fun setCoinPair(baseCoin: String, quoteCoin: String) {
        this.baseCoin = baseCoin
        this.quoteCoin = quoteCoin
    }
}
