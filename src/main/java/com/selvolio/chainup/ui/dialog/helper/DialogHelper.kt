package com.selvolio.chainup.ui.dialog.helper

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.adapter.TabInfoAdapter
import com.selvolio.chainup.contract.data.bean.TabInfo

/**
 * PROVISIONAL for showDialog (lend owns the dialog helpers). showSelectDialog (the TabInfo
 * selector) is issue 6's. Both need a FragmentActivity context.
 */
object DialogHelper {

    /**
     * A message dialog: title, content and the right (confirm) button; the left (cancel) button
     * too unless onlyConfirm. Confirm dismisses and calls callback.onConfirm, cancel dismisses and
     * calls callback.onDismiss.
     */
    @JvmStatic
    @JvmOverloads
    fun showDialog(context: Context, content: String, onlyConfirm: Boolean, callback: ConfirmCallback? = null,
                   title: String = "", rightText: String = context.getString(R.string.determine),
                   leftText: String = context.getString(R.string.cancel)): g.n.a.b {
        return g.n.a.b.a((context as FragmentActivity).supportFragmentManager)
            .f(R.layout.sl_dialog_message)
            .k(context, 0.8f)
            .e(Gravity.CENTER)
            .g(g.n.a.d.a { holder ->
                holder.g(R.id.tv_title, title)
                holder.g(R.id.tv_content, content)
                holder.g(R.id.tv_confirm, rightText)
                holder.g(R.id.tv_cancel, leftText)
                holder.d(R.id.tv_cancel, !onlyConfirm)
            })
            .a(R.id.tv_confirm, R.id.tv_cancel)
            .i(g.n.a.d.b { _, view, dialog ->
                dialog.dismiss()
                if (view.id == R.id.tv_confirm) callback?.onConfirm() else callback?.onDismiss()
            })
            .b()
            .D()
    }

    /** A list of the tabs' names, the one whose index is selectedIndex highlighted; a tap reports its position. */
    @JvmStatic
    fun showSelectDialog(activity: FragmentActivity, tabs: ArrayList<TabInfo>, selectedIndex: Int, listener: OnTabSelectedListener): g.n.a.b {
        return g.n.a.b.a(activity.supportFragmentManager)
            .f(R.layout.sl_dialog_tab_select)
            .k(activity, 1f)
            .e(Gravity.BOTTOM)
            .g(g.n.a.d.a { holder ->
                val list = holder.c<RecyclerView>(R.id.rv_tabs)
                list.layoutManager = LinearLayoutManager(activity)
                val adapter = TabInfoAdapter(tabs, selectedIndex)
                adapter.setOnItemClickListener { _, _, position -> listener.onSelected(position) }
                list.adapter = adapter
            })
            .b()
            .D()
    }
}
