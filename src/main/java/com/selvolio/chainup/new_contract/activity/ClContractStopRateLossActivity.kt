/*
 * Edits a position's take-profit and stop-loss trigger prices. initView fills both fields from the
 * position's current triggers and shows its close price. On confirm, both inputs are checked
 * against closePrice for the position's direction, and the first failed rule is shown as a toast.
 * Otherwise both values go to ContractApi.setStopProfitLoss, and the screen closes on success.
 */
package com.selvolio.chainup.new_contract.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.net.api.ContractApi
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/**
 * A position's take-profit and stop-loss: the trigger prices at which it is closed at market. For a
 * long position the take-profit must not be below the current price and the stop-loss not above
 * it; the other way round for a short one. An empty field removes that order.
 */
class ClContractStopRateLossActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.cl_activity_stop_rate_loss

    override fun onPageCreate(savedInstanceState: android.os.Bundle?) {
        initView()
    }

    override fun initView() {
        // start must be used to open the screen, because the cast throws when the "bean" extra is
        // absent.
        val bean = intent.getSerializableExtra("bean") as ClContractPositionBean
        val profitInput = findViewById<EditText>(R.id.et_profit_price)
        val lossInput = findViewById<EditText>(R.id.et_loss_price)
        findViewById<TextView>(R.id.tv_contract_name).text = ConfigHelper.getContractName(this, bean.contractId)
        findViewById<TextView>(R.id.tv_close_price).text = getString(R.string.sl_str_close_price) + " " + bean.closePrice
        // A trigger the server sent as null is shown as an empty field. That empty field means no
        // order and, if left as is, is sent back empty.
        profitInput.setText(bean.profitTriggerPrice ?: "")
        lossInput.setText(bean.lossTriggerPrice ?: "")
        val button = findViewById<CommonlyUsedButton>(R.id.btn_confirm)
        button.setEnable(true)
        button.setListener(object : CommonlyUsedButton.ButtonActionListener {
            override fun onAction() {
                val profit = profitInput.text.toString()
                val loss = lossInput.text.toString()
                // Only "BUY" counts as long, and any other orderSide is checked by the short
                // rules.
                val long = bean.orderSide == "BUY"
                // when takes the first matching branch, so only one message is shown, and the
                // profit checks run before the loss checks. Example: a long position with
                // closePrice 100 and take-profit 95 compares as -1, so the "stop rate high" tip is
                // shown. A take-profit of exactly 100 compares as 0 and passes.
                val error = when {
                    // Both fields empty is rejected, but one empty field is allowed and clears
                    // only that order.
                    profit.isEmpty() && loss.isEmpty() -> R.string.sl_stop_profit_and_loss_empty_error
                    profit.isNotEmpty() && long && BigDecimalUtils.compareTo(profit, bean.closePrice) == -1 -> R.string.sl_str_stop_rate_high_tips
                    profit.isNotEmpty() && !long && BigDecimalUtils.compareTo(profit, bean.closePrice) == 1 -> R.string.sl_str_stop_rate_low_tips
                    loss.isNotEmpty() && long && BigDecimalUtils.compareTo(loss, bean.closePrice) == 1 -> R.string.sl_str_stop_loss_low_tips
                    loss.isNotEmpty() && !long && BigDecimalUtils.compareTo(loss, bean.closePrice) == -1 -> R.string.sl_str_stop_loss_high_tips
                    else -> 0
                }
                // 0 marks that no rule failed, because a real string resource id is never 0.
                if (error != 0) {
                    ResultToastUtil.showToast(this@ClContractStopRateLossActivity, false, getString(error))
                    return
                }
                // The raw strings are sent, so an empty field reaches the server as an empty
                // price.
                addDisposable(ContractApi().setStopProfitLoss(bean.id, profit, loss, object : ApiCallback(this@ClContractStopRateLossActivity, true) {
                    override fun onSuccess(jsonObject: JSONObject) {
                        ResultToastUtil.showToast(this@ClContractStopRateLossActivity, true, getString(R.string.toast_trade_success))
                        finish()
                    }
                }))
            }
        })
    }

    companion object {
        fun start(activity: Activity, bean: ClContractPositionBean) {
            activity.startActivity(Intent(activity, ClContractStopRateLossActivity::class.java).putExtra("bean", bean))
        }
    }
}
