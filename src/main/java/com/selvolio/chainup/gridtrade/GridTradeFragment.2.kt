package com.selvolio.chainup.gridtrade

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.chainup.exchange.bikicoin.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.grid.bean.TradeGridBackPreviewBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_market.util.CoinPairHelper
import com.selvolio.chainup.new_version.activity.leverage.TradeFragment
import com.selvolio.chainup.ui.socket.listener.SocketListener
import com.selvolio.chainup.ui.widget.dialog.DialogCallback
import com.selvolio.chainup.ui.widget.dialog.DialogHelper
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtil2
import g.c.a.c.a.b.k_2
import kotlinx.android.synthetic.main.fragment_grid_trade.*
import org.json.JSONObject

class GridTradeFragment : BaseFragment(), k_2,
SocketListener {

    private var dialogHelper: g.n.a.b? = null
    private var state = 0
    private var symbol = "btcusdt"
    private var quoteCoin2 = "usdt"
    private var baseCoin2 = "btc"
    private var lastPrice = "--"
    private var avgPriceText = "--"
    private var investAmount = "0"
    private var buyAmount = "0"
    private var sellAmount = "0"
    private val klineCount = 20
    private var hasWarningText = false
    private val priceWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private var loaded = false
    private fun showWarning(minCoin: String, entrustCount: Int = 0) {
        if (hasWarningText) {
            if (sw_stop_liquidation?.isChecked == true) {
                // compare returning 1 means minCoin is strictly greater than zero, so a blank,
                // zero or negative minimum hides the warning instead of showing it.
                if (!isEmptyInput(minCoin) && BigDecimalUtils.compare(minCoin, "0") == 1) {
                    setWarningVisible(true)
                    tv_grid_number_warning?.text =
                        String.format(
                            resources.getString(R.string.grid_trade_warning_min),
                            minCoin + baseCoin2,
                            entrustCount.toString()
                        )
                } else {
                    setWarningVisible(false)
                }
            } else {
                if (!isEmptyInput(minCoin) && BigDecimalUtils.compare(minCoin, "0") == 1) {
                    setWarningVisible(true)
                    tv_grid_number_warning?.text =
                        String.format(
                            resources.getString(R.string.grid_trade_warning_suggest),
                            minCoin + baseCoin2,
                            entrustCount.toString()
                        )
                } else {
                    setWarningVisible(false)
                }
            }
        } else {
            // Without a minimum-coin hint, the warning appears only once max price, min price and
            // investment are all filled in. Any blank field hides it, and minCoin is not checked.
            if (isEmptyInput(et_grid_max_price?.text.toString())
                || isEmptyInput(et_grid_min_price?.text.toString())
                || isEmptyInput(et_grid_invest?.text.toString())
            ) {
                setWarningVisible(false)
                return
            }

            // The stop-liquidation switch chooses the wording: on shows the required-minimum text,
            // off shows the suggestion text. Both templates take minCoin with the base coin
            // appended, plus the order count.
            if (sw_stop_liquidation?.isChecked == true) {
                setWarningVisible(true)
                tv_grid_number_warning?.text =
                    String.format(
                        resources.getString(R.string.grid_trade_warning_min),
                        minCoin + baseCoin2,
                        entrustCount.toString()
                    )
            } else {
                setWarningVisible(true)
                tv_grid_number_warning?.text =
                    String.format(
                        resources.getString(R.string.grid_trade_warning_suggest),
                        minCoin + baseCoin2,
                        entrustCount.toString()
                    )
            }
        }
    }


    private var tradeGridAiBean: TradeGridAIBean? = null


    private fun requestPreview(
        minPrice: String,
        maxPrice: String,
        gridCount: String,
        investPrice: String,
        lossPrice: String,
        profitPrice: String
    ) {
        addRequest(
            tradeApi().gridPreview(
                baseCoin2,
                quoteCoin2,
                symbol,
                minPrice,
                maxPrice,
                gridCount,
                investPrice,
                lossPrice,
                profitPrice,
                object : ApiCallback(apiContext()) {
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        ToastUtil2.show(false, msg)
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        // A response without a "data" object shows nothing, with no toast and no
                        // dialog.
                        jsonObject.optJSONObject("data")?.let {
                            try {
                                val previewBean = Gson().fromJson(
                                    it.toString(),
                                    TradeGridBackPreviewBean::class.java
                                )
                                //增加币的名称
                                val pair = CoinPairHelper.getShowCoinNames(
                                    previewBean.baseCoin,
                                    previewBean.quoteCoin
                                )
                                // If the host activity is gone, the return leaves onSuccess
                                // without showing the preview.
                                DialogHelper.showGridPreview(
                                    hostActivity()
                                        ?: return,
                                    previewBean.priceMin + " - " + previewBean.priceMax + " " + pair.second.toUpperCase(),
                                    previewBean.entrustCount.toString() + resources.getString(
                                        R.string.grid_trade_count
                                    ),
                                    previewBean.singleBuy + pair.second.toUpperCase(),
                                    previewBean.singleSell + pair.first.toUpperCase(),
                                    previewBean.annualizedReturn + "%",
                                    true,
                                    true,
                                    object : DialogCallback() {
                                        override fun onConfirm() {
                                        }

                                        override fun onCancel() {
                                        }
                                    }
                                )
                            } catch (e: JsonParseException) {
                                //解析失败，弹出toast提示
                                ToastUtil2.show(
                                    false,
                                    resources.getString(R.string.warn_data_parse_failed)
                                )
                            }
                        }
                    }
                })
        )
    }

    /**
     * 检查是否登录 与 是否启用过
     */
    private fun checkLoginAndLoad() {
        // Nothing is requested for a logged-out user. The false flag is passed through to
        // LoginManager unchanged.
        if (!LoginManager.checkLogin(loginContext(), false)) {
            return
        }
        UserDataService.getInstance().let {
            // The agreement check runs only when no user data is cached. With cached data this
            // method does nothing more.
            if (!it.hasUserData()) {
                showLoading()
                addRequest(tradeApi().checkTradeAgreement(1, object : ApiCallback() {
                    override fun onSuccess(jsonObject: JSONObject) {
                        hideLoading()
                        // A missing or false "data" flag counts as not agreed and opens the
                        // confirm dialog.
                        if (!jsonObject.optBoolean("data")) {
                            context?.let { context ->
                                setPagerHelper(
                                    DialogHelper.showConfirmDialog(
                                        context,
                                        object : DialogCallback() {
                                            override fun onConfirm() {
                                                // Confirming refreshes this fragment's symbol state.
                                                refreshSymbolState(this@GridTradeFragment)
                                            }

                                            // Cancelling sends the parent back to its default tab.
                                            // This cast requires the fragment to be hosted inside
                                            // a TradeFragment.
                                            override fun onCancel() {
                                                (parentFragment as TradeFragment).onTabSelected(
                                                    TradeFragment.defaultTab()
                                                )
                                            }
                                        })
                                )
                                // The dialog is stored through setPagerHelper first, so
                                // getPagerHelper returns it here. If context was null, neither
                                // call runs.
                                getPagerHelper()?.D()
                            }
                        }
                    }
                }))
            }
        }
    }

    private fun setWarningVisible(isShowWarning: Boolean) {
        //true 展示   false 不展示
        if (isShowWarning) {
            ll_grid_warning?.visibility = View.VISIBLE
            tv_grid_number_warning?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the number warning's space in the layout. The whole container
            // collapses to GONE only when the liquidation warning is also INVISIBLE. A liquidation
            // warning that is still visible, or already GONE, leaves the container as it is.
            tv_grid_number_warning?.visibility = View.INVISIBLE
            if (tv_grid_liquidation_warning?.visibility == View.INVISIBLE) {
                ll_grid_warning?.visibility = View.GONE
            }
        }
    }

}
