package com.selvolio.chainup.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.data.bean.TabInfo

/** The app's dialogs: messages with confirm/cancel, a list of choices, a text input. */
object DialogHelper {

    interface ConfirmCallback {
        fun onConfirm()
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int)
    }

    interface SymbolSelectListener {
        fun onSymbolSelected(base: String, quote: String)
    }

    interface InputCallback {
        fun onConfirm(value: String)
    }

    /** [singleButton] leaves out the cancel button. */
    fun showConfirmDialog(activity: Activity, message: String, singleButton: Boolean, onConfirm: () -> Unit,
                          confirmText: String = activity.getString(R.string.common_text_btnConfirm)) {
        val builder = AlertDialog.Builder(activity).setMessage(message).setPositiveButton(confirmText) { _, _ -> onConfirm() }
        if (!singleButton) builder.setNegativeButton(R.string.common_text_btnCancel, null)
        builder.show()
    }

    fun showConfirmDialog(context: Context, message: String, callback: ConfirmCallback) {
        showNormalDialog(context, message, callback, "", context.getString(R.string.common_text_btnConfirm))
    }

    fun showNormalDialog(context: Context, message: String, callback: ConfirmCallback, title: String, confirmText: String,
                         cancelText: String = context.getString(R.string.common_text_btnCancel)) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(confirmText) { _, _ -> callback.onConfirm() }
            .setNegativeButton(cancelText, null).show()
    }

    fun showSingleButtonDialog(context: Context, message: String, callback: ConfirmCallback, title: String, buttonText: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(buttonText) { _, _ -> callback.onConfirm() }.show()
    }

    /** Selling needs a payment method and the security settings; [hasPayment] says which is missing. */
    fun showPaymentDialog(context: Context, callback: ConfirmCallback, hasPayment: Boolean) {
        showNormalDialog(context, context.getString(if (hasPayment) R.string.spot_need_security else R.string.spot_need_payment),
            callback, "", context.getString(R.string.alert_action_toDealWith))
    }

    fun showAuthDialog(context: Context, callback: ConfirmCallback) {
        showNormalDialog(context, context.getString(R.string.spot_need_auth), callback, "", context.getString(R.string.alert_action_toDealWith))
    }

    /** The choices, the selected one marked; a tap reports its position (the caller closes the dialog). */
    fun showTabDialog(activity: Activity, tabs: ArrayList<TabInfo>, selected: Int, listener: OnTabSelectedListener): g.n.a.b =
        g.n.a.b.a((activity as AppCompatActivity).supportFragmentManager)
            .f(R.layout.dialog_tab_list).k(activity, 1f).e(Gravity.BOTTOM)
            .g(object : g.n.a.d.a {
                override fun a(holder: g.n.a.c.b) {
                    val list = holder.c<LinearLayout>(R.id.ll_content)
                    for ((i, tab) in tabs.withIndex()) {
                        list.addView(TextView(activity).apply {
                            text = tab.name
                            setPadding(32, 32, 32, 32)
                            setTextColor(ContextCompat.getColor(activity, if (i == selected) R.color.main_color else R.color.text_color))
                            setOnClickListener { listener.onTabSelected(i) }
                        })
                    }
                }
            }).b().D()

    /** A text input under [title]; confirm reports the text (the caller closes the dialog). */
    fun showInput(activity: Activity, title: String, callback: InputCallback): g.n.a.b =
        g.n.a.b.a((activity as AppCompatActivity).supportFragmentManager)
            .f(R.layout.dialog_input).k(activity, 0.8f)
            .g(object : g.n.a.d.a {
                override fun a(holder: g.n.a.c.b) {
                    holder.c<TextView>(R.id.tv_title).text = title
                    holder.c<TextView>(R.id.btn_confirm).setOnClickListener {
                        callback.onConfirm(holder.c<EditText>(R.id.et_input).text.toString().trim())
                    }
                }
            }).b().D()
}
