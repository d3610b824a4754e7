/*
 * Logs the given view's measured height at debug level when run, or "null" when the view is null.
 */
package com.selvolio.chainup.new_contract.fragment

import android.view.View

import com.selvolio.chainup.util.LogUtil

/**
 * 记录视图的测量高度
 */
internal class LogMeasuredHeightRunnable(
    private val tab2Line: View?
) : Runnable {
    override fun run() {
        LogUtil.d(">>>>>>>", "height3:" + tab2Line?.measuredHeight)
    }
}
