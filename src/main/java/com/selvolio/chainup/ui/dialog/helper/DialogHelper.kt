package com.selvolio.chainup.ui.dialog.helper

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.data.bean.TabInfo

/** PROVISIONAL (the lend area owns DialogHelper): the contract screens' tips and confirmations. */
object DialogHelper {
    private fun tip(context: Context, title: String, message: String, button: String) =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show()

    fun showPopuTipes(context: Context, content: String, singleButton: Boolean, callback: Any?, title: String, btnCenterStr: String) {
        tip(context, title, content, btnCenterStr)
    }

    fun showRiskDialog(activity: Activity, content: String, callback: Any?, btnText: String) {
        tip(activity, "", content, btnText)
    }

    fun showOpenOrderErrorDialog(activity: Activity, content: String, callback: Any?) {
        tip(activity, activity.getString(R.string.common_text_tip), content, activity.getString(R.string.alert_common_iknow))
    }

    private fun confirm(activity: Activity, title: String, message: String, callback: DialogCallback) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.common_text_btnConfirm) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.common_text_btnCancel) { _, _ -> callback.onCancel() }
            .show()
    }

    fun showHoldCloseAllDialog(activity: Activity, callback: DialogCallback) {
        confirm(activity, activity.getString(R.string.common_text_tip), activity.getString(R.string.cl_close_all_positions_tips), callback)
    }

    fun showChangePositionTipDialog(activity: Activity, callback: DialogCallback) {
        confirm(activity, activity.getString(R.string.common_text_tip), activity.getString(R.string.cl_change_position_tips), callback)
    }

    fun showCloseDialog(activity: Activity, content: String, callback: ConfirmCallback, title: String) {
        confirm(activity, title, content, object : DialogCallback {
            override fun onConfirm() = callback.onConfirm()

            override fun onCancel() {}
        })
    }

    /** A list of the tabs' names; a tap reports its index (the listener dismisses the dialog). */
    fun showSelectDialog(activity: Activity, tabs: ArrayList<TabInfo>, selected: Int, listener: OnTabSelectedListener): g.n.a.b =
        g.n.a.b.a((activity as FragmentActivity).supportFragmentManager).f(R.layout.dialog_select_tabs)
            .k(activity, 0.8f)
            .g(g.n.a.d.a { holder ->
                val list = holder.c<android.widget.LinearLayout>(R.id.ll_tabs)
                tabs.forEachIndexed { index, tab ->
                    val row = TextView(activity)
                    row.text = tab.name
                    row.setPadding(48, 32, 48, 32)
                    row.isSelected = index == selected
                    row.setOnClickListener { listener.onSelected(index) }
                    list.addView(row)
                }
            }).b().D()
}
