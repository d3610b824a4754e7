package com.selvolio.chainup.gridtrade

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.common.dialog.DialogHelper
import com.selvolio.chainup.common.kline.adapter.KLineAdapter
import com.selvolio.chainup.common.socket.SocketClient
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.grid.adapter.GridTradeAdapter
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.SymbolSplitter
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.KeyUtils
import com.selvolio.chainup.util.PriceFormatter
import com.selvolio.chainup.util.StringUtil
import com.selvolio.chainup.util.ToastUtil2
import java.util.ArrayList
import org.json.JSONObject

class GridTradeFragment : BaseFragment(), g.c.a.c.a.b.k_2, SocketClient.SocketListener {

    private var dialogHelper: g.n.a.b? = null

    private var gridLevels: Int = 0

    private var loaded = false

    var adapter: GridTradeAdapter? = null
    var orderList: ArrayList<TradeGridBean.OrderBean> = arrayListOf()

    /**
     * Default pair; the quote and base fields below must stay consistent with it, since balance
     * text and warnings append them as unit suffixes.
     */
    private var symbol: String = "btcusdt"
    var quoteCurrency: String = "usdt" // usdt etc.
    var baseCurrency: String = "btc" // btc etc.

    private var profitAmount: String = "--"
    private var floatProfit: String = "--"

    /**
     * Set in refreshBalance to the formatted quote-currency balance (countCoinBalance), at that
     * coin's precision.
     */
    var sidePrice: String = "0"
    /**
     * Set in refreshBalance to the formatted base-currency balance (baseCoinBalance), at that
     * coin's precision.
     */
    var sellAmount: String = "0"
    /**
     * Page number for the order list. A value of 1 means the first page: loadOrders then shows the
     * loading dialog and replaces the list instead of appending to it.
     */
    var roundCount: Int = 1
    private val klineCount: Int

    private var hasWarningText = false

    private var klineInterval: String? = null
    private var klineList: ArrayList<KLineBean>? = null
    /**
     * The KLineAdapter is built on first access through viewModel, not when the fragment is
     * constructed.
     */
    private val klineLazy = lazy { KLineAdapter() }
    private val viewModel: KLineAdapter get() = klineLazy.value

    private val priceWatcher: TextWatcher
    private var amountWatcher: TextWatcher? = null
    private val chartHeight: Int

    /**
     * Clears the range and count fields, then the price and amount fields, without firing their
     * cross-update watchers.
     */
    private fun clearInputs() {
        view?.findViewById<EditText>(ViewIds.et_grid_high_price)?.setText("")
        view?.findViewById<EditText>(ViewIds.et_grid_low_price)?.setText("")
        view?.findViewById<EditText>(ViewIds.et_grid_count)?.setText("")
        resetInputs()
    }

    private fun resetInputs() {
        setPriceText("")
        setAmountText("")
        view?.findViewById<LinearLayout>(ViewIds.ll_grid_price)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
        view?.findViewById<LinearLayout>(ViewIds.ll_grid_amount)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
    }

    private fun setPriceText(price: String?) {
        // The price field carries amountWatcher. Detaching it while the text is set
        // programmatically keeps this write from triggering the watcher, and so from looping back
        // into the amount field.
        view?.findViewById<EditText>(ViewIds.et_grid_price)?.removeTextChangedListener(amountWatcher)
        view?.findViewById<EditText>(ViewIds.et_grid_price)?.setText(price)
        view?.findViewById<EditText>(ViewIds.et_grid_price)?.addTextChangedListener(amountWatcher)
    }

    private fun setAmountText(amount: String?) {
        // Same guard as setPriceText: priceWatcher sits on the amount field and is detached for
        // the duration of the write.
        view?.findViewById<EditText>(ViewIds.et_grid_amount)?.removeTextChangedListener(priceWatcher)
        view?.findViewById<EditText>(ViewIds.et_grid_amount)?.setText(amount)
        view?.findViewById<EditText>(ViewIds.et_grid_amount)?.addTextChangedListener(priceWatcher)
    }

    private fun resetSummaryViews() {
        view?.findViewById<TextView>(ViewIds.tv_grid_rose)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_rose)?.setTextColor(resources.getColor(R.color.text_color))
        view?.findViewById<TextView>(ViewIds.tv_grid_latest_price)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_latest_rose)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_latest_rose)?.setTextColor(resources.getColor(R.color.text_color))
        view?.findViewById<TextView>(ViewIds.tv_grid_high)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_low)?.setText("--")
    }

    private fun refreshBalance() {
        // When logged out, no request is made and zero balances are shown in both currencies.
        if (!LoginManager.checkLogin(context, false)) {
            view?.findViewById<TextView>(ViewIds.tv_grid_balance)?.text =
                String.format(resources.getString(R.string.grid_trade_balance), "0$quoteCurrency", "0$baseCurrency")
            return
        }
        if (!StringUtil.isNotEmpty(symbol)) {
            return
        }
        addDisposable(getApi().getGridBalance(symbol, consumer = object :
            ApiCallback() {
            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                ToastUtil2.showToast(false, message)
            }

            override fun onSuccess(jsonObject: JSONObject) {
                jsonObject.optJSONObject("data")?.let {
                    val baseLength = SymbolSplitter.getCoinPrecision(baseCurrency)
                    sellAmount = PriceFormatter.formatValue(it.optString("baseCoinBalance") ?: "0", baseLength)

                    val quoteLength = SymbolSplitter.getCoinPrecision(quoteCurrency)
                    sidePrice = PriceFormatter.formatValue(it.optString("countCoinBalance") ?: "0", quoteLength)

                    // The quote balance fills the first slot of the format string and the base
                    // balance the second.
                    view?.findViewById<TextView>(ViewIds.tv_grid_balance)?.text =
                        String.format(
                            resources.getString(R.string.grid_trade_balance),
                            "$sidePrice$quoteCurrency",
                            "$sellAmount$baseCurrency"
                        )
                }
            }
        }))
    }

    private fun updateWarning(value: String, suggestion: Int = 0) {
        // With hasWarningText set, the warning shows only for a positive value. The mode switch
        // picks the "min" text when checked and the "suggest" text otherwise.
        if (hasWarningText) {
            if (view?.findViewById<Switch>(ViewIds.switch_grid_mode)?.isChecked == true) {
                if (!isEmptyValue(value) && BigDecimalUtils.compare(value, "0") == 1) {
                    setWarningVisible2(true)
                    view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                        String.format(resources.getString(R.string.grid_trade_warning_min), "$value$quoteCurrency", suggestion.toString())
                    )
                    return
                }
            } else if (!isEmptyValue(value) && BigDecimalUtils.compare(value, "0") == 1) {
                setWarningVisible2(true)
                view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                    String.format(resources.getString(R.string.grid_trade_warning_suggest), "$value$quoteCurrency", suggestion.toString())
                )
                return
            }
        } else {
            // Without hasWarningText, the warning shows whenever high price, low price and count
            // are all filled, whatever the value is.
            val isNotEmptyValue = !isEmptyValue(view?.findViewById<EditText>(ViewIds.et_grid_high_price)?.text.toString()) &&
                    !isEmptyValue(view?.findViewById<EditText>(ViewIds.et_grid_low_price)?.text.toString()) &&
                    !isEmptyValue(view?.findViewById<EditText>(ViewIds.et_grid_count)?.text.toString())

            if (isNotEmptyValue) {
                if (view?.findViewById<Switch>(ViewIds.switch_grid_mode)?.isChecked == true) {
                    setWarningVisible2(true)
                    view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                        String.format(resources.getString(R.string.grid_trade_warning_min), "$value$quoteCurrency", suggestion.toString())
                    )
                } else {
                    setWarningVisible2(true)
                    view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                        String.format(resources.getString(R.string.grid_trade_warning_suggest), "$value$quoteCurrency", suggestion.toString())
                    )
                }
                return
            }
        }

        // Every path that does not return above hides the warning.
        setWarningVisible2(false)
    }

    private fun setWarningVisible2(visible: Boolean) {
        if (visible) {
            view?.findViewById<LinearLayout>(ViewIds.ll_grid_warning)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.visibility = View.INVISIBLE

            // the container is hidden only when the tip beside the warning is hidden too
            val isInvisible2 = view?.findViewById<TextView>(ViewIds.tv_grid_tip)?.visibility == View.INVISIBLE
            if (isInvisible2) {
                view?.findViewById<LinearLayout>(ViewIds.ll_grid_warning)?.visibility = View.GONE
            }
        }
    }

    /**
     * A null symbol, or the one already selected, leaves everything as it is.
     */
    private fun switchSymbol(newSymbol: String?) {
        if (newSymbol == null) {
            return
        }
        if (newSymbol != symbol) {
            PublicInfoDataService.getInstance().setGridSymbol(newSymbol)

            resetSummaryViews()
            if (StringUtil.isNotEmpty(symbol))
                // Sent for the symbol still held in the field, before the new symbol's ticker and
                // kline subscriptions below.
                this.sendSocketSubscription(KeyUtils.getTickerMessage(symbol, false))
            loadSymbolInfo(false)
            if (StringUtil.isNotEmpty(newSymbol)) {
                this.sendSocketSubscription(KeyUtils.getTickerMessage(newSymbol))
                this.sendSocketSubscription(KeyUtils.getKLineMessage(newSymbol, klineInterval).json)
            }
            // Reset before the balance, grid info and orders are reloaded for the new symbol.
            loaded = false
            refreshBalance()

            clearInputs()
            loadGridInfo()
            // Restarts paging at page 1 for the new symbol.
            reloadOrders()
        }
    }

    private fun cancelOrder(orderId: String) {
        addDisposable(getApi().cancelGridOrder(orderId, symbol, object : ApiCallback() {
            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_cancel_failed))
            }

            override fun onSuccess(jsonObject: JSONObject) {
                jsonObject.optJSONObject("data")?.let {
                    // optInt yields 0 when the key is missing, so a response without errorNum is
                    // treated as a full success.
                    val num = it.optInt("errorNum")
                    if (num > 0) {
                        val message = String.format(resources.getString(R.string.grid_trade_cancel_suc_num), num)
                        // If the host activity is gone, no dialog is shown, and polling and kline
                        // cleanup are skipped as well.
                        val hostActivity = getHostActivity() ?: return
                        DialogHelper.showConfirmDialog(hostActivity, message,
                            object : DialogHelper.ConfirmCallback {
                                override fun onConfirm() {
                                    // With a partial failure, polling stops only once the user
                                    // confirms the dialog.
                                    stopPolling()
                                    cleanupKLine()
                                }
                            },
                            resources.getString(R.string.grid_trade_cancel_suc_title),
                            resources.getString(R.string.lend_home_dialog_confirm)
                        )
                    } else {
                        ToastUtil2.showToast(true, resources.getString(R.string.grid_trade_cancel_success))
                        stopPolling()
                        cleanupKLine()
                    }
                }
            }
        }))
    }

    private fun loadOrders() {
        // When logged out, the list is emptied and the adapter notified, but only if it held
        // anything.
        if (!LoginManager.checkLogin(getMActivity(), false)) {
            if (orderList.size > 0) {
                orderList.clear()
                adapter?.E0(orderList)
            }
            return
        }
        if (roundCount == 1) {
            showLoadingDialog()
        }

        addDisposable(
            getApi().getGridOrderList(
                roundCount, klineCount, 0,
                if (view?.findViewById<Switch>(ViewIds.switch_current_symbol)?.isChecked == true) symbol else "", object : ApiCallback() {
                    override fun onFailure(code: Int, message: String?) {
                        super.onFailure(code, message)
                        ToastUtil2.showToast(false, message)
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        if (roundCount == 1) {
                            closeLoadingDialog()
                            jsonObject.optJSONObject("data")?.let {
                                try {
                                    val history = Gson().fromJson(it.toString(), TradeGridBean::class.java)

                                    // The old list is emptied and then replaced by the parsed
                                    // list, so the adapter is handed the new list object.
                                    orderList.clear()
                                    orderList = history.orders
                                    adapter?.E0(orderList)
                                } catch (e: JsonParseException) {
                                    ToastUtil2.showToast(false, resources.getString(R.string.warn_data_parse_failed))
                                }
                            }
                        } else {
                            jsonObject.optJSONObject("data")?.let {
                                try {
                                    val history = Gson().fromJson(it.toString(), TradeGridBean::class.java)

                                    // A later page with orders is appended and f0 is called; an
                                    // empty page calls g0 instead.
                                    if (history.orders.size > 0) {
                                        orderList.addAll(history.orders)
                                        adapter?.f0()
                                    } else {
                                        adapter?.g0()
                                    }
                                } catch (e: JsonParseException) {
                                    ToastUtil2.showToast(false, resources.getString(R.string.warn_data_parse_failed))
                                }
                            }
                        }
                    }
                }
            )
        )
    }

    private fun refreshUserData() {
        if (!LoginManager.checkLogin(getMActivity(), false)) {
            return
        }
        showLoadingDialog()
        addDisposable(
            getApi().setGridSwitch(
                1,
                object : ApiCallback() {
                    override fun onSuccess(jsonObject: JSONObject) {
                        closeLoadingDialog()
                        // The grid is marked opened locally only after the server accepts the
                        // switch request.
                        UserDataService.getInstance().setGridOpened(true)
                    }
                }
            )
        )
    }

    private fun reloadOrders() {
        // The page is reset before loadOrders runs, so it takes the first-page path and replaces
        // the list.
        roundCount = 1
        orderList.clear()
        loadOrders()
    }

    private fun submitOrder(value: String) {
        addDisposable(
            getApi().createGridOrder(value, object : ApiCallback(getMContext()) {
                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    ToastUtil2.showToast(false, message)
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    ToastUtil2.showToast(true, resources.getString(R.string.grid_trade_submit_order_success))

                    stopPolling()
                    cleanupKLine()

                    // When visible, the cached profit texts are reapplied; otherwise the panel is
                    // reset.
                    if (visibleToUser) {
                        applyThirdText(floatProfit)
                        applySecondText(profitAmount)
                    } else {
                        resetPanel()
                    }
                }
            })
        )
    }
}
