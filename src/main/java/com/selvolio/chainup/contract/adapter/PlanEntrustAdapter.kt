/*
 * Binds trigger (plan) orders of a contract account into list rows, in two modes picked by the
 * cancelable flag. In cancelable mode a row gets a cancel button: the user confirms, then
 * cancelOrder sends the request and CancelCallback handles the reply. If the server asks for a
 * password, a PasswordKeyboard opens, and its PasswordCallback calls cancelOrder again with the
 * entered value. In the other mode a row shows the final status instead, and trigger failures can
 * be tapped to open showTriggerFailReason. Every row reads its contract details from
 * ContractManager, so that cache must hold the order's instrument before binding.
 */
package com.selvolio.chainup.contract.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.contract.data.bean.ContractAccount
import com.selvolio.chainup.contract.data.bean.ContractOrder
import com.selvolio.chainup.contract.data.bean.ContractOrders
import com.selvolio.chainup.contract.widget.listener.PasswordInputListener
import com.selvolio.chainup.contract.widget.pswkeyboard.widget.PasswordKeyboard
import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.DateUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.common.DeviceInfo
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.dialog.LoadingDialog
import com.selvolio.chainup.new_version.view.CustomTagView
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.util.ToastUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * A single adapter instance serves one list; the loading dialog and the mode flag are shared by
 * all its rows.
 */
class PlanEntrustAdapter constructor(data: ArrayList<ContractOrder>) : BaseQuickAdapter<ContractOrder, BaseViewHolder>(R.layout.sl_item_contract_plan_entrust, data) {

    /**
     * True renders open orders with a cancel button; false renders finished orders with a status.
     * convert reads this at bind time, so changing it only affects rows bound afterwards.
     */
    private var cancelable: Boolean = true
    /**
     * Created on the first cancel and reused for every later cancel or password retry from this
     * adapter.
     */
    private var loadingDialog: LoadingDialog? = null

    fun setCancelable(value: Boolean) {
        cancelable = value
    }

    /**
     * Recycled views keep state from their previous order, so the first lines reset visibility.
     * With BaseViewHolder, setGone(id, true) means visible and setVisible(id, false) means
     * invisible but still taking space.
     */
    override fun convert(holder: BaseViewHolder?, item: ContractOrder?) {
        if (item == null) return
        holder?.let {
            it.setGone(R.id.tv_cancel, true)
            it.setGone(R.id.tv_status, false)
            it.setGone(R.id.rl_deal_price, true)

            // Rows whose instrument is not in ContractManager stop here, after only the three
            // visibility resets above.
            val contract = ContractManager.getContract(item.instrument_id)?: return

            val priceFormat = NumberUtil.getDecimal(-1)
            // The volume pattern follows the contract's vol_index, so two contracts can show the
            // same quantity with different decimals.
            val volumeFormat = NumberUtil.getDecimal(contract.vol_index)
            val side = item.side
            //买入开多 卖出开空
            var sideRes: Int
            var colorRes: Int
            val tvType = it.getView<TextView>(R.id.tv_type)
            // Opening sides 1 and 4 show the leverage row; closing sides 2 and 3 hide it. Any
            // other side value leaves the type text, color and leverage row as they were before.
            when (side) {
                2 -> {//平空
                    tvType.setText(R.string.contract_balance_empty)
                    tvType.setTextColor(mContext.resources.getColor(R.color.main_green))
                    it.setGone(R.id.ll_lever, false)
                }
                3 -> { //平多
                    tvType.setText(R.string.contract_balance_more)
                    tvType.setTextColor(mContext.resources.getColor(R.color.main_red))
                    it.setGone(R.id.ll_lever, false)
                }
                1, 4 -> {
                    sideRes = if (side == 1) {
                        R.string.sl_str_buy_open0
                    } else {
                        R.string.sl_str_sell_open0
                    }

                    colorRes = if (side == 1) {
                        R.color.main_green
                    } else {
                        R.color.main_red
                    }

                    tvType.setText(sideRes)
                    tvType.setTextColor(mContext.resources.getColor(colorRes))
                    it.setGone(R.id.ll_lever, true)
                    it.setText(R.id.tv_lever_value, item.leverage.toString())
                }
            }

            var triggerSourceType = when (item.trigger_type) {
                1 -> mContext.getString(R.string.sl_str_latest_price_simple)
                2 -> mContext.getString(R.string.sl_str_fair_price_simple)
                4 -> mContext.getString(R.string.sl_str_index_price_simple)
                else -> ""
            }

            // Parsed once and reused below as the base for the expiry time.
            val createTime = DateUtils.parseTimestamp(item.created_at)

            // In finished mode the deal price row is reused to show when the order finished, not a
            // price.
            if(cancelable){
                it.setGone(R.id.rl_deal_price, false)
            }else{
                it.setText(R.id.tv_deal_price_value, DateUtils.formatTimestamp(DateUtils.parseTimestamp(item.finished_at),"yyyy-MM-dd  HH:mm:ss"))
            }

            // life cycle 24 means one day, otherwise one week (in milliseconds)
            it.setText(
                R.id.tv_finish_time_value, DateUtils.formatTimestamp(
                    createTime + if(item.life_cycle == 24) 86400000 else 604800000
                    , "yyyy-MM-dd  HH:mm:ss"))

            // Type 0 prints the formatted quantity and hides the tag. Types 1 and 2 always close
            // the whole position, so the volume reads "100%" and a profit or loss tag appears.
            // Other types leave the volume text from the previous binding.
            when(item.type){
                0 ->{// 0 指定数量
                    it.setText(
                        R.id.tv_volume_value,
                        volumeFormat.format(BigDecimalUtils.scale(item.qty))
                    )

                    it.setVisible(R.id.ctv_content,false)
                }
                1 ->{//止盈止损 1 止盈 2 止损
                    it.setText(R.id.tv_volume_value, "100%")

                    it.setVisible(R.id.ctv_content,true)
                    var tagView = it.getView<CustomTagView>(R.id.ctv_content)
                    var tagText = mContext.resources.getString(R.string.sl_str_plan_item_profit)
                    tagView.setTextViewContent(tagText)
                }

                2 ->{//止盈止损 1 止盈 2 止损
                    it.setText(R.id.tv_volume_value, "100%")

                    it.setVisible(R.id.ctv_content,true)
                    var tagView = it.getView<CustomTagView>(R.id.ctv_content)
                    var tagText = mContext.resources.getString(R.string.sl_str_plan_item_loss)
                    tagView.setTextViewContent(tagText)
                }
            }


            it.setText(R.id.tv_volume, mContext.getString(R.string.sl_str_execution_volume) + ' ' + '(' + mContext.getString(R.string.sl_str_contracts_unit) + ')')
            it.setText(R.id.tv_contract_name, contract.symbol)
            it.setText(R.id.tv_trigger_price, mContext.getString(R.string.sl_str_trigger_price) + ' ' + '(' + contract.quote_coin + ')')
            // The trigger price is scaled to the contract's price_index before formatting. Trigger
            // type 2, for example, gives the fair price label, a space, then the scaled px.
            it.setText(R.id.tv_trigger_price_value, triggerSourceType + ' ' + priceFormat.format(BigDecimalUtils.scale(item.px, contract.price_index)))
            it.setText(R.id.tv_entrust_price, mContext.getString(R.string.sl_str_execution_price) + ' ' + '(' + contract.quote_coin + ')')
            // exec_px is shown as it stands; the market case below overwrites it.
            it.setText(R.id.tv_entrust_price_value, item.exec_px)

            // Only the low 7 bits of category are compared, so 130 (0x82) and 2 both count as
            // market.
            val category = item.category and 0x7F
            // category 2 is a market price order
            if (category == 2) {
                it.setText(R.id.tv_entrust_price_value, mContext.getString(R.string.sl_str_market_price_simple))
            }
            it.setText(R.id.tv_time, DateUtils.formatTimestamp(DateUtils.parseTimestamp(item.created_at), "yyyy-MM-dd  HH:mm:ss"))

            if(cancelable){
                it.setGone(R.id.tv_cancel, true)
                // A new listener is set on every bind, so the click always cancels the order now
                // shown in this row.
                it.getView<SuperTextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        DialogHelper.showConfirmDialog(mContext!!, mContext.getString(R.string.sl_str_cancel_order_tips), false,
                            callback = object : ConfirmCallback {
                                override fun onConfirm() {
                                    // An empty password sends the first attempt through
                                    // cancelPlanOrders; a password is only added after the server
                                    // denies permission.
                                    cancelOrder(v, item, "")
                                }
                            },
                            title = mContext.getString(R.string.common_text_tip),
                            confirmText =  mContext.getString(R.string.determine),
                            cancelText =  mContext.getString(R.string.cancel)
                        )
                    }

                })
            }else{

                val tvStatus = it.getView<TextView>(R.id.tv_status)
                tvStatus.visibility = View.VISIBLE
                it.setGone(R.id.tv_cancel, false)
                val errno = item.errno

                // Any errno of 3 or more, and also any negative errno, falls through to the
                // generic trigger-failed text.
                val status = when(errno){
                    0 -> mContext.resources.getString(R.string.sl_str_plan_order_complete)
                    1 -> mContext.resources.getString(R.string.sl_str_user_canceled)
                    2 -> mContext.getString(R.string.sl_str_order_timeout)
                    else -> mContext.getString(R.string.sl_str_trigger_failed)
                }

                tvStatus.text = status

                var listener : View.OnClickListener? = null
                // Only errno 3 and above gets the prompt icon and the reason dialog. For example,
                // errno 2 shows the timeout text with no icon and no click action.
                if (errno >= 3) {
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sl_contract_prompt, 0)
                    listener = View.OnClickListener {
                        showTriggerFailReason(item)
                    }
                } else {
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }


                // Passing null on the else path removes a listener left on a recycled view by an
                // earlier failed order.
                tvStatus.setOnClickListener (listener)
            }
        }
    }

    /**
     * Wraps the single order in a ContractOrders batch for its instrument. If orders is null, the
     * safe call adds nothing and the batch goes out empty.
     */
    private fun cancelOrder(view: View, order: ContractOrder?, password: String) {
        order ?: return
        val orders = ContractOrders()
        orders.contract_id = order.instrument_id
        orders.orders?.add(order)
        if (loadingDialog == null) {
            // The cast requires the adapter's context to be an Activity; any other context throws
            // here.
            loadingDialog = LoadingDialog(mContext as Activity)
        }
        loadingDialog?.show()
        // The callback keeps the view and order so that a permission-denied reply can open the
        // keyboard there and retry the same order.
        val listener = CancelCallback(view, order)
        if (TextUtils.isEmpty(password)) {
            ContractApi.getInstance().cancelPlanOrders(orders, listener)
        } else {
            ContractApi.getInstance().cancelPlanOrdersWithParam(orders, password, listener)
        }
    }

    private fun showTriggerFailReason(order: ContractOrder) {
        // If the contract is missing, no dialog is shown at all.
        val contract = ContractManager.getContract(order.instrument_id)
        contract?.let { contract ->
            val priceFormat = NumberUtil.getDecimal(-1)
            var triggerTime = ""
            var triggerSourceType = ""
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            format.timeZone = TimeZone.getTimeZone("GMT")
            try {
                // Uses finished_at, falling back to created_at, and keeps only the text before the
                // first '.' so that the fractional seconds are dropped. It then appends 'Z' and
                // parses the result as GMT. If parsing fails, triggerTime stays empty.
                val date = format.parse((order.finished_at?: order.created_at).substring(0, (order.finished_at?: order.created_at).indexOf(".")) + "Z")
                // Without a time zone set, this second format prints the GMT instant in the
                // device's default zone.
                triggerTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
            } catch (e: ParseException) {
            }

            triggerSourceType = when (order.trigger_type) {
                1 -> mContext.getString(R.string.sl_str_latest_price_simple)
                2 -> mContext.getString(R.string.sl_str_fair_price_simple)
                4 -> mContext.getString(R.string.sl_str_index_price_simple)
                else -> ""
            }

            var reason = ""
            reason = when (order.errno) {
                3 -> mContext.getString(R.string.sl_str_insufficient)
                4 -> mContext.getString(R.string.sl_str_trigger_failed_reason4)
                5 -> mContext.getString(R.string.sl_str_trigger_failed_reason5)
                6 -> mContext.getString(R.string.sl_str_trigger_failed_reason6)
                7 -> mContext.getString(R.string.sl_str_trigger_failed_reason7)
                8 -> mContext.getString(R.string.sl_str_trigger_failed_reason8)
                9 -> mContext.getString(R.string.sl_str_trigger_failed_reason9)
                10 -> mContext.getString(R.string.sl_str_trigger_failed_reason10)
                11 -> mContext.getString(R.string.sl_str_trigger_failed_reason11)
                12 -> mContext.getString(R.string.sl_str_trigger_failed_reason12)
                else ->  mContext.getString(R.string.sl_str_trigger_failed_reason13)
            }

            // errno 3, 4 and 6 to 9 show the reason together with the trigger details
            if (order.errno in 3..9 && order.errno != 5) {
                // Arguments must stay in this order, matching the placeholders of
                // sl_str_trigger_failed_info: time, contract name, trigger source, price with
                // quote coin, then the reason.
                reason = String.format(
                    mContext.getString(R.string.sl_str_trigger_failed_info),
                    triggerTime,
                    contract.getDisplayName(mContext),
                    triggerSourceType,
                    priceFormat.format(BigDecimalUtils.scale(order.px, contract.price_index)) + contract.quote_coin,
                    reason)
            }

            DialogHelper.showConfirmDialog(mContext, reason, true, callback = null, title = mContext.getString(R.string.sl_str_trigger_failed)
            )
        }
    }

    /**
     * Inner class, so it can reach the adapter's loadingDialog, mContext and cancelOrder.
     */
    private inner class CancelCallback(private val view: View, private val order: ContractOrder?) : ValueListener<List<Long>> {
        private fun onCancelResult(requestResult: String?, errorMessage: String?, list: List<Long>?) {
            // Dismissed first on every reply, so the spinner never outlives a request, including
            // one that will be retried.
            loadingDialog?.dismiss()
            // The server signals that a password is needed with this result. The keyboard is
            // anchored to the clicked view at the bottom center of the screen.
            if (TextUtils.equals(requestResult, "ASSERT_PERMISSION_DENIED")) {
                val keyboard = PasswordKeyboard(mContext)
                keyboard.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                keyboard.setPasswordListener(PasswordCallback(keyboard))
            } else if (TextUtils.equals(requestResult, "OK") && TextUtils.equals(errorMessage, "Success")) {
                if (list != null && !list.isEmpty()) {
                    ToastUtil.show(ContractManager.context, mContext.getString(R.string.sl_str_some_orders_cancel_failed))
                } else
                ToastUtil.show(ContractManager.context, mContext.getString(R.string.sl_str_cancel))
                // The else above has no braces and covers only the toast, so this account refresh
                // runs after both success toasts.
                ContractApi.getInstance().queryAccounts(0, EmptyAccountCallback.EMPTY_CALLBACK)
            } else {
                // Every other reply, including a null result, shows the server's error message.
                ToastUtil.show(ContractManager.context, errorMessage)
            }
        }

        override fun onValueChanged(requestResult: String?, errorMessage: String?, list: List<Long>?) {
            onCancelResult(requestResult, errorMessage, list)
        }

        private inner class PasswordCallback(private val keyboard: PasswordKeyboard) : PasswordInputListener {
            override fun onPasswordEntered(password: String?) {
                // The retry goes through cancelOrder again, so it reopens the loading dialog and
                // gets a fresh CancelCallback. A second denial opens yet another keyboard.
                cancelOrder(view, order, DeviceInfo.toMd5(password))
                keyboard.dismiss()
            }
        }

    }

    /**
     * Ignores every response; it lets the account query after a cancel be sent without handling
     * its result here. One shared instance is enough because it holds no state.
     */
    private class EmptyAccountCallback : ValueListener<List<ContractAccount>> {
        override fun onValueChanged(requestResult: String?, errorMessage: String?, accounts: List<ContractAccount>?) {}

        companion object {
            val EMPTY_CALLBACK = EmptyAccountCallback()
        }
    }
}
