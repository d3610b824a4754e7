package com.selvolio.chainup.gridtrade

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.gridtrade2.GridLevelMath
import com.selvolio.chainup.grid.adapter.GridTradeAdapter
import com.selvolio.chainup.manager.dialog.DialogHelper
import com.selvolio.chainup.manager.socket.SocketClient
import com.selvolio.chainup.new_market.MarketHelper
import com.selvolio.chainup.router.RouteNavigator
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.DecimalInputFilter
import com.selvolio.chainup.util.StringUtil
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import com.selvolio.chainup.wedegit.SpaceItemDecoration
import com.selvolio.chainup.wedegit.WrapContentLinearLayoutManager
import g.c.a.c.a.b
import g.c.a.c.a.c
import l.c.a.h_2
import org.json.JSONObject

@Suppress("DEPRECATION")
class GridTradeFragment : BaseFragment(), b.k_2, SocketClient.SocketListener {
    private var configJson: JSONObject? = null
    private var symbol = "btcusdt"
    private var baseCoin = "BTC"
    private var quoteCoin = "USDT"
    private var baseCoin2 = "btc"
    private var quoteCoin2 = "usdt"
    private var pairName = "BTC/USDT"
    private var pricePrecision = 2
    private var amountScale = 2
    private val priceWatcher: TextWatcher
    private var orderList = arrayListOf<TradeGridBean.OrderBean>()
    private var orderAdapter: GridTradeAdapter? = null

    private var lastPrice = "--"
    private var avgPriceText = "--"
    private var buyAmount = "0"
    private var stepText = "0"
    private var baseValue = "0"
    private var investAmount = "0"
    private var totalAmount = "0"
    private var baseAmountScale = 0
    private var gridLevels = 0
    private var loaded = false
    private var dialogHelper: g.n.a.b? = null
    private var tradeGridAiBean: TradeGridAIBean? = null

    /**
     * Does nothing until the AI bean has been set.
     */
    private fun bindAiInfo() {
        val bean = tradeGridAiBean ?: return
        findViewCached<TextView>(ViewIds.tv_annualized_return)?.text = "${bean.aiInfo?.annualizedReturn}%"
        findViewCached<TextView>(ViewIds.tv_price_region)!!.text =
            "${bean.aiInfo?.priceMin} - ${bean.aiInfo?.priceMax} ${bean.aiInfo?.quoteCoin}"
        findViewCached<TextView>(ViewIds.tv_step_percent)?.text = "${bean.aiInfo?.stepPercent}%"
        // Step percent minus twice the maker fee (in percent)
        avgPriceText = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.sub(
                bean.aiInfo?.stepPercent,
                BigDecimalUtils.mul(
                    BigDecimalUtils.mul(tradeGridAiBean?.maker, "100").toPlainString(),
                    "2"
                ).toPlainString()
            ).toPlainString()
        )
        findViewCached<TextView>(ViewIds.tv_profit_per_grid)?.text = "$avgPriceText%"

        // Gap fractions are turned into percent at scale 2 for the hint. For example, 0.005
        // becomes 0.50.
        val minPrice = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.mulScale(bean.symbolInfo?.minPriceGap, "100", 2).toPlainString()
        )
        val maxPrice = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.mulScale(bean.symbolInfo?.maxPriceGap, "100", 2).toPlainString()
        )
        findViewCached<EditText>(ViewIds.et_price_gap)?.hint = "$minPrice% - $maxPrice%"

        findViewCached<TextView>(ViewIds.tv_annualized_return)?.let { textView ->
            h_2.d(textView, ColorUtil.getMainColor())
        }

        val (bScale, lv) = GridLevelMath.levelRange(
            baseValue.toDouble(),
            (bean.aiInfo?.priceMin ?: "0").toDouble(),
            (bean.aiInfo?.priceMax ?: "0").toDouble(),
            (bean.aiInfo?.stepPercent ?: "0").toDouble()
        )
        // Negative results from levelRange are clamped to 0, so the hints below never multiply by
        // a negative count.
        baseAmountScale = if (bScale > 0) bScale else 0
        gridLevels = if (lv > 0) lv else 0

        // Quote-side hint is minSingleTrade times bScale, rounded down to pricePrecision. For
        // example, 10 * 5 gives 50.00 at precision 2.
        buyAmount = BigDecimalUtils.divForDown(
            BigDecimalUtils.mul(
                tradeGridAiBean?.symbolInfo?.minSingleTrade,
                baseAmountScale.toString()
            ).toPlainString(),
            pricePrecision
        ).toPlainString()

        // Base-side hint is minSingleTrade times the level count, divided by baseValue and rounded
        // down to amountScale. For example, 10 * 20 / 4 = 50.
        stepText = BigDecimalUtils.divForDown(
            BigDecimalUtils.div(
                BigDecimalUtils.mul(
                    tradeGridAiBean?.symbolInfo?.minSingleTrade,
                    gridLevels.toString()
                ).toPlainString(),
                baseValue
            ).toPlainString(),
            amountScale
        ).toPlainString()
        // Hints only; values the user has already typed are left unchanged.
        findViewCached<EditText>(ViewIds.et_quote_invest)?.hint = buyAmount
        findViewCached<EditText>(ViewIds.et_base_invest)?.hint = stepText

        showWarning(stepText, gridLevels)
        updateWarning(buyAmount, baseAmountScale)
    }

    /**
     * The adapter is attached to the recycler before the empty view and item click listener are
     * set, and load-more is wired last.
     */
    private fun initOrderList() {
        orderAdapter = GridTradeAdapter(orderList)
        findViewCached<RecyclerView>(ViewIds.rv_grid)!!.layoutManager =
            WrapContentLinearLayoutManager(mActivity)
        findViewCached<RecyclerView>(ViewIds.rv_grid)
            ?.addItemDecoration(SpaceItemDecoration(mActivity, 10, R.color.transparent))
        orderAdapter?.n(findViewCached(ViewIds.rv_grid))
        orderAdapter?.u0(R.layout.ly_empty_withdraw_address)
        findViewCached<RecyclerView>(ViewIds.rv_grid)!!.adapter = orderAdapter
        updateOrderListHeight()

        orderAdapter?.F0(object : b.h_2 {
            override fun a(adapter: b<Any, c>, view: View, position: Int) {
                // The click can refer to a row that is already gone once the list has shrunk.
                // Out-of-range positions are ignored rather than indexed.
                if (position >= adapter.B().size) {
                    return
                }
                when (view.id) {
                    R.id.iv_share -> {
                        val orderBean = adapter.B()[position] as TradeGridBean.OrderBean
                        val content = Bundle()
                        content.putSerializable("bean", orderBean)
                        RouteNavigator.navigate("/main/GridTradeShareActivity", content)
                    }
                    R.id.tv_stop -> {
                        val orderBean = adapter.B()[position] as TradeGridBean.OrderBean
                        mActivity?.let { activity ->
                            DialogHelper.showConfirmDialog(
                                activity,
                                resources.getString(R.string.grid_trade_cancel_dialog_content),
                                false,
                                object : DialogHelper.ConfirmCallback {
                                    override fun onConfirm() {
                                        applySixthText(orderBean.id) // 取消策略
                                    }
                                },
                                mContext?.getString(R.string.grid_trade_cancel_dialog_title)
                                    ?: "",
                                mContext?.getString(R.string.common_text_btnConfirm) ?: "",
                                mContext?.getString(R.string.cancel) ?: ""
                            )
                        }
                    }
                    R.id.tv_desc -> {
                        val orderBean = adapter.B()[position] as TradeGridBean.OrderBean
                        val content = Bundle()
                        content.putString("id", orderBean.id)
                        content.putString(
                            "coin",
                            MarketHelper.getCoinPair(
                                orderBean.baseCoin,
                                orderBean.quoteCoin
                            ).let {
                                "${it.first.toUpperCase()}/${it.second.toUpperCase()}"
                            }
                        )
                        content.putSerializable("bean", orderBean)
                        RouteNavigator.navigate("/main/GridTradeRecordActivity", content)
                    }
                }
            }
        })
        orderAdapter?.J0(this, findViewCached(ViewIds.rv_grid))
        orderAdapter?.D0(DefaultLoadMoreView())
    }

    /**
     * The mine filter forces the current symbol into the market list. An unknown symbol falls back
     * to the first listed one, or to an empty symbol when the list is empty. The config is then
     * reloaded so everything below uses the replacement.
     */
    @SuppressLint("SetTextI18n")
    private fun loadSymbolInfo(showMineFilter: Boolean = true) {
        configJson = MarketHelper
            .getSymbolConfig(PublicInfoDataService.getInstance().getCurrentSymbol())
        // With no config the symbol becomes an empty string.
        symbol = configJson?.optString("symbol") ?: ""
        if (showMineFilter) {
            val configJsonArray = MarketHelper.getSymbolList()
            var exist = false
            for (i in configJsonArray.indices) {
                if (this.symbol == configJsonArray[i].optString("symbol")) {
                    exist = true
                    break
                }
            }
            if (!exist) {
                if (configJsonArray.size > 0) {
                    // The fallback is written back to the shared service, so other screens also
                    // see the changed symbol.
                    PublicInfoDataService.getInstance().setCurrentSymbol(configJsonArray[0].optString("symbol"))
                } else {
                    PublicInfoDataService.getInstance().setCurrentSymbol("")
                }
                configJson = MarketHelper
                    .getSymbolConfig(PublicInfoDataService.getInstance().getCurrentSymbol())

                symbol = configJson?.optString("symbol") ?: ""
            }
        }
        // Coins are only replaced when the name has a "/". Otherwise the previous values stay.
        // Only the first two parts are used.
        val showName = MarketHelper.getMarketName(configJson)
        if (StringUtil.isNotEmpty(showName)) {
            if (showName!!.contains("/")) {
                val name: List<String> = showName.split("/")
                baseCoin2 = name[0]
                quoteCoin2 = name[1]
            }
        }

        // The display coin names are taken separately from the internal pair names, and the unit
        // labels below use the internal ones.
        val showCoinName = MarketHelper.getMarketShowName(configJson)
        if (StringUtil.isNotEmpty(showCoinName)) {
            if (showCoinName!!.contains("/")) {
                val name: List<String> = showCoinName.split("/")
                baseCoin = name[0]
                quoteCoin = name[1]
            }
        }

        pairName = configJson?.optString("showName", "") ?: ""
        // Missing "price" or "volume" decimals fall back to 2.
        pricePrecision = (configJson?.optInt("price", 2) ?: 2)
        amountScale = (configJson?.optInt("volume", 2) ?: 2)
        findViewCached<TextView>(ViewIds.tv_symbol)?.text = pairName

        findViewCached<SuperTextView>(ViewIds.stv_upper_price_unit)?.text = quoteCoin2.toUpperCase()
        findViewCached<SuperTextView>(ViewIds.stv_lower_price_unit)?.text = quoteCoin2.toUpperCase()
        findViewCached<SuperTextView>(ViewIds.stv_quote_invest_unit)?.text = quoteCoin2.toUpperCase()
        findViewCached<SuperTextView>(ViewIds.stv_base_invest_unit)?.text = baseCoin2.toUpperCase()

        findViewCached<EditText>(ViewIds.et_upper_price)
            ?.setFilters(arrayOf(DecimalInputFilter(pricePrecision)))
        findViewCached<EditText>(ViewIds.et_lower_price)
            ?.setFilters(arrayOf(DecimalInputFilter(pricePrecision)))
        // Quote-coin input is limited to price decimals and base-coin input to volume decimals,
        // matching the rounding used for their hints in bindAiInfo.
        findViewCached<EditText>(ViewIds.et_quote_invest)
            ?.setFilters(arrayOf(DecimalInputFilter(pricePrecision)))
        findViewCached<EditText>(ViewIds.et_base_invest)
            ?.setFilters(arrayOf(DecimalInputFilter(amountScale)))
        // Price gap is entered in percent with at most two decimals, like its hint.
        findViewCached<EditText>(ViewIds.et_price_gap)?.setFilters(arrayOf(DecimalInputFilter(2)))
    }
}
