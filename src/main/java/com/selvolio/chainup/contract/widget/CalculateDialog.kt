/*
 * Collects static builders for the swap and contract dialogs. The result, tips and position-editor
 * dialogs go through one fluent builder chain over the activity's supportFragmentManager, given a
 * layout resource, the activity, a float such as 0.85f and a binder. Order confirmation and
 * position reversal use a plain AlertDialog whose positive button calls the ConfirmCallback. The
 * variants that take an Activity cast it to FragmentActivity, so they throw ClassCastException for
 * any other activity.
 */
package com.selvolio.chainup.contract.widget

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.data.bean.TabInfo
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import android.app.Activity
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AlertDialog
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean

/** The swap and contract screens' dialogs: results, tips, order confirmation, and the position editors. */
object CalculateDialog {
    /**
     * The limit-close, quick-close and adjust-deposit dialogs share this chain and differ only in
     * layout; the caller's binder handles all their views and buttons.
     */
    private fun show(activity: AppCompatActivity, layout: Int, binder: g.n.a.d.a): g.n.a.b =
        g.n.a.b.a(activity.supportFragmentManager).f(layout).k(activity, 0.85f).g(binder).b().D()

    @JvmStatic
    fun showLimitClose(activity: AppCompatActivity, binder: g.n.a.d.a) = show(activity, R.layout.sl_dialog_limit_close, binder)

    @JvmStatic
    fun showQuickClose(activity: AppCompatActivity, binder: g.n.a.d.a) = show(activity, R.layout.sl_dialog_quick_close, binder)

    @JvmStatic
    fun showAdjustDeposit(activity: AppCompatActivity, binder: g.n.a.d.a) = show(activity, R.layout.sl_dialog_adjust_deposit, binder)

    /** One row per tab: its name and its extras (HTML) as the value. */
    @JvmStatic
    fun show(activity: AppCompatActivity, rows: ArrayList<TabInfo>): g.n.a.b {
        return g.n.a.b.a(activity.supportFragmentManager)
            .f(R.layout.sl_dialog_calculate_result)
            .k(activity, 0.8f)
            .e(Gravity.CENTER)
            .g(g.n.a.d.a { holder ->
                val content = holder.c<LinearLayout>(R.id.ll_content)
                // Rows are inflated without attaching and then added in list order, one per
                // TabInfo; an empty list leaves ll_content empty.
                for (row in rows) {
                    val item = LayoutInflater.from(activity).inflate(R.layout.sl_item_calculate_result, content, false)
                    item.requireViewById<TextView>(R.id.tv_name).text = row.name
                    // extras is parsed as HTML, so markup in it renders styled; null shows
                    // nothing.
                    item.requireViewById<TextView>(R.id.tv_value).text = Html.fromHtml(row.extras ?: "")
                    content.addView(item)
                }
            })
            .a(R.id.tv_confirm)
            .i(g.n.a.d.b { _, _, dialog -> dialog.dismiss() })
            .b()
            .D()
    }

    /** Title, two paragraphs and an optional link line; the link and the button both call callback.onConfirm. */
    @JvmStatic
    fun showTipsDialog(context: Context, title: String, content: String, content2: String, linkText: String,
                       callback: ConfirmCallback?): g.n.a.b {
        // context must be a FragmentActivity, and the cast throws otherwise.
        return g.n.a.b.a((context as FragmentActivity).supportFragmentManager)
            .f(R.layout.sl_dialog_tips)
            .k(context, 0.8f)
            .e(Gravity.CENTER)
            .g(g.n.a.d.a { holder ->
                holder.g(R.id.tv_title, title)
                holder.g(R.id.tv_content, content)
                holder.g(R.id.tv_content2, content2)
                holder.d(R.id.tv_content2, content2.isNotEmpty())
                holder.g(R.id.tv_link, linkText)
                holder.d(R.id.tv_link, linkText.isNotEmpty())
            })
            .a(R.id.tv_link, R.id.tv_confirm)
            .i(g.n.a.d.b { _, _, dialog ->
                dialog.dismiss()
                // The dialog is dismissed before the callback runs, both the link and the confirm
                // view end here, and callback may be null.
                callback?.onConfirm()
            })
            .b()
            .D()
    }

    /** The order's details; confirming submits it. A trigger price is shown for conditional orders (type 3) only. */
    fun showOrderConfirmDialog(activity: Activity, color: Int, title: String, pairName: String, price: String, triggerPrice: String,
                               cost: String, volume: String, orderType: Int, positionText: String, isShowUnit: Boolean,
                               callback: ConfirmCallback) {
        // Lines come out as pair, price, trigger price (only for orderType 3), volume, open value
        // (only when isShowUnit), then margin. For example, type 3 with the unit gives six lines,
        // and any other type without it gives four.
        val lines = arrayListOf(pairName, activity.getString(R.string.cl_order_price_str) + "  " + price)
        if (orderType == 3) lines.add(activity.getString(R.string.sl_str_trigger_price) + "  " + triggerPrice)
        lines.add(activity.getString(R.string.cl_order_volume_str) + "  " + volume)
        if (isShowUnit) lines.add(activity.getString(R.string.cl_open_value_str) + "  " + positionText)
        lines.add(activity.getString(R.string.cl_margin_str) + "  " + cost)
        val coloredTitle = SpannableString(title)
        // The colour spans the whole title.
        coloredTitle.setSpan(ForegroundColorSpan(color), 0, title.length, 0)
        // Cancel has no listener, so it only dismisses; nothing is submitted unless the positive
        // button is tapped.
        AlertDialog.Builder(activity).setTitle(coloredTitle).setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.common_text_btnConfirm) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.common_text_btnCancel, null)
            .show()
    }

    /** Asks to reverse the position: close it and open the same volume on the other side. */
    fun showChangePositionDialog(activity: Activity, bean: ClContractPositionBean, callback: ConfirmCallback) {
        // The side offered is the opposite of the position's: an orderSide of "BUY" gives the
        // open-short text, and any other value gives open-long.
        val side = activity.getString(if (bean.orderSide == "BUY") R.string.sl_str_open_short else R.string.sl_str_open_long)
        // The format arguments are the contract name from ConfigHelper, that side, and
        // positionVolume with the contracts unit appended.
        val message = activity.getString(R.string.cl_change_position_confirm, ConfigHelper.getContractName(activity, bean.contractId),
            side, bean.positionVolume + activity.getString(R.string.sl_str_contracts_unit))
        AlertDialog.Builder(activity).setTitle(R.string.common_text_tip).setMessage(message)
            .setPositiveButton(R.string.common_text_btnConfirm) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.common_text_btnCancel, null)
            .show()
    }

    /**
     * Shared by the three position editors below, which pass 0.9f where the swap dialogs above
     * pass 0.85f; the binder decides what each editor does.
     */
    private fun editor(activity: Activity, layout: Int, binder: g.n.a.d.a): g.n.a.b =
        g.n.a.b.a((activity as FragmentActivity).supportFragmentManager).f(layout).k(activity, 0.9f).g(binder).b().D()

    /** Close one position at a limit or market price. */
    fun showClosePositionDialog(activity: Activity, binder: g.n.a.d.a): g.n.a.b = editor(activity, R.layout.cl_dialog_close_position, binder)

    /** Add to a position. */
    fun showRepairPositionDialog(activity: Activity, binder: g.n.a.d.a): g.n.a.b = editor(activity, R.layout.cl_dialog_repair_position, binder)

    /** Close a position by a share of its volume. */
    fun showQuickClosePositionDialog(activity: Activity, binder: g.n.a.d.a): g.n.a.b = editor(activity, R.layout.cl_dialog_quick_close, binder)
}
