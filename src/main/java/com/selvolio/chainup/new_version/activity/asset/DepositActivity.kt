/*
 * Stands in the deposit entry point for callers that open it by coin, so those calls compile and
 * only write a warning log.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.content.Context
import android.util.Log

/** The deposit screen is not part of this code: opening it opens nothing and is logged. */
class DepositActivity {
    /** How the grid page opens it for a coin. */
    object Launcher {
        /**
         * Launcher just delegates to start, so it logs the same warning.
         */
        fun open(context: Context, coin: String) = start(context, coin)
    }

    companion object {
        @JvmField
        val launcher = Launcher

        fun start(context: Context, coin: String) {
            Log.w("DepositActivity", "no deposit screen in this code (coin $coin)")
        }
    }
}
