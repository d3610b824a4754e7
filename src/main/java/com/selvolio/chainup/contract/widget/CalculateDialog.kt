package com.selvolio.chainup.contract.widget

import androidx.appcompat.app.AppCompatActivity
import com.chainup.exchange.bikicoin.R

/** The swap position dialogs. PROVISIONAL (the close and margin dialogs only): newc's CalculateDialog replaces this file. */
object CalculateDialog {
    private fun show(activity: AppCompatActivity, layout: Int, binder: g.n.a.d.a): g.n.a.b =
        g.n.a.b.a(activity.supportFragmentManager).f(layout).k(activity, 0.85f).g(binder).b().D()

    @JvmStatic
    fun showLimitClose(activity: AppCompatActivity, binder: g.n.a.d.a) = show(activity, R.layout.sl_dialog_limit_close, binder)

    @JvmStatic
    fun showQuickClose(activity: AppCompatActivity, binder: g.n.a.d.a) = show(activity, R.layout.sl_dialog_quick_close, binder)

    @JvmStatic
    fun showAdjustDeposit(activity: AppCompatActivity, binder: g.n.a.d.a) = show(activity, R.layout.sl_dialog_adjust_deposit, binder)
}
