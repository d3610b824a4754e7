/*
 * Sets up the quick-close position dialog: it looks up its views, pre-fills the volume, shows the
 * closable amounts and attaches listener and observer objects. Those objects share mutable Ref
 * holders for the last price, maximum volume, radio group, price type and market flag, so a change
 * made by one is seen by the others. Ticker and position LiveData observers are bound to the
 * fragment, and any left by an earlier dialog are removed first. Text watchers are added only
 * after the initial setText calls, and rb_4th is clicked last, once every listener is in place.
 */
package com.selvolio.chainup.new_contract.fragment

import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.extension.view.setDecimalPrecision
import com.selvolio.chainup.extension.view.setLanguageText
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.common.BigDecimalUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 快速平仓 - 视图绑定
 */
internal class QuickCloseViewBinder(
    val fragment: ClContractHoldFragment,
    val bean: ClContractPositionBean,
    val multiplierOn: Ref.BooleanRef,
    val multiplier: String,
    val multiplierPrecision: Int,
    val volumePrecision: Int,
    val contractJson: Ref.ObjectRef<JSONObject>,
    val priceTypeRef: Ref.IntRef,
    val unitSuffix: String,
    val channelName: String,
    val marketPriceRef: Ref.BooleanRef
) : g.n.a.d.a {
    /** 0 market, 1 limit. */
    var priceType: Int
        get() = priceTypeRef.element
        set(value) {
            // Writes through to the shared IntRef, so every listener holding priceTypeRef sees the
            // new type.
            priceTypeRef.element = value
        }
    var isMarketPrice: Boolean
        get() = marketPriceRef.element
        set(value) {
            marketPriceRef.element = value
        }
    /**
     * Reads the Ref on each access, so a JSONObject later stored in contractJson is picked up.
     */
    val mContractJson: JSONObject get() = contractJson.element
    val mMultiplier: String get() = multiplier
    val mMultiplierPrecision: Int get() = multiplierPrecision
    val isMultiplierOn: Boolean get() = multiplierOn.element
    val unit: String get() = unitSuffix
    /** The ticker channel of the position's market. */
    val channel: String get() = channelName

    override fun a(holder: g.n.a.c.b) {
        // 价格、数量和单选组在各监听器之间共享并可被修改
        val lastPrice = Ref.ObjectRef<String>()
        // Starts from the position's close price; listeners and observers holding this Ref can
        // replace it later.
        lastPrice.element = bean.closePrice
        val tab1 = holder.c<View>(R.id.tab1)
        val tab2 = holder.c<View>(R.id.tab2)
        val tab1Title = holder.c<TextView>(R.id.tab1_title)
        val tab2Title = holder.c<TextView>(R.id.tab2_title)
        val tab1Line = holder.c<View>(R.id.tab1_line)
        val tab2Line = holder.c<View>(R.id.tab2_line)
        val et_price = holder.c<EditText>(R.id.et_price)
        val tvPrice = holder.c<TextView>(R.id.tv_price)
        val et_volume = holder.c<EditText>(R.id.et_volume)
        val incomeTv = holder.c<TextView>(R.id.tv_profit_income)
        val incomeUnitTv = holder.c<TextView>(R.id.tv_profit_income_unit)
        val bt_close_position = holder.c<CommonlyUsedButton>(R.id.bt_close_position)
        val tv_amount_can_be_liquidated = holder.c<TextView>(R.id.tv_amount_can_be_liquidated)
        val rg_trade = Ref.ObjectRef<RadioGroup>()
        // Held in a Ref so the volume focus listener and this code share the same group.
        rg_trade.element = holder.c<RadioGroup>(R.id.rg_trade)
        rg_trade.element.setOnCheckedChangeListener(
            CloseRatioCheckedListener(this, et_volume, et_price, incomeTv, incomeUnitTv, lastPrice)
        )
        // The observers of an earlier quick-close dialog are dropped, not kept beside these.
        fragment.viewModel.positionsLiveData.removeObservers(fragment)
        fragment.viewModel.jsonLiveData.removeObservers(fragment)
        // Both observers are tied to the fragment's lifecycle and get the shared views and price
        // Ref.
        fragment.viewModel.positionsLiveData.observe(
            fragment,
            PositionListObserver(this, tv_amount_can_be_liquidated, et_price, et_volume, incomeTv, incomeUnitTv, lastPrice)
        )
        fragment.viewModel.jsonLiveData.observe(
            fragment,
            TickerObserver(this, lastPrice, et_price, et_volume, incomeTv, incomeUnitTv)
        )
        tab1.setOnClickListener(
            MarketTabClickListener(this, tab1Title, tab2Title, tab1Line, tab2Line, et_price, tvPrice)
        )
        tab2.setOnClickListener(
            LimitTabClickListener(this, tab1Title, tab2Title, tab1Line, tab2Line, et_price, tvPrice, lastPrice)
        )
        // The closable volume is truncated to a whole number, e.g. "12.7" becomes "12".
        et_volume.setText(bean.canCloseVolume.toBigDecimal().toInt().toString())
        // The three figures are total position, the part that can't be closed, and the closable
        // part; e.g. position 10 and closable 7 give "10", "3" and "7", each followed by
        // unitSuffix.
        val tips = if (!multiplierOn.element) fragment.getString(
            R.string.sl_str_quick_close_tips_1,
            "${bean.positionVolume}$unitSuffix",
            "${BigDecimalUtils.sub(bean.positionVolume, bean.canCloseVolume).toPlainString()}${unitSuffix}",
            "${bean.canCloseVolume}$unitSuffix"
        ) else {
            // Both amounts are scaled by multiplier at multiplierPrecision before subtracting, so all
            // three figures share one unit.
            val positionVolume = BigDecimalUtils.mulStr(bean.positionVolume, multiplier, multiplierPrecision)
            val canCloseVolume = BigDecimalUtils.mulStr(bean.canCloseVolume, multiplier, multiplierPrecision)
            fragment.getString(
                R.string.sl_str_quick_close_tips_1,
                "$positionVolume$unitSuffix",
                "${BigDecimalUtils.sub(positionVolume, canCloseVolume).toPlainString()}$unitSuffix",
                "$canCloseVolume$unitSuffix"
            )
        }
        tv_amount_can_be_liquidated.text = tips
        // Computes the estimate once with the initial texts, price type and last price, before any
        // watcher exists.
        fragment.updateEstimateView(
            contractJson.element,
            bean,
            et_price,
            et_volume,
            incomeTv,
            incomeUnitTv,
            priceTypeRef.element,
            lastPrice.element
        )
        val tv_price_unit = holder.c<TextView>(R.id.tv_price_unit)
        tv_price_unit.text = contractJson.element.optString("quote")
        // Uses coinResultVo.symbolPricePrecision as the price's decimal limit; optInt yields 0
        // when the key is absent.
        setDecimalPrecision(et_price, contractJson.element.optJSONObject("coinResultVo").optInt("symbolPricePrecision"))
        setDecimalPrecision(et_volume, volumePrecision)
        // Position mode 0 accepts whole numbers only; any other mode also allows a decimal point.
        et_volume.keyListener = DigitsKeyListener.getInstance(if (fragment.getPositionMode() == 0) "1234567890" else "1234567890.")
        val maxVolume = Ref.ObjectRef<String>()
        maxVolume.element = bean.canCloseVolume
        val tv_base_symbol = holder.c<TextView>(R.id.tv_base_symbol)
        // Without the multiplier the volume is a whole contract count; with it, maxVolume becomes
        // canCloseVolume times the contract's "multiplier" at volumePrecision, e.g. 7 × 0.01 at 2
        // places is 0.07.
        if (!multiplierOn.element) {
            setLanguageText(tv_base_symbol, "sl_str_contracts_unit")
            et_volume.setText(maxVolume.element.toBigDecimal().toInt().toString())
        } else {
            tv_base_symbol.text = contractJson.element.optString("multiplierCoin")
            maxVolume.element = BigDecimalUtils.mulStr(
                maxVolume.element,
                contractJson.element.optString("multiplier"),
                volumePrecision
            )
            et_volume.setText(maxVolume.element.toString())
        }
        val priceWatcher = ProfitPriceTextWatcher(
            this,
            et_price,
            et_volume,
            incomeTv,
            incomeUnitTv,
            lastPrice
        )
        // Added after the initial setText calls, so those fills don't trigger it.
        et_price.addTextChangedListener(priceWatcher)
        et_volume.onFocusChangeListener = VolumePercentFocusListener(et_volume, rg_trade)
        val volumeWatcher = VolumeTextWatcher(
            this,
            et_volume,
            maxVolume,
            et_price,
            incomeTv,
            incomeUnitTv,
            lastPrice
        )
        // The watcher gets the maxVolume Ref, which holds the multiplied value when the multiplier
        // is on.
        et_volume.addTextChangedListener(volumeWatcher)
        bt_close_position.setEnable(true)
        bt_close_position.setListener(QuickCloseClickListener(this, et_volume, et_price))
        // Runs last so the click reaches fully wired listeners; the safe call skips it when rb_4th
        // isn't found.
        holder.c<View>(R.id.rb_4th)?.performClick()
    }
}
