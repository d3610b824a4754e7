package com.selvolio.chainup.gridtrade

import android.text.TextWatcher
import android.view.View
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.grid.adapter.GridTradeAdapter
import com.selvolio.chainup.kline.view.KLineChartView
import com.selvolio.chainup.lib.chart.helper.KLineUtil
import com.selvolio.chainup.lib.socket.SocketClient
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.KeyUtils
import com.selvolio.chainup.util.LogUtil
import com.selvolio.chainup.util.StatisticsUtil
import com.selvolio.chainup.util.TickParser
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class GridTradeFragment : BaseFragment(), g.c.a.c.a.b.k_2, SocketClient.SocketListener {

    private var dialogHelper: g.n.a.b? = null
    private var selectedIndex = 0
    private var loaded = false
    private var isAmountEdited = false
    private var lastRefreshTime = 0L
    private var viewCache: HashMap<Int, View>? = null
    private var orderAdapter: GridTradeAdapter? = null
    private var orderList = ArrayList<TradeGridBean.OrderBean>()
    private var symbol = "btcusdt"
    private var quoteCoin = "usdt"
    private var priceText = "--"
    private var amount = "0"
    private var hasWarningText: Boolean = false
    private var klineInterval: String? = null

    private lateinit var priceWatcher: TextWatcher


    /**
     * Messages with a "tick" are live ticker or K-line pushes; messages without one are checked
     * for a "data" payload, which is how the K-line history reply arrives.
     */
    fun onSocketMessage(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val isNull = jsonObject.isNull("tick")
            if (!isNull) {

                val channel = jsonObject.getString("channel")

                if (channel == KeyUtils.getTickerChannel(symbol, isSub = true)) {
                    val jsonString = jsonObject.toString()
                    val tickRep = TickParser.parse(jsonString)
                    updateTicker(tickRep.tick)
                    return
                } else if (jsonObject.getString("channel") == KeyUtils.getKLineChannel(symbol, klineInterval).channel) {
                    // K-line parsing and indicator recalculation run off the main thread; chart
                    // view calls inside are posted back with runOnUiThread.
                    doAsync {
                        val kLineBean = KLineBean()

                        val value = jsonObject.optJSONObject("tick")
                        kLineBean.id = value.optLong("id")
                        // The string is parsed as BigDecimal first, then narrowed to Float for the
                        // chart, so precision beyond Float is lost.
                        kLineBean.openPrice = value.optString("open")
                            .toBigDecimal().toFloat()
                        kLineBean.closePrice = value.optString("close")
                            .toBigDecimal().toFloat()
                        kLineBean.highPrice = value.optString("high")
                            .toBigDecimal().toFloat()
                        kLineBean.lowPrice = value.optString("low")
                            .toBigDecimal().toFloat()
                        kLineBean.volume = value.optString("vol")
                            .toBigDecimal().toFloat()

                        try {
                            if (kLines.isNotEmpty()) {
                                val lastBean = kLines.last()
                                // The same id means the current bar is still forming, so it
                                // replaces the last entry instead of adding a new bar.
                                if (lastBean.id == value.optLong("id")) {
                                    kLines[kLines.lastIndex] = kLineBean
                                    // Indicators are recomputed over the whole list, since a
                                    // changed last bar alters the values derived from it.
                                    KLineUtil.calculate(kLines)
                                    kLineController().changeItem(
                                        kLines.lastIndex,
                                        kLineBean
                                    )
                                } else {
                                    kLines.add(kLineBean)
                                    KLineUtil.calculate(kLines)
                                    requireActivity().runOnUiThread {
                                        kLineController().addItem(kLineBean)
                                        (findViewCached(
                                            ViewIds.klineChartView
                                        ) as KLineChartView?)?.notifyChanged()
                                        (findViewCached(
                                            ViewIds.klineChartView
                                        ) as KLineChartView?)?.refreshEnd()
                                    }
                                }
                            } else {
                                kLines.add(kLineBean)
                                KLineUtil.calculate(kLines)
                                requireActivity().runOnUiThread {
                                    kLineController().addItem(kLineBean)
                                    (findViewCached(
                                        ViewIds.klineChartView
                                    ) as KLineChartView?)?.notifyChanged()
                                    (findViewCached(
                                        ViewIds.klineChartView
                                    ) as KLineChartView?)?.refreshEnd()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // A "tick" message on neither channel is dropped here and never reaches the
                // history check below.
                return
            }
            if (!jsonObject.isNull("data")) {
                // The history channel is rebuilt from the current symbol and interval, so a reply
                // for a previous interval does not match and is ignored.
                val channel = KeyUtils.getKLineHistoryChannel(symbol, klineInterval)
                val klineChannelString = channel.channel
                if (jsonObject.getString("channel") == klineChannelString) {
                    updateKLineData(data);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing stops findViewCached from
        // returning stale views.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }


    fun getVisibleToUser(): Boolean {
        return hasWarningText
    }

    fun setVisibleToUser(visibleToUser: Boolean) {
        hasWarningText = visibleToUser
    }

    fun setAmount(mAmount: String) {
        amount = mAmount
    }

    fun isDataLoaded(): Boolean {
        return loaded
    }

    override fun onVisibilityChanged(visibleToUser: Boolean) {
        super.onVisibilityChanged(visibleToUser)
        LogUtil.d(
            "=======",
            "fragmentVisibile==GridTradeFragment==isVisible is ${isVisible}" + "," + "mIsVisibleToUser is $visibleToUser" + ", mTradeVisibility is $isAmountEdited"
        )
        // Pushes are wanted only while the page is shown and isAmountEdited is set; in every other
        // case the listener is removed.
        if (isVisible && visibleToUser && isAmountEdited) {
            val curTime = System.currentTimeMillis()

            // The listener and quotes are refreshed on every qualifying call; only the heavier
            // reload below is throttled.
            SocketClient.getInstance()?.addListener(this)
            fetchSymbolQuotes()

            //防抖
            if (curTime - lastRefreshTime > 1000) {
                StatisticsUtil.onPageStart("网格交易")
                lastRefreshTime = curTime

                clearInputs()
                loadData()

                if (!LoginManager.isLogin(getHostActivity(), false)) {
                    (findViewCached(ViewIds.actionButton) as CommonlyUsedButton?)?.setTextContent(resources.getString(R.string.sl_str_login_register))
                    // A logged-out user must not see orders from an earlier session; the adapter
                    // is only notified if there was something to clear.
                    if (orderList.size > 0) {
                        orderList.clear()
                        orderAdapter?.E0(orderList)
                    }
                } else {
                    (findViewCached(ViewIds.actionButton) as CommonlyUsedButton?)?.setTextContent(resources.getString(R.string.common_text_btnConfirm))
                    if (isVisible && isAmountEdited) {
                        reloadOrders()
                        refreshBalance()
                        // Skipped while the dialog is showing so it is not opened twice.
                        if (dialogHelper == null || !dialogHelper!!.isVisible) {
                            checkLoginAndLoad()
                        }
                    }
                }
                loadGridInfo()
            }
        } else {
            SocketClient.getInstance()?.removeListener(this@GridTradeFragment)
        }
    }


}
