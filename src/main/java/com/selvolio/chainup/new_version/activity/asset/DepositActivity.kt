package com.selvolio.chainup.new_version.activity.asset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Deposit of a coin: this app has no deposit service, so the screen only names the coin asked for. */
class DepositActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_COIN)?.uppercase() })
    }

    object Launcher {
        fun open(activity: Activity, coin: String) {
            activity.startActivity(Intent(activity, DepositActivity::class.java).putExtra(EXTRA_COIN, coin))
        }
    }

    companion object {
        const val EXTRA_COIN = "coin"

        @JvmField
        val launcher = Launcher
    }
}
