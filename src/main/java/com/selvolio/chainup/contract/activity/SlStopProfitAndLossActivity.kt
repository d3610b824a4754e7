/*
 * Shows and edits the take-profit and stop-loss trigger orders of one contract position, which
 * arrives in the intent as "infoBean". loadData looks up the contract and ticker in
 * ContractManager and fetches the user's plan orders. It fills the two price fields from any order
 * with the position's pid. It also installs watchers that trim each typed price to the contract's
 * px_unit precision, warn when the price sits on the wrong side of lastPrice, and show an
 * estimated result. Confirm sends the checked orders one after another through submitTriggerOrder,
 * and cancel removes the checked existing orders through cancelOrderRequest; either chain finishes
 * with RESULT_OK only after its last request succeeds.
 */
package com.selvolio.chainup.contract.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.data.bean.ContractOrder
import com.selvolio.chainup.contract.data.bean.ContractOrders
import com.selvolio.chainup.contract.data.bean.ContractPosition
import com.selvolio.chainup.contract.data.bean.ContractTicker
import com.selvolio.chainup.model.web.WebType
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.util.DecimalCompareUtil
import com.selvolio.chainup.util.KeyboardUtil
import com.selvolio.chainup.util.LogUtil
import com.selvolio.chainup.util.ToastUtil
import com.selvolio.chainup.util.ResultToastUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 止盈止损下单界面
 */
class SlStopProfitAndLossActivity : BaseActivity() {
    // 点击的持仓信息
    private var position: ContractPosition? = null
    // 合约信息
    private var contract: Contract? = null
    // 合约ticker
    private var ticker: ContractTicker? = null
    // 自动刷新
    private var refreshDisposable: Disposable? = null
    /**
     * Lazily created by getViewCached; maps a view id to the result of findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 初始化当前价格
    private var lastPrice = "0"

    // 已有止盈订单
    private var profitOrder: ContractOrder? = null
    // 已有止损订单
    private var lossOrder: ContractOrder? = null

    // 预先填写的止盈止损
    private var profitPriceText: String = ""
    /**
     * This and profitPriceText are written only by refreshOrderUi, with the formatted price of an
     * existing order; submitStopOrders declares locals with the same names instead of reading
     * them.
     */
    private var lossPriceText: String = ""

    /**
     * Both buttons are enabled only after loadData has attached their listeners.
     */
    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        initCloseButton()
        loadData()
        (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.setEnable(true)
        (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.setEnable(true)
    }

    override fun getLayoutId(): Int = R.layout.sl_activity_stop_profit_and_loss

    /**
     * Reads the position, then the contract by the position's instrument_id, then the ticker by
     * the contract's instrument_id. The !! calls throw if the extra is missing or ContractManager
     * has no contract for it. contract must be set before loadExistingOrders runs, because that
     * method dereferences its instrument_id.
     */
    fun loadData() {
        position = intent.getParcelableExtra<ContractPosition>("infoBean")
        contract = ContractManager.getContract(position?.instrument_id!!)
        ticker = ContractManager.getTicker(contract?.instrument_id!!)
        // 发现已有的止盈止损订单
        loadExistingOrders()
        // lastPrice stays "0" when no ticker is cached. Every positive price then compares above
        // it, so long profit and short loss prices never warn, while long loss and short profit
        // prices always warn.
        if (ticker != null) {
            lastPrice = ticker?.last_px ?: "0"
            LogUtil.d("=======", "lastPrice is $lastPrice")
        }

        // 止盈信息监听
        (getViewCached(ViewIds.et_profit_price) as EditText?)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit, including those made by setText in refreshOrderUi,
            // normalizePriceInput and submitStopOrders, so those calls also redraw the warning and
            // the estimate.
            override fun afterTextChanged(editable: Editable?) {
                // An empty field hides the warning and the estimate, but tv_profit_price keeps
                // showing its previous text.
                if (TextUtils.isEmpty(editable)) {
                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.visibility = View.GONE
                    (getViewCached(ViewIds.ll_profit_estimate) as LinearLayout?)?.visibility = View.GONE
                } else {
                    // 处理小数点前
                    normalizePriceInput(getViewCached(ViewIds.et_profit_price) as EditText, contract!!)
                    (getViewCached(ViewIds.tv_profit_price) as TextView?)?.text =
                        (getViewCached(ViewIds.et_profit_price) as EditText?)?.text.toString()
                    // normalizePriceInput may have called setText, which re-enters this watcher.
                    // The outer pass then goes on reading the already trimmed text, so both passes
                    // show the same result.
                    if (null != contract && null != position) {
                        // A side other than 1 or 2 matches no branch, so the warning and the
                        // estimate keep whatever visibility they had.
                        when (position?.side) {
                            // 多仓
                            1 -> {
                                // 判断止盈价格是否合法，多仓里面：止盈价格必须>最新价才可以保存
                                if (DecimalCompareUtil.compare(
                                        (getViewCached(ViewIds.et_profit_price) as EditText).text.toString(),
                                        lastPrice
                                    ) == -1
                                ) {
                                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.visibility =
                                        View.VISIBLE
                                    (getViewCached(ViewIds.ll_profit_estimate) as LinearLayout?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.let { warningView ->
                                        warningView.text =
                                            String.format(
                                                resources.getString(R.string.sl_str_stop_profit_buy_last_price_warning),
                                                lastPrice
                                            )

                                    }
                                } else {
                                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.ll_profit_estimate) as LinearLayout?)?.visibility =
                                        View.VISIBLE
                                    // The estimate text is the label string directly followed by
                                    // estimateProfitLoss's result. That result is empty for
                                    // contract areas other than 1, 3 and 4.
                                    if (null != contract) {
                                        (getViewCached(ViewIds.tv_profit_estimate) as TextView?)?.let { estimateView ->
                                            estimateView.text =
                                                resources.getString(R.string.sl_str_stop_profit_price_estimate) + estimateProfitLoss(
                                                    getViewCached(ViewIds.et_profit_price) as EditText,
                                                    contract!!
                                                )
                                        }
                                    }

                                }
                            }
                            // 空仓
                            2 -> {
                                // 判断止盈价格是否合法，空仓里面：止盈价格必须<最新价才可以保存
                                if (DecimalCompareUtil.compare(
                                        (getViewCached(ViewIds.et_profit_price) as EditText).text.toString(),
                                        lastPrice
                                    ) == 1
                                ) {
                                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.visibility =
                                        View.VISIBLE
                                    (getViewCached(ViewIds.ll_profit_estimate) as LinearLayout?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.let { warningView ->
                                        warningView.text =
                                            String.format(
                                                resources.getString(R.string.sl_str_stop_profit_sell_last_price_warning),
                                                lastPrice
                                            )
                                    }

                                } else {
                                    (getViewCached(ViewIds.tv_profit_warning) as TextView?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.ll_profit_estimate) as LinearLayout?)?.visibility =
                                        View.VISIBLE
                                    // Example with lastPrice "100": on a short position, typing 90
                                    // gives compare -1, so no warning and the estimate shows;
                                    // typing 110 gives 1 and shows the sell warning with 100
                                    // filled in.
                                    if (null != contract) {
                                        (getViewCached(ViewIds.tv_profit_estimate) as TextView?)?.let { estimateView ->
                                            estimateView.text =
                                                resources.getString(R.string.sl_str_stop_profit_price_estimate) + estimateProfitLoss(
                                                    getViewCached(ViewIds.et_profit_price) as EditText,
                                                    contract!!
                                                )
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        })

        // 止损信息监听
        (getViewCached(ViewIds.et_loss_price) as EditText?)?.addTextChangedListener(object : TextWatcher{
            // Mirrors the profit watcher with the opposite rules: a long position warns when the
            // loss price is above lastPrice, and a short position when it is below.
            override fun afterTextChanged(editable: Editable?) {
                // Same empty handling as the profit field; tv_loss_price keeps its last text.
                if (TextUtils.isEmpty(editable)) {
                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.visibility = View.GONE
                    (getViewCached(ViewIds.ll_loss_estimate) as LinearLayout?)?.visibility = View.GONE
                } else {
                    // 处理小数点前
                    normalizePriceInput(getViewCached(ViewIds.et_loss_price) as EditText, contract!!)
                    (getViewCached(ViewIds.tv_loss_price) as TextView?)?.text =
                        (getViewCached(ViewIds.et_loss_price) as EditText?)?.text.toString()

                    if (null != contract && null != position) {
                        when (position?.side) {
                            // 多仓
                            1 -> {
                                // 判断止损价格是否合法，多仓里面：止损价格必须<最新价才可以保存
                                if (DecimalCompareUtil.compare(
                                        (getViewCached(ViewIds.et_loss_price) as EditText).text.toString(),
                                        lastPrice
                                    ) == 1
                                ) {
                                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.visibility =
                                        View.VISIBLE
                                    (getViewCached(ViewIds.ll_loss_estimate) as LinearLayout?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.let { warningView ->
                                        warningView.text =
                                            String.format(
                                                resources.getString(R.string.sl_str_stop_profit_buy_warning),
                                                lastPrice
                                            )
                                    }
                                } else {
                                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.ll_loss_estimate) as LinearLayout?)?.visibility =
                                        View.VISIBLE
                                    // The estimate uses avg_cost_px, not lastPrice. For example, a
                                    // long with avg cost 80, lastPrice 100 and loss price 90
                                    // passes the check and still shows a positive amount.
                                    if (null != contract) {
                                        (getViewCached(ViewIds.tv_loss_estimate) as TextView?)?.let { estimateView ->
                                            estimateView.text =
                                                resources.getString(R.string.sl_str_stop_profit_price_estimate) + estimateProfitLoss(
                                                    getViewCached(ViewIds.et_loss_price) as EditText,
                                                    contract!!
                                                )
                                        }
                                    }

                                }
                            }
                            // 空仓
                            2 -> {
                                // 判断止损价格是否合法，空仓里面：止损价格必须>最新价才可以保存
                                if (DecimalCompareUtil.compare(
                                        (getViewCached(ViewIds.et_loss_price) as EditText).text.toString(),
                                        lastPrice
                                    ) == -1
                                ) {
                                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.visibility =
                                        View.VISIBLE
                                    (getViewCached(ViewIds.ll_loss_estimate) as LinearLayout?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.let { warningView ->
                                        warningView.text =
                                            String.format(
                                                resources.getString(R.string.sl_str_stop_profit_sell_warning),
                                                lastPrice
                                            )
                                    }

                                } else {
                                    (getViewCached(ViewIds.tv_loss_warning) as TextView?)?.visibility =
                                        View.GONE
                                    (getViewCached(ViewIds.ll_loss_estimate) as LinearLayout?)?.visibility =
                                        View.VISIBLE
                                    // For a short, estimateProfitLoss uses avg cost minus price. A
                                    // loss price of 105 with avg cost 100 therefore shows a
                                    // negative amount.
                                    if (null != contract) {
                                        (getViewCached(ViewIds.tv_loss_estimate) as TextView?)?.let { estimateView ->
                                            estimateView.text =
                                                resources.getString(R.string.sl_str_stop_profit_price_estimate) + estimateProfitLoss(
                                                    getViewCached(ViewIds.et_loss_price) as EditText,
                                                    contract!!
                                                )
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The format argument is an HTML anchor whose href is the document URL string and whose
        // text is the document title. buildClickableHtml turns it into a tappable span, and
        // LinkMovementMethod lets the TextView deliver taps to it.
        val condition = String.format(getString(R.string.sl_str_stop_profit_and_loss_warning),
            "<a href=\"${resources.getString(R.string.sl_str_stop_profit_and_loss_web)}" +
                    "\">${getString(R.string.sl_str_stop_profit_and_loss_warning_doc)}" +
                    "</a>")

        (getViewCached(ViewIds.tv_tips) as TextView).text = buildClickableHtml(condition)
        (getViewCached(ViewIds.tv_tips) as TextView).movementMethod = LinkMovementMethod.getInstance()

        // 保存止盈止损
        (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.setListener(object :
            CommonlyUsedButton.ButtonActionListener{
            // submitStopOrders shows the button's loading state only when a request is actually
            // sent.
            override fun onAction() {
                submitStopOrders()
            }
        })

        // 撤销止盈止损
        (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.setListener(object :
            CommonlyUsedButton.ButtonActionListener{
            override fun onAction() {
                cancelSelectedOrders()
            }
        })

    }


    /**
     * 发现已有的止盈止损订单
     */
    private fun loadExistingOrders() {
        // The loading dialog is closed in the callback whatever the response.
        showLoadingDialog()
        ContractApi.getInstance()
            .getUserPlanOrders(
                contract?.instrument_id!!, 0, 0, 3,
                object : ValueListener<List<ContractOrder>> {
                    override fun onValueChanged(code: String?, msg: String?, bean: List<ContractOrder>?) {
                        closeLoadingDialog()
                        // Only code "OK" with msg "Success" fills the form. Any other response
                        // leaves both orders null and skips refreshOrderUi, so the cancel button
                        // keeps the visibility set in the layout.
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                            if(null != bean){
                                for(index in 0 until bean.size){
                                    // Orders are matched to this position by pid and split by
                                    // type: 1 for profit and 2 for loss, the same values
                                    // submitTriggerOrder writes. When several orders of one type
                                    // match, the last one in the list wins.
                                    if(bean[index].type == 1 && position?.pid == bean[index].pid){
                                        profitOrder = bean[index]
                                    }else if(bean[index].type == 2 && position?.pid == bean[index].pid){
                                        lossOrder = bean[index]
                                    }
                                }
                            }
                            refreshOrderUi()
                        }
                    }
                })
    }

    /**
     * 刷新ticker
     */
    private fun refreshTickerRequest() {
        // Does nothing until loadData has set contract.
        val api = ContractApi.getInstance()
        contract?.let {
            api.getTickers(it.instrument_id, TickerResultCallback)
        }
    }

    /**
     * Called from onResume. Disposing any previous stream first keeps a single polling stream
     * alive.
     */
    private fun startTickerPolling() {
        // 将之前的disposable销毁，防止重复创建新的自动刷新线程
        if (null != refreshDisposable) {
            refreshDisposable?.dispose()
        }

        // 启动新线程轮询获取ticker数据
        refreshDisposable =
            // 先立即发送一次
            Flowable.interval(0L, 5L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(object : Consumer<Long> {
                    // interval fires its first tick at once and then every 5 seconds. observeOn
                    // delivers ticks on the main thread, and onBackpressureDrop discards ticks
                    // that arrive while downstream cannot take them.
                    override fun accept(t: Long) {
                        refreshTickerRequest()
                    }
                })
                .subscribe()
    }

    /**
     * Stops polling while the screen is not in front; onResume starts a new stream.
     */
    override fun onPause() {
        super.onPause()
        refreshDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        startTickerPolling()
    }

    private object TickerResultCallback : ValueListener<List<ContractTicker>> {
        override fun onValueChanged(code: String?, msg: String?, bean: List<ContractTicker>?) {
            if (TextUtils.equals(code, "OK")
                && !TextUtils.equals(msg, "Success")) {
            }
        }
    }

    /**
     * 保存所有的止盈止损操作
     */
    private fun submitStopOrders(){
        // The checks run in this order: at least one box is checked, then each checked field is
        // non-empty and on the right side of a freshly read lastPrice. Only after all of them pass
        // is a request sent.
        val profitEnabled = (getViewCached(ViewIds.cb_stop_profit) as CheckBox?)?.isChecked == true
        val lossEnabled = (getViewCached(ViewIds.cb_stop_loss) as CheckBox?)?.isChecked == true
        if (!profitEnabled && !lossEnabled) {
            ResultToastUtil.showToast(false, resources.getString(R.string.sl_str_stop_profit_and_loss_submit_no_check))
            return
        }
        if (profitEnabled) {
            if (TextUtils.isEmpty((getViewCached(ViewIds.et_profit_price) as EditText).text.toString())) {
                ResultToastUtil.showToast(false, resources.getString(R.string.sl_str_stop_profit_and_loss_submit_empty))
                return
            }
            val profitPriceText = (getViewCached(ViewIds.et_profit_price) as EditText).text.toString()
            // lastPrice is refreshed from ContractManager's cached ticker right before the check,
            // so a price that passed in the watcher can fail here.
            ticker = ContractManager.getTicker(contract?.instrument_id!!)
            if (ticker != null) {
                lastPrice = ticker?.last_px ?: "0"
                LogUtil.d("=======","lastPrice is $lastPrice")
            }

            (getViewCached(ViewIds.et_profit_price) as EditText?)?.setText(profitPriceText)

            // The setText just above puts back the same text, which fires the watcher again, so
            // its warning is redrawn against the refreshed lastPrice. A wrong-side price then
            // returns here without a toast of its own.
            when (position?.side) {
                // 多仓
                1 -> {
                    // 判断止盈价格是否合法，多仓里面：止盈价格必须>最新价才可以保存
                    if (DecimalCompareUtil.compare(
                            (getViewCached(ViewIds.et_profit_price) as EditText).text.toString(),
                            lastPrice
                        ) == -1
                    ) {
                        return
                    }
                }
                // 空仓
                2 -> {
                    // 判断止盈价格是否合法，空仓里面：止盈价格必须<最新价才可以保存
                    if (DecimalCompareUtil.compare(
                            (getViewCached(ViewIds.et_profit_price) as EditText).text.toString(),
                            lastPrice
                        ) == 1
                    ) {
                        return
                    }
                }
            }
        }


        // The loss field gets the same checks even when the profit field passed, and a failure in
        // either one stops both submissions.
        if (lossEnabled) {
            if (TextUtils.isEmpty((getViewCached(ViewIds.et_loss_price) as EditText).text.toString())) {
                ResultToastUtil.showToast(false, resources.getString(R.string.sl_str_stop_profit_and_loss_submit_empty))
                return
            }
            val lossPriceText = (getViewCached(ViewIds.et_loss_price) as EditText).text.toString()
            ticker = ContractManager.getTicker(contract?.instrument_id!!)
            if (ticker != null) {
                lastPrice = ticker?.last_px ?: "0"
            }

            (getViewCached(ViewIds.et_loss_price) as EditText?)?.setText(lossPriceText)

            when (position?.side) {
                // 多仓
                1 -> {
                    // 判断止损价格是否合法，多仓里面：止损价格必须<最新价才可以保存
                    if (DecimalCompareUtil.compare(
                            (getViewCached(ViewIds.et_loss_price) as EditText).text.toString(),
                            lastPrice
                        ) == 1
                    ) {
                        return
                    }
                }
                // 空仓
                2 -> {
                    // 判断止损价格是否合法，空仓里面：止损价格必须>最新价才可以保存
                    if (DecimalCompareUtil.compare(
                            (getViewCached(ViewIds.et_loss_price) as EditText).text.toString(),
                            lastPrice
                        ) == -1
                    ) {
                        return
                    }
                }
            }
        }


        // The profit order goes first. Its success callback in submitTriggerOrder sends the loss
        // order when that box is checked, so the two requests never run at once.
        if(profitEnabled && !TextUtils.isEmpty((getViewCached(ViewIds.et_profit_price) as EditText).text.toString())){
            showLoadingDialog()
            (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.showLoading()
            submitProfitOrder((getViewCached(ViewIds.et_profit_price) as EditText).text.toString())
            return
        }
        // Reached only when profit is unchecked, so the loss order is sent alone.
        if(lossEnabled && !TextUtils.isEmpty((getViewCached(ViewIds.et_loss_price) as EditText).text.toString())){
            showLoadingDialog()
            (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.showLoading()
            submitLossOrder((getViewCached(ViewIds.et_loss_price) as EditText).text.toString())
            return
        }
        ResultToastUtil.showToast(false,resources.getString(R.string.sl_stop_profit_and_loss_empty_error))
    }

    /**
     * 保存所有的止盈止损操作 请求
     */
    private fun submitTriggerOrder(isTakeProfit: Boolean, actionPriceText: String) {
        // Builds one plan order for the position and sends it; nothing happens when contract is
        // null. The price is checked again against ticker?.last_px, which is "0" without a ticker.
        // A failed check shows a toast and returns without sending.
        contract?.let {
            val order = ContractOrder()
            order.instrument_id = it.instrument_id
            // nonce is the current time in whole seconds.
            order.nonce = System.currentTimeMillis() / 1000
            // side is 3 for a long position and 2 otherwise. trend starts as the position side and
            // is overwritten in the branches below.
            order.side = if (position!= null && position!!.side == 1) 3 else 2
            order.pid = position?.pid ?: 0L
            order.trend = position?.side ?: 0

            var limitPx = ticker?.last_px ?: "0"

            // trend ends as 1 for long profit and short loss, and as 2 for long loss and short
            // profit. A side other than 1 or 2 keeps the position side and skips the price check.
            when (position?.side) {
                // 多仓
                1 -> {
                    if (isTakeProfit) {
                        // 判断止盈价格是否合法，多仓里面：止盈价格必须>最新价才可以保存
                        if (DecimalCompareUtil.compare(
                                actionPriceText,
                                limitPx
                            ) == -1
                        ) {
                            ResultToastUtil.showToast(false,resources.getString(R.string.sl_str_stop_rate_high_tips))
                            return
                        }
                        order.trend = 1
                    } else {
                        // 判断止损价格是否合法，多仓里面：止损价格必须<最新价才可以保存
                        if (DecimalCompareUtil.compare(
                                actionPriceText,
                                limitPx
                            ) == 1
                        ) {
                            ResultToastUtil.showToast(false,resources.getString(R.string.sl_str_stop_loss_low_tips))
                            return
                        }
                        order.trend = 2
                    }
                }
                // 空仓
                2 -> {
                    if (isTakeProfit) {
                        // 判断止盈价格是否合法，空仓里面：止盈价格必须<最新价才可以保存
                        if (DecimalCompareUtil.compare(
                                actionPriceText,
                                limitPx
                            ) == 1
                        ) {
                            ResultToastUtil.showToast(false,resources.getString(R.string.sl_str_stop_rate_low_tips))
                            return
                        }
                        order.trend = 2
                    } else {
                        // 判断止损价格是否合法，空仓里面：止损价格必须>最新价才可以保存
                        if (DecimalCompareUtil.compare(
                                actionPriceText,
                                limitPx
                            ) == -1
                        ) {
                            ResultToastUtil.showToast(false,resources.getString(R.string.sl_str_stop_loss_high_tips))
                            return
                        }
                        order.trend = 1
                    }
                }
            }

            // When a profit request succeeds, the loss request is chained from here if its box is
            // checked and its field is non-empty. The return keeps the activity open for that
            // second result, and it finishes with RESULT_OK only after the last request succeeds.
            val saveCallback = object : ValueListener<String> {
                override fun onValueChanged(code: String?, msg: String?, orderId: String?) {
                    if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                        if (isTakeProfit) {
                            // 止盈成功后，如果止损信息填写了，则继续保存止损信息
                            if ((getViewCached(ViewIds.cb_stop_loss) as CheckBox?)?.isChecked == true && TextUtils.isEmpty((getViewCached(ViewIds.et_loss_price) as EditText).text.toString()).not()) {
                                submitLossOrder((getViewCached(ViewIds.et_loss_price) as EditText).text.toString())
                                return
                            } else {
                                (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.hideLoading()
                            }
                        } else {
                            (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.hideLoading()
                        }

                        ToastUtil.show(getString(R.string.toast_trade_success))
                        KeyboardUtil.hideKeyboard(currentFocus)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        // A failure toasts the side-specific error with the server msg appended
                        // and clears the loading state. A profit order that already succeeded
                        // stays in place.
                        val tipError = if(isTakeProfit){
                            resources.getString(R.string.sl_str_stop_profit_submit_error)
                        }else{
                            resources.getString(R.string.sl_str_stop_loss_submit_error)
                        }
                        ResultToastUtil.showToast(false,tipError + "--" + msg)
                        closeLoadingDialog()
                        (getViewCached(ViewIds.btn_confirm) as CommonlyUsedButton?)?.hideLoading()
                    }
                }
            }

            // px is the typed trigger price. type 1 or 2 matches how loadExistingOrders tells
            // profit orders from loss orders.
            order.px = actionPriceText
            order.category = 2
            order.type = if (isTakeProfit) 1 else 2
            order.trigger_type = 1
            order.life_cycle = if (ConfigHelper.getLifeCycleMode(ContractManager.context) == 0) 24 else 168

            // 执行保存止盈止损操作
            ContractApi.getInstance().submitPlanOrder(order,saveCallback)
        }
    }

    /**
     * 保存所有的止损操作
     */
    private fun submitLossOrder(actionPriceText: String) {
        // These two wrappers only fix the isTakeProfit flag passed to submitTriggerOrder.
        submitTriggerOrder(false,actionPriceText)
    }

    /**
     * 保存所有的止盈操作
     */
    private fun submitProfitOrder(actionPriceText: String) {
        submitTriggerOrder(true,actionPriceText)
    }

    /**
     * 将说明部分中插入一个可以点击的链接
     */
    private fun buildClickableHtml(html: String): CharSequence {
        // Html.fromHtml turns each anchor into a URLSpan, and every URLSpan found over the whole
        // text gets a ClickableSpan on the same range.
        val spanned: Spanned = Html.fromHtml(html)
        val ssBuilder = SpannableStringBuilder(spanned)
        val urls = ssBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        for (url in urls) {
            replaceUrlSpanWithClick(ssBuilder, url)
        }
        return ssBuilder
    }

    /**
     * 添加url并设置点击
     */
    private fun replaceUrlSpanWithClick(
        ssBuilder: SpannableStringBuilder,
        url: URLSpan
    ) {
        // The new span reuses the URLSpan's start, end and flags, so it covers exactly the link
        // text. Its tap opens the link's URL through the in-app web route, with the document title
        // as the header.
        val start = ssBuilder.getSpanStart(url)
        val end = ssBuilder.getSpanEnd(url)
        val flags = ssBuilder.getSpanFlags(url)
        val clickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString(
                    "head_title",
                    getString(R.string.sl_str_stop_profit_and_loss_warning_doc)
                )
                bundle.putInt("web_type", WebType.COMMON_WEB.getValue())
                bundle.putString("web_url", url.url)
                RouteNavigator.navigate("/web/ItemDetailActivity", bundle)
            }
        }
        ssBuilder.setSpan(clickable, start, end, flags)
    }

    /**
     * 加载已有的止盈止损，如果有将值填充进去
     */
    private fun refreshOrderUi() {
        // Formats each existing order's px to price_index decimals, or 8 when contract is null,
        // fills the field and checks its box. The setText calls fire the text watchers, which
        // redraw the warnings and estimates.
        if(null != profitOrder){
            profitPriceText = NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(profitOrder?.px,contract?.price_index ?: 8))
            (getViewCached(ViewIds.et_profit_price) as EditText).setText(profitPriceText)
            (getViewCached(ViewIds.cb_stop_profit) as CheckBox?)?.isChecked = true
        }

        if(null != lossOrder){
            lossPriceText = NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(lossOrder?.px,contract?.price_index ?: 8))
            (getViewCached(ViewIds.et_loss_price) as EditText).setText(lossPriceText)
            (getViewCached(ViewIds.cb_stop_loss) as CheckBox?)?.isChecked = true
        }

        // The cancel button is shown only when at least one existing order was found.
        if(null == profitOrder && null == lossOrder){
            (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.visibility = View.GONE
        }else{
            (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.visibility = View.VISIBLE
        }


    }

    /**
     * 取消选中止盈止损
     */
    private fun cancelSelectedOrders(){
        // The checkboxes double as the selection for cancelling. Any checked box without a
        // matching existing order stops the action with an error toast.
        val cancelProfit = (getViewCached(ViewIds.cb_stop_profit) as CheckBox?)?.isChecked == true
        val cancelLoss = (getViewCached(ViewIds.cb_stop_loss) as CheckBox?)?.isChecked == true
        if((cancelProfit && null == profitOrder) || (cancelLoss && null == lossOrder)){
            ResultToastUtil.showToast(false,resources.getString(R.string.sl_str_stop_profit_and_loss_cancel_error))
        }else{
            var orderToCancel: ContractOrder? = null
            var isProfit = false
            // Profit is cancelled first. cancelOrderRequest's callback then cancels the loss order
            // when its box is checked, so the requests run one after another.
            if(cancelProfit && null != profitOrder){
                isProfit = true
                orderToCancel = profitOrder
                showLoadingDialog()
                (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.showLoading()
                cancelOrderRequest(isProfit,orderToCancel!!,false)
            }else if(cancelLoss && null != lossOrder){
                isProfit = false
                orderToCancel = lossOrder
                showLoadingDialog()
                (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.showLoading()
                cancelOrderRequest(isProfit,orderToCancel!!,false)
            }else{
                // Reached when neither box is checked.
                ResultToastUtil.showToast(false,resources.getString(R.string.sl_str_stop_profit_and_loss_cancel_error))
            }

        }
    }

    /**
     * 发起取消订单请求
     */
    private fun cancelOrderRequest(isProfit: Boolean,orderToCancel: ContractOrder,isContinue: Boolean){
        // Wraps a single order into a ContractOrders request keyed by its instrument_id.
        val request = ContractOrders()
        request.contract_id = orderToCancel.instrument_id
        request.orders?.add(orderToCancel)

        val cancelCallback = object : ValueListener<List<Long>> {
            override fun onValueChanged(code: String?, msg: String?, bean: List<Long>?) {
                // A non-empty id list in a successful response is treated as a failed cancel and
                // reported with that side's error text.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if(null != bean && bean.isNotEmpty()){
                        ResultToastUtil.showToast(false,"${if(isProfit){
                            resources.getString(R.string.sl_str_stop_profit_cancel_error)
                        }else{
                            resources.getString(R.string.sl_str_stop_loss_cancel_error)
                        }}--${resources.getString(R.string.sl_str_some_orders_cancel_failed)}")
                        closeLoadingDialog()
                        (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.hideLoading()
                    }else{
                        // After a profit cancel succeeds, the loss order is cancelled next when
                        // its box is checked and an order exists. The return leaves finishing to
                        // that request's callback.
                        if(isProfit){
                            profitOrder = null
                            (getViewCached(ViewIds.et_profit_price) as EditText?)?.setText("")
                            if((getViewCached(ViewIds.cb_stop_loss) as CheckBox?)?.isChecked == true && null != lossOrder) {
                                cancelOrderRequest(false,lossOrder!!,false)
                                return
                            }else{
                                closeLoadingDialog()
                                (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.hideLoading()
                            }
                        }else{
                            lossOrder = null
                            (getViewCached(ViewIds.et_loss_price) as EditText?)?.setText("")
                            closeLoadingDialog()
                            (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.hideLoading()
                        }

                        // Reached after the last cancel in the chain; the activity then finishes
                        // with RESULT_OK.
                        ToastUtil.show(resources.getString(R.string.sl_stop_profit_and_loss_cancel))
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    // A failed request keeps the screen open. A profit order cancelled earlier in
                    // the chain stays cancelled, and profitOrder stays null.
                    ResultToastUtil.showToast(false,"${if(isProfit){
                        resources.getString(R.string.sl_str_stop_profit_cancel_error)
                    }else{
                        resources.getString(R.string.sl_str_stop_loss_cancel_error)
                    }}--${msg}")
                    closeLoadingDialog()
                    (getViewCached(ViewIds.btn_cancel) as CommonlyUsedButton?)?.hideLoading()
                }
            }
        }

        ContractApi.getInstance().cancelPlanOrders(request,cancelCallback)
    }

    /**
     * 处理输入止盈止损中出现的异常小数点问题
     */
    private fun normalizePriceInput(editText: EditText, contract: Contract){
        // Runs from the watchers on each non-empty edit. A leading point gets a zero, so ".5"
        // becomes "0.5" with the cursor moved to the end.
        val originalText = editText.text.toString()
        if (originalText.contains(".")) {
            // 第一个小数点前用零补齐
            if (originalText.startsWith(".")) {
                editText.setText("0$originalText")
                editText.setSelection("0$originalText".length)
            }
        }

        // 处理超出合约精度限制的末尾数字丢弃
        val px = editText.text.toString()
        // Example with px_unit "0.01": "12.345" gives endIdx 2+2+1 = 5 and is cut to "12.34".
        // "12.3" gives endIdx 5, past its length 4, so it returns unchanged. Text with no point
        // also returns unchanged.
        val priceUnit = contract.px_unit
        var newText= ""
        if(priceUnit.contains(".")){
            // afterPoint counts the digits after the point in px_unit, so "0.001" gives 3.
            val afterPoint = priceUnit.length - priceUnit.indexOf(".") - 1
            var needCutCount = afterPoint
            if(px.contains(".")){
                // The text is cut to keep needCutCount decimals. When it is already that short
                // the method returns, which also ends the second pass caused by setText below.
                val endIdx = px.indexOf(".") + needCutCount + 1
                if (endIdx >= px.length) {
                    return
                }
                newText = px.substring(0, endIdx)
            }else{
                return
            }
        }else if (px.contains(".")) {
            newText = px.replace(".","")
        }else{
            return
        }
        editText.setText(newText)
        // The cursor is moved to the end so typing continues after the kept digits.
        editText.setSelection(newText.length)
    }

    // region utility method

    /**
     * 预估止盈止损
     */
    private fun estimateProfitLoss(editText: EditText,contract: Contract?): String{
        // Returns "" when contract is null, when area is not 1, 3 or 4, or when position is null
        // or its side is not 1 or 2. avg_cost_px falls back to "0" when the position has none.
        var estimate = ""
        contract ?: return estimate
        val priceText = editText.text.toString()
        val avgCostPrice = position?.avg_cost_px ?: "0"
        // 合约类型：3 按倒数价差计算并以 base_coin 计价，1 和 4 按价差计算并以 quote_coin 计价
        when(contract.area){
            3 -> {
                if(null != position){
                    when (position?.side) {
                        // 多仓
                        1 -> {
                            // Area 3 long: (1/avg − 1/price) × face_value × cur_qty, in base_coin.
                            // Example: avg 100, price 125, face_value 100 and cur_qty 10 give
                            // (0.01 − 0.008) × 100 × 10 = 2, scaled to value_index decimals.
                            val valueText = BigDecimalUtils.multiply(BigDecimalUtils.subtract(BigDecimalUtils.divide("1",avgCostPrice),BigDecimalUtils.divide("1",priceText)).toString(),contract.face_value).toString()
                            estimate = "${NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(BigDecimalUtils.multiply(valueText,position?.cur_qty).toString(),contract.value_index))} ${contract.base_coin}"
                        }
                        // 空仓
                        2 -> {
                            // Short reverses the difference, (1/price − 1/avg). With avg 100 and
                            // price 80 that is 0.0125 − 0.01 = 0.0025 per unit before face_value
                            // and cur_qty, positive because the price fell.
                            val valueText = BigDecimalUtils.multiply(BigDecimalUtils.subtract(BigDecimalUtils.divide("1",priceText),BigDecimalUtils.divide("1",avgCostPrice)).toString(),contract.face_value).toString()
                            estimate = "${NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(BigDecimalUtils.multiply(valueText,position?.cur_qty).toString(),contract.value_index))} ${contract.base_coin}"
                        }
                    }
                }
            }
            1, 4 -> {
                if(null != position){
                    when (position?.side) {
                        // 多仓
                        1 -> {
                            // Areas 1 and 4 long: (price − avg) × face_value × cur_qty, in
                            // quote_coin. Example: price 110, avg 100, face_value 0.01 and cur_qty
                            // 50 give 10 × 0.01 × 50 = 5.
                            val valueText = BigDecimalUtils.multiply(BigDecimalUtils.subtract(priceText,avgCostPrice).toString(),contract.face_value).toString()
                            estimate = "${NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(BigDecimalUtils.multiply(valueText,position?.cur_qty).toString(),contract.value_index))} ${contract.quote_coin}"
                        }
                        // 空仓
                        2 -> {
                            // Short uses avg − price, so the same numbers give −5.
                            val valueText = BigDecimalUtils.multiply(BigDecimalUtils.subtract(avgCostPrice,priceText).toString(),contract.face_value).toString()
                            estimate = "${NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(BigDecimalUtils.multiply(valueText,position?.cur_qty).toString(),contract.value_index))} ${contract.quote_coin}"
                        }
                    }
                }
            }
        }

        return estimate

    }


    private fun initCloseButton() {
        val btnClose = getViewCached(ViewIds.iv_close) as ImageView?
        btnClose?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Closing finishes the activity without setting a result.
                finish()
            }
        })
    }

    /**
     * A null result is stored, but the next call still sees null and runs findViewById again. A
     * missing view is therefore looked up on every call, while found views are reused.
     */
    fun getViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    // endregion
}
