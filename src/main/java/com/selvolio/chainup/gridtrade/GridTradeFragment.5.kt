package com.selvolio.chainup.gridtrade

import android.text.Editable
import android.text.TextWatcher
import com.chainup.exchange.bikicoin.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.chart.kline.adapter.KLineDataHelper
import com.selvolio.chainup.chart.ws.SocketClient
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.DecimalInputFilter
import com.selvolio.chainup.util.KeyUtils
import com.selvolio.chainup.util.ToastUtil2
import kotlinx.android.synthetic.main.fragment_grid_trade.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale

class GridTradeFragment : BaseFragment(), g.c.a.c.a.b.k, SocketClient.SocketListener {

    var tradeGridAiBean: TradeGridAIBean? = null

    private var dialogHelper: g.n.a.b? = null
    private var loaded = false
    private var isAmountEdited = false
    private var lastRefreshTime = 0L

    private var symbol = "btcusdt"

    // base／quote 货币
    private var baseCoin = "BTC"
    private var quoteCoin = "USDT"
    private var lastPrice = "--"
    private var avgPriceText = "--"
    private var baseAmount = "0"
    private var baseLossMin = "0"
    private var buyAmount = "0"
    private var sellAmount = "0"

    private val klineCount = 0

    private var amountScale = 2

    // 最多保留的 K 线条数
    private val klineCount2 = 500

    // true 时按 AI 推荐参数下单
    private var hasWarningText = false

    private fun submitGridOrder(isTerm: Boolean) {
        // Blank input and any value equal to zero (such as "0.00") are both sent as "0".
        val amountQuote = et_amount2?.text.toString().let {
            if (isEmptyText(it.trim()) || BigDecimalUtils.compare(it.trim(), "0") == 0) "0" else it.trim()
        }
        val minQuote = et_amount3?.text.toString().let {
            if (isEmptyText(it.trim()) || BigDecimalUtils.compare(it.trim(), "0") == 0) "0" else it.trim()
        }
        var lowerPainPrice: String
        var upperPainPrice: String
        var stepPercent: String
        var apiCallback: ApiCallback
        var priceType: String

        if (hasWarningText) {
           // The AI step is a percentage and the request takes a fraction: "0.5" becomes "0.005".
           // A missing AI step, min or max is sent as "0".
           stepPercent = BigDecimalUtils.formatPlain(BigDecimalUtils.div(
               tradeGridAiBean?.aiInfo?.stepPercent ?: "0",
               "100"
           ).toPlainString()).toString()
            lowerPainPrice = tradeGridAiBean?.aiInfo?.priceMin ?: "0"
            upperPainPrice = tradeGridAiBean?.aiInfo?.priceMax ?: "0"
            // Price type "2" goes with the AI parameters and "1" with the manual ones. Each has
            // its own callback carrying the same two amounts.
            priceType = "2"
            apiCallback=AiParamsCallback(this,minQuote,amountQuote,getMActivity())
        }else{
            lowerPainPrice = et_range_low?.text.toString().trim()
            upperPainPrice = et_range_high?.text.toString().trim()
            // Manual range and step are read as typed, apart from trimming. They are not checked
            // for blank or zero here.
            stepPercent = BigDecimalUtils.formatPlain(BigDecimalUtils.div(
                et_step?.text.toString().trim(),
                "100"
            ).toPlainString()).toString()
            priceType = "1"
            apiCallback=ManualParamsCallback(this,minQuote,amountQuote,getMActivity())
        }
        addDisposable(
            getGridApi().createGrid(
                baseCoin.lowercase(Locale.getDefault()),
                quoteCoin.lowercase(Locale.getDefault()),
                symbol,
                lowerPainPrice,
                upperPainPrice,
                stepPercent,
                minQuote,
                amountQuote,
                priceType,
                isTerm,
                apiCallback
            )
        )
    }

    private fun loadGridInfo() {
        // Nothing is requested until the fragment is loaded and a symbol is set.
        if (isEmptyText(symbol) || !loaded) return

        showLoadingDialog()
        addDisposable(getGridApi().getGridInfo(symbol, object : ApiCallback() {
            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                ToastUtil2.showToast(false,msg)
            }
            override fun onSuccess(jsonObject: JSONObject) {
                closeLoadingDialog()
                jsonObject.optJSONObject("data")?.let { data ->
                    try {
                    // On a parse error the method returns before any view is changed, so the
                    // screen keeps its previous state.
                    tradeGridAiBean = Gson().fromJson(data.toString(), TradeGridAIBean::class.java)
                    } catch (e: JsonParseException) {
                        ToastUtil2.showToast(false, resources.getString(R.string.warn_data_parse_failed))
                        return
                    }
                    refreshAiInfo()
                    // Only an explicit 0 hides the AI option. A null isOpenAi falls through to the
                    // branch that shows it.
                    if (tradeGridAiBean?.symbolInfo?.isOpenAi == 0) {
                        rb_ai_grid?.visibility = android.view.View.GONE
                        rb_manual_grid?.isChecked = true
                        refreshGridStatus()
                        applyFirstFlag(false)
                        applySecondFlag(false)
                    } else {
                        rb_ai_grid?.visibility = android.view.View.VISIBLE
                        refreshAiInfo()
                        // The AI tab is selected only while the fragment is visible; otherwise
                        // manual mode is forced, as when AI is off.
                        if (visibleToUser) rb_ai_grid?.isChecked = true
                        else{
                            rb_manual_grid?.isChecked = true
                            refreshGridStatus()
                            applyFirstFlag(false)
                            applySecondFlag(false)
                        }
                    }
                    sw_grid_mineral?.isChecked = true

                    // A null miningSwitch is treated like false: the mining rows are hidden.
                    if (tradeGridAiBean?.symbolInfo?.miningSwitch == true) {
                        tv_grid_mineral_title?.visibility = android.view.View.VISIBLE
                        tv_grid_mineral_rate?.visibility = android.view.View.VISIBLE
                            if (!LoginManager.checkLogin(getMContext(),false)){
                                btnConfirm?.setTextContent((resources.getString(R.string.sl_str_login_register)))
                        }else{
                                btnConfirm?.setTextContent( resources.getString(R.string.grid_mineral_login))
                            }
                    }else{
                        tv_grid_mineral_title?.visibility = android.view.View.GONE
                        tv_grid_mineral_rate?.visibility = android.view.View.GONE
                        if (LoginManager.checkLogin(getMContext(),false)){
                            btnConfirm?.setTextContent( resources.getString(R.string.common_text_btnConfirm))
                        } else btnConfirm?.setTextContent((resources.getString(R.string.sl_str_login_register)))
                    }
                }
            }
        }))
    }

    private fun updateKLineData(s: String) {

        doAsync{
            val jsonObject = JSONObject(s)
            val contentType = object : TypeToken<ArrayList<KLineBean>>() {}.type

            val gson = GsonBuilder().setPrettyPrinting().create()
            val newkLineList = gson.fromJson<ArrayList<KLineBean>>(
                jsonObject.getJSONArray("data").toString(), contentType )

            setKLines(newkLineList)

            // Keep only the newest klineCount2 bars. For example, 620 bars become indices 120 to
            // 619. The slice is copied into a new ArrayList so the stored list does not depend on
            // the larger list it came from.
            if (getKLines() != null && getKLines()!!.size > klineCount2) {
                setKLines(ArrayList(getKLines()!!.subList(getKLines()!!.size - klineCount2, getKLines()!!.size)))
            }
            KLineDataHelper.calculate(getKLines())

            // Parsing and indicator calculation run off the main thread; only the chart and
            // view-model updates are posted back here.
            uiThread {
                getViewModel().setData(getKLines())
                kline_chart?.notifyChanged()
                kline_chart?.refreshComplete()

            }
            // This runs on the background thread right after the UI block is posted, so it may
            // finish before the chart has been refreshed.
            setSymbolLabel(KeyUtils.buildKlineRequest(getSymbol(), getMarketType()).json)
        }
    }

    private var klineInterval: String? = null

    private var klineList: ArrayList<KLineBean>? = null

    private val priceWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = Unit
    }

    private var amountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            // Records that the user has typed an amount.
            isAmountEdited = true
            betAmountText = s?.toString().orEmpty()
            // A negative scale from the filter is clamped to 0.
            amountScale = 0.coerceAtLeast(DecimalInputFilter.scaleOf(betAmountText))
            updateAverageCostNoVm()
            applyFullAmount()
        }
    }


}
