package com.selvolio.chainup.ui.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chainup.exchange.bikicoin.R

/** The app's dialogs, one layout (dialog_helper: title, message, a body, cancel and confirm) shown as a TDialog. */
class DialogHelper {
    fun interface ConfirmCallback {
        fun onConfirm()
    }

    interface DialogCallback {
        fun onConfirm()
        fun onCancel()
    }

    companion object {
        /** A message with confirm and, unless single, cancel. */
        @JvmStatic
        fun showConfirmDialog(context: Context, msg: String, single: Boolean, callback: ConfirmCallback?, title: String = "",
                              confirmText: String? = null, cancelText: String? = null): g.n.a.b =
            show(context, title, msg, confirmText, if (single) "" else cancelText, null, { callback?.onConfirm() }, null)

        /** The grid-trading terms to accept, not shown yet: the caller keeps the dialog and shows it (D()). */
        @JvmStatic
        fun showConfirmDialog(context: Context, callback: DialogCallback): g.n.a.b =
            show(context, context.getString(R.string.grid_agreement_title), context.getString(R.string.grid_agreement_content),
                context.getString(R.string.grid_agreement_agree), null, null, { callback.onConfirm() }, { callback.onCancel() }, shown = false)

        /** A message with one button. */
        @JvmStatic
        fun showMessageDialog(activity: Context, msg: String, callback: ConfirmCallback? = null, title: String = "",
                              confirmText: String? = null): g.n.a.b =
            showConfirmDialog(activity, msg, true, callback, title, confirmText)

        @JvmStatic
        fun showMiningExplainDialog(activity: Context, explain: String, callback: ConfirmCallback): g.n.a.b =
            showMessageDialog(activity, explain, callback)

        /** The grid about to be created, one line per figure. */
        @JvmStatic
        fun showGridPreview(activity: Context, range: String, count: String, singleBuy: String, singleSell: String, annualized: String,
                            showCancel: Boolean, cancelableOutside: Boolean, callback: DialogCallback): g.n.a.b =
            show(activity, activity.getString(R.string.grid_preview_title), null, null, if (showCancel) null else "", { body ->
                for (value in arrayOf(range, count, singleBuy, singleSell, annualized)) body.addView(TextView(activity).apply { text = value })
            }, { callback.onConfirm() }, { callback.onCancel() }, cancelableOutside)

        /** A null button text takes the default text, an empty one hides the button; a button closes the dialog, then calls back. */
        private fun show(context: Context, title: String?, msg: CharSequence?, confirmText: String?, cancelText: String?,
                         body: ((LinearLayout) -> Unit)?, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?,
                         cancelableOutside: Boolean = true, shown: Boolean = true): g.n.a.b =
            g.n.a.b.a((context as FragmentActivity).supportFragmentManager)
                .f(R.layout.dialog_helper)
                .k(context, 0.8f)
                .c(cancelableOutside)
                .g { holder ->
                    holder.g(R.id.tv_title, title ?: "").d(R.id.tv_title, !title.isNullOrEmpty())
                    holder.g(R.id.tv_content, msg ?: "").d(R.id.tv_content, !msg.isNullOrEmpty())
                    holder.g(R.id.dialog_confirm, confirmText ?: context.getString(R.string.common_text_btnConfirm))
                        .d(R.id.dialog_confirm, confirmText != "")
                    holder.g(R.id.dialog_cancel, cancelText ?: context.getString(R.string.cancel)).d(R.id.dialog_cancel, cancelText != "")
                    body?.invoke(holder.c(R.id.dialog_body))
                }
                .a(R.id.dialog_confirm, R.id.dialog_cancel)
                .i { _, view, dialog ->
                    dialog.dismiss()
                    if (view.id == R.id.dialog_confirm) onConfirm?.invoke() else onCancel?.invoke()
                }
                .b().let { if (shown) it.D() else it }
    }
}
