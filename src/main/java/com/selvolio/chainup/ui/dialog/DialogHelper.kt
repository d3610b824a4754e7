/*
 * Builds every dialog through the private show function, and the public entry points only choose
 * strings, button visibility and callbacks. show fills the title, message, buttons and an optional
 * body container in one binding lambda. It sends both button clicks through one handler. That
 * handler either keeps the dialog open for onKeep, or dismisses it and runs onConfirm or onCancel
 * by view id. The context must be a FragmentActivity, because show casts it to reach the support
 * fragment manager; any other Context throws ClassCastException.
 */
package com.selvolio.chainup.ui.dialog

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.chainup.exchange.bikicoin.R
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.chainup.contract.adapter.TabInfoAdapter
import com.selvolio.chainup.contract.data.bean.TabInfo

/**
 * The app's dialogs, all one layout (dialog_helper: title, message shown as HTML, a body, cancel and confirm) shown
 * as a TDialog. An empty title is hidden; a null button text takes the default text, an empty one
 * hides the button. Every button closes the dialog before its callback runs, except where the
 * callback gets the dialog or an entered value (tabs, input, verify): the caller closes it.
 */
class DialogHelper {
    /**
     * It is a fun interface so Kotlin callers can pass a lambda. Where the parameter is nullable,
     * a null callback means confirm only closes the dialog.
     */
    fun interface ConfirmCallback {
        fun onConfirm()
    }

    /**
     * Both methods run after the dialog has been dismissed, so cancel gets its own action.
     */
    interface DialogCallback {
        fun onConfirm()
        fun onCancel()
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int)
    }

    interface SymbolSelectListener {
        fun onSymbolSelected(base: String, quote: String)
    }

    /**
     * Receives the field's text exactly as typed, untrimmed; an empty field gives "".
     */
    interface InputCallback {
        fun onConfirm(value: String)
    }

    /** Gets the code the verify type asks for (AppConfig: 1 Google, 2 SMS, 3 e-mail) at its place; the others are "". */
    interface VerifyCallback {
        /**
         * showVerifyDialog always passes smsCode as "", and type 2 fills phoneCode instead.
         */
        fun onVerified(phoneCode: String, emailCode: String, googleCode: String, smsCode: String)
    }

    companion object {
        /** For the Java callers that hold the helper as an instance. */
        @JvmField
        val INSTANCE = DialogHelper()

        /** Tells the user to verify their identity and bind a phone first. */
        @JvmStatic
        fun showDialog(context: Context): g.n.a.b =
            showMessageDialog(context, context.getString(R.string.lend_dialog_verify_first))

        /** A message with confirm and, unless single, cancel. */
        @JvmStatic
        @JvmOverloads
        fun showConfirmDialog(context: Context, msg: String, single: Boolean, callback: ConfirmCallback?, title: String = "",
                              confirmText: String? = null, cancelText: String? = null): g.n.a.b =
            show(context, title, msg, confirmText, if (single) "" else cancelText, null, { callback?.onConfirm() }, null)

        @JvmStatic
        @JvmOverloads
        fun showConfirmDialog(context: Context, msg: String, callback: ConfirmCallback?, title: String = "",
                              confirmText: String? = null, cancelText: String? = null): g.n.a.b =
            showConfirmDialog(context, msg, false, callback, title, confirmText, cancelText)

        /** Asks the user to accept the grid-trading terms: the dialog is returned unshown; the caller keeps it and shows it (D()). */
        @JvmStatic
        fun showConfirmDialog(context: Context, callback: DialogCallback): g.n.a.b =
            show(context, context.getString(R.string.dialog_grid_agreement_title), context.getString(R.string.dialog_grid_agreement),
                context.getString(R.string.dialog_agree), null, null, { callback.onConfirm() }, { callback.onCancel() }, shown = false)

        /** A message with one button. */
        @JvmStatic
        @JvmOverloads
        fun showMessageDialog(activity: Context, msg: String, callback: ConfirmCallback? = null, title: String = "",
                              confirmText: String? = null): g.n.a.b =
            showConfirmDialog(activity, msg, true, callback, title, confirmText ?: activity.getString(R.string.alert_common_iknow))

        /**
         * Html.fromHtml(...).toString() keeps only the text. show then parses that text as HTML
         * once more, so escaped entities such as &lt;b&gt; become markup on the second pass.
         */
        @JvmStatic
        fun showMiningExplainDialog(activity: Context, explain: String, callback: ConfirmCallback): g.n.a.b =
            showMessageDialog(activity, Html.fromHtml(explain).toString(), callback)

        /**
         * hasPayment only picks between the two message strings; the buttons and the callback are
         * the same in both cases.
         */
        @JvmStatic
        fun showPaymentDialog(activity: Context, callback: ConfirmCallback, hasPayment: Boolean): g.n.a.b =
            showConfirmDialog(activity, activity.getString(if (hasPayment) R.string.dialog_payment_security else R.string.dialog_payment_add), callback)

        /**
         * Uses the same message as showDialog, but adds a cancel button and runs the callback on
         * confirm.
         */
        @JvmStatic
        fun showAuthDialog(activity: Context, callback: ConfirmCallback): g.n.a.b =
            showConfirmDialog(activity, activity.getString(R.string.lend_dialog_verify_first), callback)

        /**
         * No title and default button texts. Unlike showConfirmDialog, cancel has its own action
         * here.
         */
        @JvmStatic
        fun showHoldCloseAllDialog(activity: Context, callback: DialogCallback): g.n.a.b =
            show(activity, "", activity.getString(R.string.dialog_close_all_positions), null, null, null, { callback.onConfirm() }, { callback.onCancel() })

        /**
         * Same shape as showHoldCloseAllDialog; only the message differs.
         */
        @JvmStatic
        fun showChangePositionTipDialog(activity: Context, callback: DialogCallback): g.n.a.b =
            show(activity, "", activity.getString(R.string.dialog_change_position_tip), null, null, null, { callback.onConfirm() }, { callback.onCancel() })

        /** The grid about to be created, one line per figure. */
        @JvmStatic
        fun showGridPreview(activity: Context, range: String, count: String, singleBuy: String, singleSell: String, annualized: String,
                            showCancel: Boolean, cancelableOutside: Boolean, callback: DialogCallback): g.n.a.b {
            // labels must hold at least five entries, in the same order as values. A shorter array
            // throws ArrayIndexOutOfBoundsException while the body is being built.
            val labels = activity.resources.getStringArray(R.array.dialog_grid_preview_labels)
            val values = arrayOf(range, count, singleBuy, singleSell, annualized)
            // There is no message and the confirm text is the default. A cancelText of null shows
            // the default cancel, while "" hides it. Each figure becomes one line, e.g. labels[1]
            // + ": " + "20" for a count of 20.
            return show(activity, activity.getString(R.string.dialog_grid_preview_title), null, null, if (showCancel) null else "", { body ->
                for (i in values.indices) body.addView(TextView(activity).apply { text = labels[i] + ": " + values[i] })
            }, { callback.onConfirm() }, { callback.onCancel() }, cancelableOutside)
        }

        /** One row per tab (the one whose index is selected highlighted); a tap tells the listener its position. */
        @JvmStatic
        fun showTabDialog(activity: Context, tabs: ArrayList<TabInfo>, selected: Int, listener: OnTabSelectedListener): g.n.a.b =
            show(activity, "", null, "", "", { body ->
                body.addView(RecyclerView(activity).apply {
                    id = R.id.rv_tabs
                    layoutManager = LinearLayoutManager(activity)
                    // Item taps go straight to the listener and skip show's button handler, so
                    // nothing here dismisses the dialog. Both buttons were passed "", so they are
                    // hidden.
                    adapter = TabInfoAdapter(tabs, selected).apply { setOnItemClickListener { _, _, position -> listener.onTabSelected(position) } }
                })
            }, null, null)

        @JvmStatic
        fun showInput(activity: Context, title: String, callback: InputCallback): g.n.a.b {
            // The body lambda fills this when the dialog's view is bound, and the onKeep lambda
            // reads it later. That is why it is a captured var outside both lambdas.
            var input: EditText? = null
            // Passing onKeep means confirm leaves the dialog open and hands over the text. Cancel
            // still dismisses, with no callback.
            return show(activity, title, null, null, null, { body -> input = EditText(activity).also { body.addView(it) } },
                null, null, true) { callback.onConfirm(input?.text.toString()) }
        }

        /** Asks for the verification code of the verify type. */
        @JvmStatic
        fun showVerifyDialog(context: Context, verifyType: Int, callback: VerifyCallback): g.n.a.b {
            var input: EditText? = null
            // Types 1 and 2 get their own hint; every other value, 3 included, gets the e-mail
            // hint.
            val hint = when (verifyType) {
                1 -> R.string.dialog_verify_google
                2 -> R.string.dialog_verify_phone
                else -> R.string.dialog_verify_email
            }
            return show(context, context.getString(R.string.dialog_verify_title), null, null, null, { body ->
                input = EditText(context).apply { id = R.id.dialog_input; setHint(hint) }.also { body.addView(it) }
            }, null, null, true) {
                val code = input?.text.toString()
                // The argument order is phone, e-mail, Google, SMS. Type 2 fills the first, type 3
                // the second and type 1 the third, so type 1 with "123456" gives ("", "",
                // "123456", ""). A type outside 1 to 3 shows the e-mail hint but sends four empty
                // strings.
                callback.onVerified(if (verifyType == 2) code else "", if (verifyType == 3) code else "", if (verifyType == 1) code else "", "")
            }
        }

        /** A tip with one button (btnCenterStr). */
        @JvmStatic
        fun showPopuTipes(context: Context, content: String, singleButton: Boolean, callback: ConfirmCallback?, title: String, btnCenterStr: String): g.n.a.b =
            showConfirmDialog(context, content, singleButton, callback, title, btnCenterStr)

        /** The risk of an order, with one button (btnText). */
        @JvmStatic
        fun showRiskDialog(activity: Context, content: String, callback: ConfirmCallback?, btnText: String): g.n.a.b =
            showConfirmDialog(activity, content, true, callback, "", btnText)

        /** Why an order was refused. */
        @JvmStatic
        fun showOpenOrderErrorDialog(activity: Context, content: String, callback: ConfirmCallback?): g.n.a.b =
            showMessageDialog(activity, content, callback, activity.getString(R.string.common_text_tip))

        /** Asks to close a position; confirming calls callback. */
        @JvmStatic
        fun showCloseDialog(activity: Context, content: String, callback: ConfirmCallback, title: String): g.n.a.b =
            showConfirmDialog(activity, content, callback, title)

        /** One row per tab; a tap tells the listener its position (the listener dismisses the dialog). */
        @JvmStatic
        fun showSelectDialog(activity: Context, tabs: ArrayList<TabInfo>, selected: Int, listener: OnTabSelectedListener): g.n.a.b =
            showTabDialog(activity, tabs, selected, listener)

        /** onKeep, when given, runs on confirm instead of onConfirm and leaves the dialog open. */
        private fun show(context: Context, title: String?, msg: CharSequence?, confirmText: String?, cancelText: String?,
                         body: ((LinearLayout) -> Unit)?, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?,
                         cancelableOutside: Boolean = true, shown: Boolean = true, onKeep: (() -> Unit)? = null): g.n.a.b =
            g.n.a.b.a((context as FragmentActivity).supportFragmentManager)
                .f(R.layout.dialog_helper)
                .k(context, 0.8f)
                .c(cancelableOutside)
                .g { holder ->
                    holder.g(R.id.tv_title, title ?: "").d(R.id.tv_title, !title.isNullOrEmpty())
                    // toString drops any spans in msg before it is parsed as HTML, so only markup
                    // in the text itself styles it. A null or empty msg hides the view.
                    holder.g(R.id.tv_content, Html.fromHtml(msg?.toString() ?: "")).d(R.id.tv_content, !msg.isNullOrEmpty())
                    // A confirmText of null gets the default label and "" hides the button. Any
                    // other text, even blanks, shows it.
                    holder.g(R.id.dialog_confirm, confirmText ?: context.getString(R.string.common_text_btnConfirm))
                        .d(R.id.dialog_confirm, confirmText != "")
                    // The same rule applies to cancel. Single-button dialogs arrive here with ""
                    // from showConfirmDialog.
                    holder.g(R.id.dialog_cancel, cancelText ?: context.getString(R.string.common_text_btnCancel))
                        .d(R.id.dialog_cancel, cancelText != "")
                    // Body builders add their views into the dialog_body container; a null body
                    // leaves the container as the layout defines it.
                    body?.invoke(holder.c(R.id.dialog_body))
                }
                .a(R.id.dialog_confirm, R.id.dialog_cancel)
                .i { _, view: View, dialog ->
                    if (view.id == R.id.dialog_confirm && onKeep != null) {
                        // The dialog stays open. Only showInput and showVerifyDialog pass onKeep.
                        onKeep()
                    } else {
                        // The dismiss comes first, so a callback that opens another dialog finds
                        // this one already closing.
                        dialog.dismiss()
                        // Only the two button ids are registered, so any click that is not confirm
                        // is cancel.
                        if (view.id == R.id.dialog_confirm) onConfirm?.invoke() else onCancel?.invoke()
                    }
                }
                .b().let { if (shown) it.D() else it }
    }
}
