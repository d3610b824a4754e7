package com.selvolio.chainup.contract.widget

import android.app.Activity
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.data.bean.TabInfo
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean

/** The contract screens' dialogs: results, order confirmation, and the position editors. */
object CalculateDialog {

    /** Each tab's name with its value (extras), one a line. */
    fun show(activity: Activity, rows: ArrayList<TabInfo>) {
        AlertDialog.Builder(activity)
            .setMessage(rows.joinToString("\n") { "${it.name}  ${it.extras}" })
            .setPositiveButton(R.string.common_text_btnConfirm, null)
            .show()
    }

    /** The order's details; confirming submits it. A trigger price is shown for conditional orders (type 3) only. */
    fun showOrderConfirmDialog(activity: Activity, color: Int, title: String, pairName: String, price: String, triggerPrice: String,
                               cost: String, volume: String, orderType: Int, positionText: String, isShowUnit: Boolean,
                               callback: com.selvolio.chainup.ui.widget.dialog.ConfirmCallback) {
        val lines = arrayListOf(pairName, activity.getString(R.string.cl_order_price_str) + "  " + price)
        if (orderType == 3) lines.add(activity.getString(R.string.sl_str_trigger_price) + "  " + triggerPrice)
        lines.add(activity.getString(R.string.cl_order_volume_str) + "  " + volume)
        if (isShowUnit) lines.add(activity.getString(R.string.cl_open_value_str) + "  " + positionText)
        lines.add(activity.getString(R.string.cl_margin_str) + "  " + cost)
        val coloredTitle = SpannableString(title)
        coloredTitle.setSpan(ForegroundColorSpan(color), 0, title.length, 0)
        AlertDialog.Builder(activity).setTitle(coloredTitle).setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.common_text_btnConfirm) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.common_text_btnCancel, null)
            .show()
    }

    /** Asks to reverse the position: close it and open the same volume on the other side. */
    fun showChangePositionDialog(activity: Activity, bean: ClContractPositionBean, callback: com.selvolio.chainup.ui.dialog.helper.ConfirmCallback) {
        val side = activity.getString(if (bean.orderSide == "BUY") R.string.sl_str_open_short else R.string.sl_str_open_long)
        val message = activity.getString(R.string.cl_change_position_confirm, ConfigHelper.getContractName(activity, bean.contractId),
            side, bean.positionVolume + activity.getString(R.string.sl_str_contracts_unit))
        AlertDialog.Builder(activity).setTitle(R.string.common_text_tip).setMessage(message)
            .setPositiveButton(R.string.common_text_btnConfirm) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.common_text_btnCancel, null)
            .show()
    }

    private fun editor(activity: Activity, layout: Int, binder: g.n.a.d.a): g.n.a.b =
        g.n.a.b.a((activity as FragmentActivity).supportFragmentManager).f(layout).k(activity, 0.9f).g(binder).b().D()

    /** Close one position at a limit or market price. */
    fun showClosePositionDialog(activity: Activity, binder: g.n.a.d.a): g.n.a.b = editor(activity, R.layout.cl_dialog_close_position, binder)

    /** Add to a position. */
    fun showRepairPositionDialog(activity: Activity, binder: g.n.a.d.a): g.n.a.b = editor(activity, R.layout.cl_dialog_repair_position, binder)

    /** Close a position by a share of its volume. */
    fun showQuickClosePositionDialog(activity: Activity, binder: g.n.a.d.a): g.n.a.b = editor(activity, R.layout.cl_dialog_quick_close, binder)
}
