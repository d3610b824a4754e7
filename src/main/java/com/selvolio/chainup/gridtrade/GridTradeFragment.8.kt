package com.selvolio.chainup.gridtrade

import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.event.bus.EventCenter
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.gridtrade2.GridLevelMath
import com.selvolio.chainup.grid.adapter.GridTradeAdapter
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.manager.ChangeColorManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.socket.SocketClient
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.DensityUtils
import com.selvolio.chainup.util.KeyUtils
import com.selvolio.chainup.util.PriceFormatter
import g.c.a.c.a.b.k_2
import g.n.a.b
import org.json.JSONObject

/**
 * Grid trading fragment: grid parameter inputs, live ticker and order list.
 */
class GridTradeFragment : BaseFragment(), k_2, SocketClient.SocketListener {


    private var amount = "0"

    private var sellCount = 0
    private var amountScale = 2
    private var gridLevels = 0
    private var buyCount = 0
    // ── AI data ──
    private var tradeGridAiBean: TradeGridAIBean? = null
    private var dialogHelper: b? = null
    private var roundCount = 1
    private var avgPriceText = "--"

    // ── RecyclerView (AI order list) ──
    private var orderAdapter: GridTradeAdapter? = null
    private var orderList = ArrayList<TradeGridBean.OrderBean>()
    private var quoteCoin2 = "usdt"
    // ── Data state ──
    private var symbol = "btcusdt"
    private var baseCoin2 = "btc"
    private var pairName = "BTC/USDT"
    private var loaded = false
    private var lastPrice = "--"

    private var baseValue = "0"
    private var baseAmount = "0"

    // ── socket subscription ──

    private fun sendSocketSubscription(json: String?) {

        // A null subscription string is dropped without sending anything.
        if (json != null) {
            SocketClient.getInstance()?.sendMessage(json)
        }
    }

    private var klineInterval: String? = null
    private var investAmount = "0"
    private var baseLossMin = "0"
    private var baseAmountScale = 0
    private var isAmountEdited = false
    private var buyAmount = "0"

    // ── AI config & socket ──
    private var configJson: JSONObject? = null
    private var klineList: ArrayList<KLineBean>? = null

    override fun getLayoutId(): Int = R.layout.fragment_grid_trade

    // ── Init ─────────────────────────────────────────────────────────

    private var pricePrecision = 2

    private var sidePrice = "0"

    override fun initViews() {
        setWarningVisible()

        // Set pair name and base amount title
        view?.findViewById<TextView>(ViewIds.pairNameText)?.setText(pairName)
        view?.findViewById<TextView>(ViewIds.balanceText)?.let {
            val fmt = resources.getString(R.string.grid_trade_balance)
            // Until refreshBalance fills in real values, both balances show "0" joined to the coin
            // name, such as "0usdt".
            it.setText(String.format(fmt, "0" + quoteCoin2, "0" + baseCoin2))
        }
        view?.findViewById<Switch>(ViewIds.gridSwitch)?.isChecked = true

        // Logged-out users see the start button labelled as a login action.
        if (!LoginManager.isLogin(hostActivity, false)) {
            view?.findViewById<CommonlyUsedButton>(ViewIds.startButton)?.setTextContent(resources.getString(R.string.login_action_login))
        }

        initKLineChart()
        initOrderList()
        bindClickListeners()
        observeTradeEvents()
        refreshBalance()
        loadGridInfo()
    }

    private fun observeTradeEvents() {
        EventCenter.observe(Observer<EventMessage> { eventMessage ->
            if (eventMessage != null && eventMessage.isSuccess) {
                // Only successful events are handled. For type 5, data must be a String or the
                // cast throws.
                when (eventMessage.type) {
                    // type 5 carries the newly selected symbol
                    5 -> eventMessage.data?.let { switchSymbol(it as String) }
                }
            }
        })
    }


    private fun fetchSymbolQuotes() {
        // With an invalid symbol, a message is logged and neither subscription is sent.
        if (!isSymbolValid(symbol)) { g.i.a.b("symbol is null"); return }
        val socketModel = KeyUtils
        // The ticker subscription is sent first, then the kline subscription for klineInterval,
        // which may still be null.
        sendSocketSubscription(socketModel.getTickerSubscription(symbol))
        sendSocketSubscription(
            socketModel.getKlineSubscription(
                symbol,
                klineInterval
            ).json
        )

    }
    private fun recalculateGrid() {
        val upperPriceText = view?.findViewById<EditText>(ViewIds.upperPriceInput)?.text.toString()
        val bottomPriceText = view?.findViewById<EditText>(ViewIds.bottomPriceInput)?.text.toString()
        val gridCountText = view?.findViewById<EditText>(ViewIds.gridCountInput)?.text.toString()
        // If any of the three inputs is empty, counts and amounts reset to zero, the profit rate
        // shows "--", and both warnings are hidden before returning.
        if (isEmptyText(upperPriceText) || isEmptyText(bottomPriceText) ||
            isEmptyText(gridCountText)
        ) {
            buyCount = 0; sellCount = 0; investAmount = "0"; baseAmount = "0"
            lastPrice = "--"
            view?.findViewById<TextView>(ViewIds.profitRateText)?.setText(lastPrice)
            view?.findViewById<EditText>(ViewIds.investInput)
                ?.setHint(investAmount)
            view?.findViewById<EditText>(ViewIds.baseAmountInput)
                ?.setHint(baseAmount)
            showWarning(baseAmount)
            updateWarning(investAmount); setWarningVisible(false); setWarningVisible2(false)
            return
        }
        val levels = GridLevelMath.levelRange(
            baseValue.toDouble(),
            upperPriceText.trim().toDouble(),
            bottomPriceText.trim().toDouble(),
            gridCountText.trim().toDouble()
        )
        // Negative level counts from levelRange are clamped to 0, so buyCount and sellCount are
        // never negative.
        buyCount = if(levels.first>0) levels.first else 0
        sellCount = if(levels.second>0) levels.second else 0

        // investAmount is getMinSingleTrade() times buyCount, rounded down to the pricePrecision
        // field (default 2), not the ticker's local precision. For example, 10 × 5 buy levels
        // gives "50".
        investAmount = BigDecimalUtils.divForDownScale(
            BigDecimalUtils.multiply(tradeGridAiBean?.getSymbolInfo()?.getMinSingleTrade(), buyCount.toString()).toPlainString(),
            pricePrecision
        ).toPlainString()

        // baseAmount is getMinSingleTrade() times sellCount, divided by baseValue (the last close
        // price) and rounded down to amountScale. For example, 10 × 4 / 20000 gives "0.002" at
        // scale 3.
        baseAmount = BigDecimalUtils.divForDownScale(
            BigDecimalUtils.divide(
                BigDecimalUtils.multiply(tradeGridAiBean?.getSymbolInfo()?.getMinSingleTrade(), sellCount.toString()).toPlainString(),
                baseValue
            ).toPlainString(),
            amountScale
        ).toPlainString()

        // Update investment amount display
        view?.findViewById<EditText>(ViewIds.investInput)
            ?.setHint(investAmount)
        view?.findViewById<EditText>(ViewIds.baseAmountInput)
            ?.setHint(baseAmount)
        // Warning texts
        showWarning(baseAmount,sellCount)
        updateWarning(investAmount,buyCount)
        // Profit rate in %: input value minus twice the maker fee
        lastPrice = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.subtract(gridCountText.trim(),BigDecimalUtils.multiply(
                tradeGridAiBean?.getMaker(),"100").toPlainString().let{
                    BigDecimalUtils.multiply(it,"2").toPlainString()
            }).toPlainString()
        )

        view?.findViewById<TextView>(ViewIds.profitRateText)?.setText("${lastPrice}%")

    }

    private fun updateOrderListHeight() {
        // This returns quietly when the view or the RecyclerView is not present.
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.orderRecycler) ?: return
        // Keep room for the empty state when there are no orders
        recyclerView.setMinimumHeight(if (orderList.size == 0) DensityUtils.dp2px(150.0f) else 0)
    }

    private fun updateTicker(b: QuotesData.Tick) {
        // This local value shadows the pricePrecision field. It defaults to 4 when configJson is
        // null or has no "price" key.
        val pricePrecision = configJson?.optInt("price",4)?:4
        // View updates go through runOnUiThread, so callers need not be on the main thread.
        requireActivity().runOnUiThread {
            val tvNewPrice = view?.findViewById<TextView>(ViewIds.newPriceText)
            if (tvNewPrice != null) {
                l.c.a.h_2.d(tvNewPrice, ColorUtil.ColorHelper.riseFallColor(b.getRose() >= 0))
                tvNewPrice.setText(PriceFormatter.formatPrice(b.getClose(), pricePrecision))
            }
            // baseValue holds the latest close price as formatted text. recalculateGrid divides by
            // it and passes it to levelRange.
            setInvestAmount(PriceFormatter.formatPrice(b.getClose(),pricePrecision))
            view?.findViewById<TextView>(ViewIds.convertedPriceText)?.setText(
                ChangeColorManager.formatPrice(
                    getQuoteCurrency(),
                    b.getClose()
                )
            )
            view?.findViewById<TextView>(ViewIds.highPriceText)?.setText(b.getHigh())
            view?.findViewById<TextView>(ViewIds.lowPriceText)?.setText(b.getLow())

            val roseStr = b.getRose().toString()
            ChangeColorManager.applyRoseColor(view?.findViewById<TextView>(ViewIds.roseText), roseStr)
            view?.findViewById<TextView>(ViewIds.roseText)?.let { tv ->
                l.c.a.h_2.d(tv, ColorUtil.ColorHelper.riseFallColor(b.getRose() >= 0))
            }

            view?.findViewById<TextView>(ViewIds.priceText)?.let { tv ->
                l.c.a.h_2.d(tv, ColorUtil.ColorHelper.riseFallColor(b.getRose() >= 0))
                tv.setText(PriceFormatter.formatPrice(b.getClose(), pricePrecision))
            }
            view?.findViewById<TextView>(ViewIds.convertedPriceText2)?.setText(
                ChangeColorManager.formatPrice(
                    getQuoteCurrency(),
                    b.getClose()
                )
            )
            val roseStr2 = b.getRose().toString()
            ChangeColorManager.applyRoseColor(view?.findViewById<TextView>(ViewIds.roseText), roseStr2)
            view?.findViewById<TextView>(ViewIds.roseText)?.let { tv ->
                l.c.a.h_2.d(tv, ColorUtil.ColorHelper.riseFallColor(ChangeColorManager.toRoseValue(roseStr2) >= 0))
            }
            view?.findViewById<TextView>(ViewIds.highPriceText2)?.setText(PriceFormatter.formatPrice(b.getHigh(), pricePrecision))
            view?.findViewById<TextView>(ViewIds.lowPriceText2)?.setText(PriceFormatter.formatPrice(b.getLow(), pricePrecision))
            view?.findViewById<TextView>(ViewIds.volumeText)?.setText(BigDecimalUtils.formatVolume(b.getVol()))
            // Only a tick arriving while data is not yet loaded reaches this block. The loaded
            // flag is set before onFirstTickerLoaded runs.
            if (!isDataLoaded()) {
                setLoading(true)
                onFirstTickerLoaded()
            }
        }
    }

    // ── Setters ──

    fun setInvestAmount(investAmount: String){
        this.baseValue = investAmount
    }

    fun getMarketType(): String? = this.klineInterval

    fun getPriceScale(): Int = this.pricePrecision

    fun setKLines(kLines: ArrayList<KLineBean>){
        this.klineList = kLines
    }

    fun setLoading(loading: Boolean){
        this.loaded = loading
    }

    fun setPagerHelper(pagerHelper: b?){
        this.dialogHelper = pagerHelper
    }

    fun setGridBean(gridBean: TradeGridAIBean?){
        this.tradeGridAiBean= gridBean
    }

    fun setOrderList(orderList: ArrayList<TradeGridBean.OrderBean>){
        this.orderList = orderList
    }

    fun setSidePrice(sidePrice: String){
        this.sidePrice = sidePrice
    }

    fun setRunning(running: Boolean){
        this.isAmountEdited = running
    }

    // ── Getters ──

    fun getSymbol(): String = this.symbol

    fun getBaseCurrency(): String = this.baseCoin2

    fun getQuoteCurrency(): String = this.quoteCoin2

    fun getKLines(): ArrayList<KLineBean>? = this.klineList

    fun getPagerHelper(): b? = this.dialogHelper

    fun getAdapter(): GridTradeAdapter? = this.orderAdapter

    fun getGridBean(): TradeGridAIBean? = this.tradeGridAiBean

    fun getOrderList(): ArrayList<TradeGridBean.OrderBean> = this.orderList

    fun getProfitSummary(): String = this.avgPriceText

    fun getProfitRate(): String = this.lastPrice

    fun getSidePrice(): String = this.sidePrice

    fun getRoundCount(): Int = this.roundCount

    fun getGridLevels(): Int = this.gridLevels

    fun getInvestAmount(): String = this.baseValue

    fun getSellAmount(): String = this.amount

    fun getAmountScale(): Int = this.amountScale

    fun getBuyCount(): Int = this.buyCount

    fun getSellCount(): Int = this.sellCount

    fun getOrderCount(): Int = this.baseAmountScale

    override fun f() {
        // roundCount is incremented on every call before orders reload, so getRoundCount reports
        // how many times this has run plus one.
        roundCount++
        loadOrders()
    }

    override fun onSocketMessage(json: JSONObject) {
        handleSocketMessage(json.toString())
    }
}
