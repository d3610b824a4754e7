/*
 * Shows a full-screen K-line chart for one contract, with a ticker header and radio groups that
 * pick the main and sub-chart indicators. It extends ContractKLineActivity. onCreate sets the
 * window flags, then fills the header from the cached ticker, then wires the chart and indicator
 * controls, then wires the back button. WebSocket text arrives in onMessage, whose group has the
 * form "Kind:id". Ticker data is merged into the cached ticker and redrawn on the UI thread, while
 * other kinds go either to onQuoteMessage or to an unsubscribe. Views are looked up once through
 * findCachedView and kept in a lazily built map.
 */
package com.selvolio.chainup.contract.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.contract.data.bean.ContractTicker
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.kline.cache.LogicWebSocket
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.kchart.base.draw.IndicatorType
import com.selvolio.chainup.kchart.base.draw.child.ChildIndicator
import com.selvolio.chainup.kline.view.KLineChartView
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.AmountUtil
import com.selvolio.chainup.util.KLineConfig
import org.jetbrains.anko.textColor
import org.json.JSONObject
import java.util.HashMap

class SlContractHKlineActivity : ContractKLineActivity() {

    companion object {
        /**
         * The contract id travels in the intent extra under the key "contractId".
         */
        fun start(activity: Activity, contractId: Int) {
            val intent = Intent(activity, SlContractHKlineActivity::class.java)
            intent.putExtra("contractId", contractId)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.sl_activity_contract_k_line_h

    /**
     * A reconnect causes no resubscription or reload in this class.
     */
    override fun onReconnected() {
    }

    fun initViews() {
        initChartView()
        setupIndicatorListeners()
    }

    /**
     * bindTicker finishes the activity when no contract is set, so this call can end the screen
     * before any view is wired.
     */
    fun loadData() {
        initData()
        bindTicker(ContractManager.getTicker(contractId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so the title-less and
        // full-screen flags come ahead of super.onCreate.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        // The header is filled from the cached ticker first, and only then are the chart and the
        // indicator controls set up.
        loadData()
        initViews()
        setupBackButton()
    }

    /**
     * The group is split on ":", so "Ticker:12" gives the kind "Ticker" and the id "12". Any JSON
     * error, bad id or other exception is swallowed and the message is dropped.
     */
    override fun onMessage(text: String) {
        text ?: return
        try {
            val json = JSONObject(text)
            val group = json.optString("group")
            if (TextUtils.isEmpty(group)) return
            
            val groupParts = group.split(":")
            // Groups with no colon or with more than one colon are ignored.
            if (groupParts.size != 2) return

            when (groupParts[0]) {
                "Ticker" -> {
                    // The ticker data is merged into the cached ticker of this screen's
                    // contractId, and the id part of the group is not compared here. bindTicker
                    // touches views, so it is posted to the UI thread.
                    json.optJSONObject("data")?.also {
                        ContractManager.getTicker(contractId)?.also { data ->
                            data.verifyFromJson(it)
                            runOnUiThread { bindTicker(data) }
                        }
                    }
                }
                else -> {
                    // A non-numeric id makes toInt throw, and the catch below ends the handling.
                    if (contractId == groupParts[1].toInt()) {
                        onQuoteMessage(groupParts[0], json)
                    } else {
                        // A message for a different contract unsubscribes that contract's current
                        // K-line period channel and its trade channel.
                        LogicWebSocket.getInstance()?.updateSubscription("unsubscribe", timeMap[curTime!!]!!, groupParts[1].toInt())
                        LogicWebSocket.getInstance()?.updateSubscription("unsubscribe", "Trade", groupParts[1].toInt())
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The saved choices are restored by child index before any listener is attached, so these
     * programmatic checks neither redraw the chart nor write back to KLineConfig. Main: MA=0,
     * BOLL=1, NONE=2. Vice: MACD=0, KDJ=1, RSI=2, WR=3, NONE=4. A saved value outside these leaves
     * every button unchecked.
     */
    private fun setupIndicatorListeners() {
        val mainIndicator = KLineConfig.getMainIndex()
        if (mainIndicator == IndicatorType.MA.type) {
            checkRadioButton(true, 0)
        } else if (mainIndicator == IndicatorType.BOLL.type) {
            checkRadioButton(true, 1)
        } else if (mainIndicator == IndicatorType.NONE.type) {
            checkRadioButton(true, 2)
        }

        val childIndicator = KLineConfig.getViceIndex()
        if (childIndicator == ChildIndicator.MACD.type) {
            checkRadioButton(false, 0)
        } else if (childIndicator == ChildIndicator.KDJ.type) {
            checkRadioButton(false, 1)
        } else if (childIndicator == ChildIndicator.RSI.type) {
            checkRadioButton(false, 2)
        } else if (childIndicator == ChildIndicator.WR.type) {
            checkRadioButton(false, 3)
        } else if (childIndicator == ChildIndicator.NONE.type) {
            checkRadioButton(false, 4)
        }

        // Each main choice redraws the chart overlay and stores its type in KLineConfig, so the
        // next opening restores it.
        findCachedView(ViewIds.rg_main)?.let {
            (it as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_hide_main -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).changeMainDrawType(IndicatorType.NONE)
                        }
                        KLineConfig.setMainIndex(IndicatorType.NONE.type)
                    }
                    R.id.rb_ma -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).changeMainDrawType(IndicatorType.MA)
                        }
                        KLineConfig.setMainIndex(IndicatorType.MA.type)
                    }
                    R.id.rb_boll -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).changeMainDrawType(IndicatorType.BOLL)
                        }
                        KLineConfig.setMainIndex(IndicatorType.BOLL.type)
                    }
                }
            }
        }

        // MACD, KDJ, RSI and WR map to setChildDraw indices 0 to 3. Hiding calls hideChildDraw and
        // stores NONE.
        findCachedView(ViewIds.rg_vice)?.let {
            (it as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_hide_vice -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).hideChildDraw()
                        }
                        KLineConfig.setViceIndex(ChildIndicator.NONE.type)
                    }
                    R.id.rb_macd -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).setChildDraw(0)
                        }
                        KLineConfig.setViceIndex(ChildIndicator.MACD.type)
                    }
                    R.id.rb_kdj -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).setChildDraw(1)
                        }
                        KLineConfig.setViceIndex(ChildIndicator.KDJ.type)
                    }
                    R.id.rb_rsi -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).setChildDraw(2)
                        }
                        KLineConfig.setViceIndex(ChildIndicator.RSI.type)
                    }
                    R.id.rb_wr -> {
                        findCachedView(ViewIds.v_kline)?.let { chartView ->
                            (chartView as com.selvolio.chainup.kline.view.KLineChartView).setChildDraw(3)
                        }
                        KLineConfig.setViceIndex(ChildIndicator.WR.type)
                    }
                }
            }
        }
    }

    private fun setupBackButton() {
        findCachedView(ViewIds.iv_back)?.let {
            (it as ImageView).setOnClickListener { finish() }
        }
    }

    /**
     * Checks the child at index and unchecks all others. Every child must be a RadioButton, or the
     * cast fails, and an index at or past childCount leaves the group all unchecked.
     */
    private fun checkRadioButton(isMain: Boolean, index: Int) {
        val radioGroup = if (isMain) {
            findCachedView(ViewIds.rg_main)?.let { it as RadioGroup }
        } else {
            findCachedView(ViewIds.rg_vice)?.let { it as RadioGroup }
        }
        
        radioGroup?.let { group ->
            for (i in 0 until group.childCount) {
                (group.getChildAt(i) as RadioButton).isChecked = i == index
            }
        }
    }

    /**
     * A missing contract finishes the activity even when a ticker is given. A null ticker leaves
     * the header unchanged.
     */
    private fun bindTicker(latest: ContractTicker?) {
        contract ?: run {
            finish()
            return
        }
        latest?.also { ticker ->
            findCachedView(ViewIds.tv_name)?.let { instrumentView ->
                (instrumentView as TextView).text = ticker.name
            }

            // Prices are shown with the contract's price_index decimals, while the percentage
            // always uses 2.
            val priceDecimal = NumberUtil.getDecimal(contract!!.price_index)
            val scaleDecimal = NumberUtil.getDecimal(2)

            // change_rate is a fraction. For example "0.0123" becomes 1.23 and shows "+1.23%".
            // Only non-negative values get a "+", since negatives already carry "-", so zero shows
            // "+0.00%".
            val percent = BigDecimalUtils.scale(ticker.change_rate.toDouble() * 100, 2)
            val changeValue = BigDecimalUtils.parseScale(ticker.change_value, contract!!.price_index)

            val percentStr = "${if (percent >= 0) "+" else ""}${scaleDecimal.format(percent)}%"
            val changeValueStr = "${if (changeValue >= 0) "+" else ""}${priceDecimal.format(changeValue)}"
            // Zero or positive change picks green, and negative picks red. The same color is used
            // for both the last price and the percentage.
            val upColor = resources.getColor(
                if (percent >= 0) R.color.main_green else R.color.main_red
            )

            val lastPx = BigDecimalUtils.parseScale(ticker.last_px, contract!!.price_index)
            val fairPx = BigDecimalUtils.parseScale(ticker.fair_px, contract!!.price_index)
            val indexPx = BigDecimalUtils.parseScale(ticker.index_px, contract!!.price_index)

            findCachedView(ViewIds.tv_last_price)?.let { lastPriceView ->
                (lastPriceView as TextView).text = priceDecimal.format(lastPx)
            }
            findCachedView(ViewIds.tv_last_price)?.also {
                (it as TextView).textColor = upColor
            }

            findCachedView(ViewIds.tv_rate_price)?.also {
                (it as TextView).text = RateManager.getRateText(contract!!.quote_coin, ticker.last_px)
            }

            findCachedView(ViewIds.tv_rose)?.also {
                (it as TextView).text = percentStr
            }
            findCachedView(ViewIds.tv_rose)?.also {
                (it as TextView).textColor = upColor
            }

            findCachedView(ViewIds.tv_fair_price)?.also {
                (it as TextView).text = priceDecimal.format(fairPx)
            }

            findCachedView(ViewIds.tv_index_price)?.also {
                (it as TextView).text = priceDecimal.format(indexPx)
            }

            // The 24h quantity is scaled to vol_index decimals before AmountUtil shortens it for
            // display.
            val vol24 = BigDecimalUtils.parseScale(ticker.qty24 , contract!!.vol_index)
            findCachedView(ViewIds.tv_vol)?.also {
                (it as TextView).text = AmountUtil.formatAmount(vol24.toString())
            }
        }
    }

    /**
     * Maps view id to the view found for it. It is created on first use.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The first lookup of an id calls findViewById and stores the result, and later calls return
     * the stored view. A null result is stored too, but it fails the null check, so a missing id
     * is searched again on every call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
