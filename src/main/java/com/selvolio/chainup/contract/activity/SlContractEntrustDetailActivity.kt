/*
 * Shows one finished contract order and its fills. The order arrives as a Parcelable extra put
 * there by enter, and its contract is looked up in ContractManager for the symbol, the coins and
 * the decimal counts. The fills are fetched from ContractApi and handed to TradeAdapter when the
 * call answers. The cancelReason extension supplies the reason text for system-cancelled orders.
 */
package com.selvolio.chainup.contract.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.DateUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.contract.data.bean.ContractOrder
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.util.ResultToastUtil

/**
 * Why the system cancelled an order, by the order's errno: 2 it expired, 3 the balance (or the
 * position) did not cover it, 6 a market order found nothing to fill it; anything else the system.
 */
@StringRes
fun Int.cancelReason(): Int = when (this) {
    2 -> R.string.sl_str_order_timeout
    3 -> R.string.sl_str_insufficient
    6 -> R.string.sl_ui2_cancel_reason_no_liquidity
    else -> R.string.sl_ui2_cancel_reason_system
}

/** A finished order: what was asked, what was filled at what average and fee, why it ended, and its fills. */
class SlContractEntrustDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.sl_activity_entrust_detail

    override fun initView(savedInstanceState: Bundle?) {
        // The screen closes at once when the extra is missing or the contract is not loaded, since
        // every figure below needs the contract's decimal counts and coin names.
        val order = intent.getParcelableExtra<ContractOrder>(EXTRA_ORDER) ?: return finish()
        val contract = ContractManager.getContract(order.instrument_id) ?: return finish()
        val side = order.side
        requireViewById<TextView>(R.id.tv_type).apply {
            // Sides up to 2 are green and the rest red; any side outside 1 to 3 takes the last
            // label.
            setText(when (side) {
                1 -> R.string.sl_str_buy_open0
                2 -> R.string.contract_balance_empty
                3 -> R.string.contract_balance_more
                else -> R.string.sl_str_sell_open0
            })
            setTextColor(resources.getColor(if (side <= 2) R.color.main_green else R.color.main_red))
        }
        requireViewById<TextView>(R.id.tv_contract_name).text = contract.symbol
        // errno 0 means filled and 1 a user cancellation; every other errno counts as a system
        // cancellation and gets a reason line.
        val systemCancelled = order.errno != 0 && order.errno != 1
        requireViewById<TextView>(R.id.tv_status).setText(when {
            order.errno == 0 -> R.string.sl_str_order_complete
            // A user-cancelled order that filled anything (cum_qty above zero at 8 decimals) is
            // labelled part-filled instead.
            !systemCancelled -> if (BigDecimalUtils.scale(order.cum_qty, 8) > 0) R.string.sl_str_order_part_filled else R.string.sl_str_user_canceled
            else -> R.string.sl_str_system_canceled
        })
        requireViewById<TextView>(R.id.tv_reason).apply {
            visibility = if (systemCancelled) View.VISIBLE else View.GONE
            if (systemCancelled) setText(order.errno.cancelReason())
        }
        val price = NumberUtil.getDecimal(contract.price_index)
        val vol = NumberUtil.getDecimal(contract.vol_index)
        requireViewById<TextView>(R.id.tv_entrust_price_value).text =
            if ((order.category and 0x7f) == 2) getString(R.string.sl_str_market_price_simple) else order.px + contract.quote_coin
        requireViewById<TextView>(R.id.tv_entrust_volume_value).text = vol.format(BigDecimalUtils.scale(order.qty))
        requireViewById<TextView>(R.id.tv_volume_value).text = vol.format(BigDecimalUtils.scale(order.cum_qty))
        requireViewById<TextView>(R.id.tv_deal_price_value).text = price.format(BigDecimalUtils.scale(order.avg_px, contract.price_index)) + contract.quote_coin
        // The fee is make_fee plus take_fee, shown with the contract's value decimals and the
        // margin coin.
        requireViewById<TextView>(R.id.tv_fee_value).text = NumberUtil.getDecimal(contract.value_index)
            .format(BigDecimalUtils.addToDouble(order.make_fee, order.take_fee)) + contract.margin_coin
        requireViewById<TextView>(R.id.tv_time).text = DateUtils.formatTimestamp(DateUtils.parseTimestamp(order.created_at), "yyyy-MM-dd  HH:mm:ss")

        val trades = requireViewById<RecyclerView>(R.id.rv_trades)
        trades.layoutManager = LinearLayoutManager(this)
        // The fills load asynchronously. A reply other than "OK" shows its message as a toast and
        // leaves the list without an adapter, and a null list gives an empty one.
        ContractApi.getInstance().getOrderTrades(order.instrument_id, order.oid) { code, msg, list ->
            if (code == "OK") trades.adapter = TradeAdapter(ArrayList(list ?: listOf()))
            else ResultToastUtil.showToast(false, msg)
        }
    }

    /** One fill: time, price, quantity and the fee it paid. */
    private class TradeAdapter(data: ArrayList<ContractOrder>) :
        BaseQuickAdapter<ContractOrder, BaseViewHolder>(R.layout.sl_item_entrust_detail_trade, data) {
        override fun convert(helper: BaseViewHolder, item: ContractOrder) {
            // A fill whose contract is not loaded leaves its row's views as they were.
            val contract = ContractManager.getContract(item.instrument_id) ?: return
            helper.setText(R.id.tv_time_value, DateUtils.formatIsoDate(item.created_at, "HH:mm:ss"))
            helper.setText(R.id.tv_price_value, NumberUtil.getDecimal(contract.price_index).format(BigDecimalUtils.scale(item.px)))
            helper.setText(R.id.tv_volume_value, NumberUtil.getDecimal(contract.vol_index).format(BigDecimalUtils.scale(item.qty)))
            // Unlike the header, the fill's fee has no coin appended.
            helper.setText(R.id.tv_fee_value, NumberUtil.getDecimal(contract.value_index).format(BigDecimalUtils.addToDouble(item.make_fee, item.take_fee)))
        }
    }

    companion object {
        private const val EXTRA_ORDER = "order"

        @JvmStatic
        fun enter(activity: Activity, order: ContractOrder) {
            // The extra key matches the EXTRA_ORDER that initView reads back.
            activity.startActivity(Intent(activity, SlContractEntrustDetailActivity::class.java).putExtra(EXTRA_ORDER, order))
        }
    }
}
