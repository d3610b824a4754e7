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

/** The swap dialogs. PROVISIONAL (the close and margin dialogs; issue 6's result and tips dialogs): newc's CalculateDialog replaces this file. */
object CalculateDialog {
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
                for (row in rows) {
                    val item = LayoutInflater.from(activity).inflate(R.layout.sl_item_calculate_result, content, false)
                    item.requireViewById<TextView>(R.id.tv_name).text = row.name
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
                callback?.onConfirm()
            })
            .b()
            .D()
    }
}
