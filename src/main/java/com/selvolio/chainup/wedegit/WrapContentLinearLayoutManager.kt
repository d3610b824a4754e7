/*
 * A vertical LinearLayoutManager that catches IndexOutOfBoundsException from the base layout pass
 * and logs it instead of crashing.
 */
package com.selvolio.chainup.wedegit

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.chainup.util.LogUtil

/** A vertical list that lives through its data changing under a layout pass (logged, not thrown). */
class WrapContentLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // The pass stops where the exception was thrown; the next layout pass runs the base layout
        // again.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            LogUtil.e("WrapContentLinearLayoutManager", e.toString())
        }
    }
}
