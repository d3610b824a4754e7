/*
 * Binds contract orders into list rows and handles the actions those rows offer: cancelling an
 * open order, explaining a forced-close or reduce-position order, and showing why the system
 * cancelled an order. One flag, showCancel, switches every row between an open-order layout with a
 * cancel button and a history layout with a status label. A cancel goes through cancelOrder and
 * then CancelOrderCallback. If the server asks for a password, a PasswordKeyboard collects it and
 * cancelOrder runs again with its MD5 hash. The liquidation and cancel-reason dialogs are built
 * only when their row link is tapped, the first from a getLiqRecords request and the second from
 * the order's errno.
 */
package com.selvolio.chainup.contract.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.activity.SlContractEntrustDetailActivity
import com.selvolio.chainup.contract.activity.cancelReason
import com.selvolio.chainup.contract.data.bean.ContractLiqRecord
import com.selvolio.chainup.contract.data.bean.ContractOrder
import com.selvolio.chainup.contract.data.bean.ContractOrders
import com.selvolio.chainup.contract.widget.CalculateDialog
import com.selvolio.chainup.contract.widget.listener.PasswordInputListener
import com.selvolio.chainup.contract.widget.pswkeyboard.widget.PasswordKeyboard
import com.selvolio.chainup.dialog.LoadingDialog
import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.DeviceInfo
import com.selvolio.chainup.common.DateUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.swap.common.UtilSystem
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.swap.trade.calc.ContractCalc
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.util.ToastUtil
import com.selvolio.chainup.util.ResultToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The adapter holds one cached loading dialog shared by all cancel requests. It also holds a mode
 * flag that every bind reads, so changing the mode only takes effect when rows are bound again.
 */
class ContractPriceEntrustAdapter(data: ArrayList<ContractOrder>) :
    BaseQuickAdapter<ContractOrder, BaseViewHolder>(R.layout.sl_item_contract_price_entrust, data) {

    /**
     * When true, rows show a cancel button. When false, they show a status label that opens the
     * order detail screen.
     */
    private var showCancel = true
    /**
     * Created lazily on the first cancel and reused by later cancels. CancelOrderCallback closes
     * it.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Every visibility and listener this method touches is set on each bind, because row views are
     * reused between orders.
     */
    override fun convert(helper: BaseViewHolder?, item: ContractOrder?) {
        if (item == null) return

        if (helper == null) return

        // Orders whose instrument_id is not known to ContractManager are left unbound: none of the
        // row's texts or listeners are set.
        val contract = ContractManager.getContract(item.instrument_id) ?: return

        val decimalFormat = NumberUtil.getDecimal(-1)
        val volDecimalFormat = NumberUtil.getDecimal(contract.vol_index)
        val side = item.side
        val typeTV = helper.getView<TextView>(R.id.tv_type)
        // Only sides 1 and 4 show the leverage row. setGone(id, true) makes a view visible, and
        // setGone(id, false) removes it. A side outside 1..4 leaves the type text and leverage row
        // as they were.
        if (side == 1) {
            typeTV.setText(R.string.sl_str_buy_open0)
            typeTV.setTextColor(mContext.getResources().getColor(R.color.main_green))
            helper.setGone(R.id.ll_lever, true)
            helper.setText(R.id.tv_lever_value, item.leverage.toString())
        } else if (side == 2) {
            typeTV.setText(R.string.contract_balance_empty)
            typeTV.setTextColor(mContext.getResources().getColor(R.color.main_green))
            helper.setGone(R.id.ll_lever, false)
        } else if (side == 3) {
            typeTV.setText(R.string.contract_balance_more)
            typeTV.setTextColor(mContext.getResources().getColor(R.color.main_red))
            helper.setGone(R.id.ll_lever, false)
        } else if (side == 4) {
            typeTV.setText(R.string.sl_str_sell_open0)
            typeTV.setTextColor(mContext.getResources().getColor(R.color.main_red))
            helper.setGone(R.id.ll_lever, true)
            helper.setText(R.id.tv_lever_value, item.leverage.toString())
        }
        helper.setText(R.id.tv_contract_name, contract.symbol)
        helper.setText(R.id.tv_entrust_volume_value, volDecimalFormat.format(BigDecimalUtils.scale(item.qty)))
        helper.setText(R.id.tv_volume_value, volDecimalFormat.format(BigDecimalUtils.scale(item.cum_qty)))
        // This raw price is overwritten below when the order type bits say market order.
        helper.setText(R.id.tv_entrust_price_value, item.px)

        val category = item.category
        // Masking with 0x7f keeps the low seven bits, so the flag bits 0x80, 0x100 and 0x200 do
        // not change the type test. For example, category 0x282 masks to 2 and takes this branch,
        // and its 0x200 bit also triggers the reduce branch below.
        if ((category and 0x7f) == 2) {//是市价单
            helper.setText(R.id.tv_entrust_price_value, mContext.getString(R.string.sl_str_market_price_simple))
            // The entrust value row is shown or hidden only in history mode. In cancel mode it
            // keeps whatever visibility it already has.
            if (!showCancel) {
                helper.setGone(R.id.ll_entrust_value, false)
            }
        } else {//限价单
            if (!showCancel) {
                helper.setGone(R.id.ll_entrust_value, true)
            }
        }

        val llEntrustPrice: View = helper.getView<View>(R.id.ll_entrust_price)
        val llDealPrice: View = helper.getView<View>(R.id.ll_deal_price)
        // Both price rows are made visible again on every bind, because the flag branches below
        // may hide them. Without this reset, a reused row would keep them hidden.
        llEntrustPrice.setVisibility(View.VISIBLE)
        llDealPrice.setVisibility(View.VISIBLE)

        val tvDetailView = helper.getView<TextView>(R.id.tv_detail)
        // Hidden by default so that only flagged orders, or system-cancelled orders in history
        // mode, show the detail link.
        tvDetailView.setVisibility(View.GONE)
        // Kotlin's infix 'and' binds tighter than '>', so each flag is masked first and then
        // compared. Category 0x102 has 0x100 set and gets the force-close link with both price
        // rows hidden.
        if (category and 0x80 > 0 || category and 0x100 > 0) { //强平单
            tvDetailView.setVisibility(View.VISIBLE)
            tvDetailView.setText(mContext.getString(R.string.sl_str_force_close_details))
            llEntrustPrice.setVisibility(View.GONE)
            llDealPrice.setVisibility(View.GONE)
        } else if (category and 0x200 > 0) { //减仓单
            tvDetailView.setVisibility(View.VISIBLE)
            // A reduce-flagged order with a positive take_fee is shown like a forced close, with
            // its prices hidden. A zero or negative fee shows the reduce-position link and keeps
            // the prices.
            val takeFee = BigDecimalUtils.scale(item.take_fee)
            if (takeFee > 0) {
                tvDetailView.setText(mContext.getString(R.string.sl_str_force_close_details))

                llEntrustPrice.setVisibility(View.GONE)
                llDealPrice.setVisibility(View.GONE)
            } else {
                tvDetailView.setText(mContext.getString(R.string.sl_str_reduce_position_details))
            }
        }

        // The listener is attached even when the link is hidden. In history mode, the
        // system-cancel branch replaces it with the cancel-reason dialog.
        tvDetailView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showLiquidationDialog(item)
            }
        })

        helper.setText(R.id.tv_entrust_price, mContext.getString(R.string.sl_str_entrust_price_unit) + " (" + contract.quote_coin + ")")
        // The average fill price is rounded to the contract's price_index decimals before
        // formatting, and the quote coin is appended without a space.
        helper.setText(R.id.tv_deal_price_value, decimalFormat.format(BigDecimalUtils.scale(item.avg_px, contract.price_index)) + contract.quote_coin)
        helper.setText(R.id.tv_deal_price, mContext.getString(R.string.contract_text_dealAverage) + " (" + contract.quote_coin + ")")

        // Notional is computed from the raw qty and px strings, even for market orders whose
        // displayed price was replaced by a label.
        val value = ContractCalc.calcNotional(item.qty, item.px, contract) //委托价值
        val valueLabelFormat = mContext.getString(R.string.sl_str_entrust_value_unit)
        val valueLabel = String.format(valueLabelFormat, contract.margin_coin)
        helper.setText(R.id.tv_entrust_value, valueLabel)
        helper.setText(R.id.tv_entrust_value_value, decimalFormat.format(BigDecimalUtils.scale(value, contract.value_index)))
        // created_at is parsed to a timestamp and then re-formatted with two spaces between the
        // date and the time.
        helper.setText(R.id.tv_time, DateUtils.formatTimestamp(DateUtils.parseTimestamp(item.created_at), "yyyy-MM-dd  HH:mm:ss"))
        if (showCancel) {
            helper.setVisible(R.id.tv_cancel, true)
            helper.setVisible(R.id.tv_order_type, false)

            val cancelView = helper.getView<TextView>(R.id.tv_cancel)
            cancelView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Confirming calls cancelOrder with an empty password, which takes the plain
                    // cancelOrders request. The password path is used only after the server
                    // returns ASSERT_PERMISSION_DENIED.
                    DialogHelper.showConfirmDialog(mContext, mContext.getString(R.string.sl_str_cancel_order_tips),
                        false, object : ConfirmCallback {
                            override fun onConfirm() {
                                cancelOrder(v, item, "")
                            }
                        }, mContext.getString(R.string.common_text_tip), mContext.getString(R.string.determine), mContext.getString(R.string.cancel))
                }
            })
        } else {
            helper.setVisible(R.id.tv_cancel, false)
            helper.setVisible(R.id.tv_order_type, true)
            val orderTypeView = helper.getView<TextView>(R.id.tv_order_type)
            val errno = item.errno
            // Filled quantity is rounded to 8 decimals before the zero test. For a user cancel,
            // cum_qty "0.5" gives the part-filled label, and "0" gives user cancelled.
            val filledQty = BigDecimalUtils.scale(item.cum_qty, 8)
            val orderTypeRes = when (errno) {
                0 -> {  //0 = NoError (成功)
                    R.string.sl_str_order_complete
                }
                1 -> {   //1	User requested cancel (用户主动撤单)
                    if (filledQty > 0) {
                        R.string.sl_str_order_part_filled
                    } else {
                        R.string.sl_str_user_canceled
                    }
                }
                else -> {  //系统撤单
                    // The cancel-reason link is added only when no force-close or reduce link is
                    // already showing. A flagged order that the system cancelled keeps its
                    // liquidation link instead.
                    if (tvDetailView?.visibility == View.GONE) {
                        tvDetailView?.text = mContext.getString(R.string.sl_str_cancel_reason)
                        tvDetailView?.visibility = View.VISIBLE
                        tvDetailView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                showCancelReasonDialog(item)
                            }
                        })
                    }
                    R.string.sl_str_system_canceled
                }
            }
            val orderType = mContext.getString(orderTypeRes)
            helper.setText(R.id.tv_order_type, orderType)
            orderTypeView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This cast requires the adapter's context to be an Activity.
                    SlContractEntrustDetailActivity.enter(mContext as Activity, item)
                }
            })
        }
    }

    /**
     * This only changes how rows are bound next. The caller must refresh the list for rows already
     * on screen to change.
     */
    fun setShowCancel(showCancel: Boolean) {
        this.showCancel = showCancel
    }

    /**
     * 撤单
     */
    private fun cancelOrder(view: View, order: ContractOrder?, password: String) {
        if (order == null)
            return

        // One dialog instance is reused, so a password retry shows the same dialog the first
        // attempt used.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext as Activity)
        }
        loadingDialog?.showLoading()

        // The single order is wrapped in a ContractOrders batch keyed by its instrument.
        val orderIds = ContractOrders()
        orderIds.contract_id = order.instrument_id
        orderIds.orders.add(order)
        //请求服务器
        val callback: ValueListener<Any?> = CancelOrderCallback(view, order)
        // An empty password means a first attempt. A non-empty one is the MD5 hash from
        // PasswordInputCallback, sent with the parameterised request.
        if (TextUtils.isEmpty(password)) {
            ContractApi.getInstance().cancelOrders(orderIds, callback)
        } else {
            ContractApi.getInstance().cancelOrdersWithParam(orderIds, password, callback)
        }
    }

    //强平弹窗
    private fun showLiquidationDialog(order: ContractOrder) {
        // Liquidation records are fetched each time the link is tapped. A response other than "OK"
        // with "Success" shows msg as a failure toast.
        ContractApi.getInstance().getLiqRecords(order.oid, object : ValueListener<List<ContractLiqRecord>?> {
            override fun onValueChanged(code: String?, msg: String?, data: List<ContractLiqRecord>?) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (data == null || data.isEmpty())
                        return
                    // The record whose oid matches the order is preferred. If none matches, the
                    // first record is used.
                    var liqRecord = data[0]
                    for (record in data) {
                        if (record.oid == order.oid) {
                            liqRecord = record
                            break
                        }
                    }

                    // The fraction after "." (if any) is cut off and "Z" is put back so the string
                    // fits this pattern. The time is parsed as GMT and shown in the device's
                    // default zone.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    sdf.timeZone = TimeZone.getTimeZone("GMT")
                    val createTime = try {
                        // Anything from the first "." onward is dropped before "Z" is appended. If
                        // parsing fails, the time shown is an empty string.
                        val utcTime = liqRecord.created_at.substringBefore(".") + "Z"
                        val date = sdf.parse(utcTime)
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
                    } catch (e: ParseException) {
                        ""
                    }

                    // If the record's instrument is unknown, no dialog is shown.
                    val contract = ContractManager.getContract(liqRecord.instrument_id) ?: return
                    val settleCoin = contract.symbol
                    var direction = ""
                    var directionCoin = ""
                    var decimalFormat = NumberUtil.getDecimal(-1)
                    val settleToUsdIndex = NumberUtil.getDecimal(contract.price_index)
                    // A direction word is set only for sides 2 and 3. Other sides leave both
                    // direction strings empty in the message.
                    if (order.side == 2) {
                        direction = mContext.getString(R.string.sl_str_rose)
                        directionCoin = settleCoin
                    } else if (order.side == 3) {
                        direction = mContext.getString(R.string.sl_str_fall)
                        directionCoin = settleCoin
                    }
                    // Types 1 to 3 use the wiped-out templates and type 4 uses the reduce-position
                    // template. Any other type shows nothing.
                    when (liqRecord.type) {
                        // Type 1 uses template tips0 and titles its web page as force-close
                        // details. Types 2 and 3 use tips1 and the force-close mechanism title.
                        1 -> {
                            //爆仓
                            val wipedOutTips = String.format(mContext.getString(R.string.sl_str_wiped_out_tips0),
                                createTime, settleCoin, direction + decimalFormat.format(BigDecimalUtils.scale(liqRecord.trigger_px, contract.price_index)) + contract.quote_coin,
                                directionCoin,
                                BigDecimalUtils.scale(BigDecimalUtils.multiplyToDouble(liqRecord.mmr, "100"), 2).toString() + "%")
                            // order_px is inserted as received, without the price_index rounding
                            // used for trigger_px. The mmr ratio is turned into a percent: 0.005
                            // times 100 is 0.5, rounded to two places and followed by "%".
                            val orderPriceTips = String.format(mContext.getString(R.string.sl_str_wiped_out_tips2), liqRecord.order_px + contract.quote_coin)
                            CalculateDialog.showTipsDialog(mContext, mContext.getString(R.string.sl_str_force_close_details), wipedOutTips, orderPriceTips, "", object : ConfirmCallback {
                                override fun onConfirm() {
                                    val url = com.selvolio.chainup.contract.api.ContractApi.applyLanguage("https://support.example/hc/en-us/sections/360008029671")
                                    UtilSystem.openWebView(url, mContext?.getString(R.string.sl_str_force_close_details))
                                }

                            })
                        }
                        2 -> {
                            val wipedOutTips = String.format(mContext.getString(R.string.sl_str_wiped_out_tips1),
                                createTime, settleCoin, direction + decimalFormat.format(BigDecimalUtils.scale(liqRecord.trigger_px, contract.price_index))
                                    + contract.quote_coin, directionCoin, BigDecimalUtils.scale(BigDecimalUtils.multiplyToDouble(liqRecord.mmr, "100"), 2).toString() + "%")
                            val orderPriceTips = String.format(mContext.getString(R.string.sl_str_wiped_out_tips2), liqRecord.order_px + contract.quote_coin)
                            CalculateDialog.showTipsDialog(mContext, mContext.getString(R.string.sl_str_force_close_details), wipedOutTips, orderPriceTips, "", object : ConfirmCallback {
                                override fun onConfirm() {
                                    //强平机制文档链接
                                    val url = com.selvolio.chainup.contract.api.ContractApi.applyLanguage("https://support.example/hc/en-us/sections/360008029671")
                                    UtilSystem.openWebView(url, mContext?.getString(R.string.sl_str_force_close_mechanism))
                                }

                            })
                        }
                        3 -> {
                            val wipedOutTips = String.format(mContext.getString(R.string.sl_str_wiped_out_tips1),
                                createTime, settleCoin, direction + decimalFormat.format(BigDecimalUtils.scale(liqRecord.trigger_px, contract.price_index)) + contract.quote_coin,
                                directionCoin, BigDecimalUtils.scale(BigDecimalUtils.multiplyToDouble(liqRecord.mmr, "100"), 2).toString() + "%")
                            val orderPriceTips = String.format(mContext.getString(R.string.sl_str_wiped_out_tips2), liqRecord.order_px + contract.quote_coin)
                            CalculateDialog.showTipsDialog(mContext, mContext.getString(R.string.sl_str_force_close_details), wipedOutTips, orderPriceTips, "", object : ConfirmCallback {
                                override fun onConfirm() {
                                    val url = com.selvolio.chainup.contract.api.ContractApi.applyLanguage("https://support.example/hc/en-us/sections/360008029671")
                                    UtilSystem.openWebView(url, mContext?.getString(R.string.sl_str_force_close_mechanism))
                                }

                            })
                        }
                        // The reduce message shows trigger_px and order_px, both rounded to
                        // price_index. Unlike types 1 to 3, it passes the automatic-reduce label
                        // as the dialog's extra text rather than as a price line.
                        4 -> {
                            //减仓单
                            val reduceTips = String.format(mContext.getString(R.string.sl_str_reduce_position_tips), createTime,
                                decimalFormat.format(BigDecimalUtils.scale(liqRecord.trigger_px, contract.price_index)) + contract.quote_coin, decimalFormat.format(BigDecimalUtils.scale(liqRecord.order_px, contract.price_index)) + contract.quote_coin)
                            val reduceTitle = mContext.getString(R.string.sl_str_reduce_position_details)
                            CalculateDialog.showTipsDialog(mContext, reduceTitle, reduceTips,
                                "", mContext.getString(R.string.sl_str_automatically_reduce),
                                object : ConfirmCallback {
                                    override fun onConfirm() {
                                        val url = com.selvolio.chainup.contract.api.ContractApi.applyLanguage("https://support.example/hc/en-us/sections/360008029671")
                                        UtilSystem.openWebView(url, mContext?.getString(R.string.sl_str_automatically_reduce))
                                    }
                                })
                        }
                    }
                } else {
                    ResultToastUtil.showToast(false, msg)
                }
            }
        })
    }

    /**
     * 撤单回调
     */
    private inner class CancelOrderCallback(private val view: View, private val order: ContractOrder) : ValueListener<Any?> {
        /**
         * The server result is cast without checking to a list of Long. A non-empty list is read
         * as orders that could not be cancelled.
         */
        override fun onValueChanged(code: String?, msg: String?, data: Any?) {
            @Suppress("UNCHECKED_CAST")
            onCancelResult(code, msg, data as List<Long>?)
        }

        /**
         * The loading dialog is closed before any branch, so it never stays open after a reply,
         * including a password prompt.
         */
        private fun onCancelResult(code: String?, msg: String?, data: List<Long>?) {
            loadingDialog?.closeLoading()
            // A permission-denied code opens the password keyboard at the bottom of the screen,
            // anchored to the tapped cancel button, instead of showing a toast.
            if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                val popup = PasswordKeyboard(mContext)
                popup.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                popup.setPasswordListener(PasswordInputCallback(popup))
            } else {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (data != null && !data.isEmpty()) {
                        ToastUtil.show(ContractManager.context, mContext.getString(R.string.sl_str_some_orders_cancel_failed))
                    } else {
                        ToastUtil.show(ContractManager.context, mContext.getString(R.string.sl_str_cancel))
                    }
                } else {
                    // Any other code shows the server's message, using ContractManager's context
                    // rather than the adapter's.
                    ToastUtil.show(ContractManager.context, msg)
                }
            }
        }

        /**
         * This class is nested in CancelOrderCallback, so the retry reuses the same view and order
         * as the failed request.
         */
        private inner class PasswordInputCallback(private val keyboard: PasswordKeyboard) : PasswordInputListener {
            override fun onPasswordEntered(password: String) {
                //进行后续撤单操作
                cancelOrder(view, order, DeviceInfo.toMd5(password))
                // The keyboard is dismissed after the retry has been started, and the retry shows
                // the loading dialog again.
                keyboard.dismiss()
            }
        }

    }

    /**
     * 显示撤单原因
     */
    private fun showCancelReasonDialog(order: ContractOrder) {
        // cancelReason maps the order's errno to a string resource. The dialog passes no callback,
        // so its button only closes it.
        val cancelReasonRes = order.errno.cancelReason()
        val reasonMsg = mContext.getString(cancelReasonRes)
        DialogHelper.showConfirmDialog(mContext, reasonMsg,
            true, null, mContext.getString(R.string.sl_str_cancel_reason),
            mContext.getString(R.string.sl_str_isee))
    }
}
