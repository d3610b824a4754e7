package com.selvolio.chainup.new_version.activity.asset

import android.content.Context
import android.util.Log

/** The deposit screen is not part of this code: opening it opens nothing and is logged. */
class DepositActivity {
    companion object {
        fun start(context: Context, coin: String) {
            Log.w("DepositActivity", "no deposit screen in this code (coin $coin)")
        }
    }
}
