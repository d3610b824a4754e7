package com.selvolio.chainup.new_version.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.chainup.exchange.bikicoin.R

/** Screens that set their own layout: a loading dialog and the top bar's back button. */
open class NewBaseActivity : AppCompatActivity() {
    private var loadingDialog: Dialog? = null

    fun showLoadingDialog(message: String? = null) {
        if (isFinishing) return
        val dialog = loadingDialog ?: Dialog(this).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        loadingDialog = dialog
        dialog.setTitle(message)
        dialog.show()
    }

    fun closeLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /** The layout's back button (ivBack) closes the screen. */
    fun setupTopBar(activity: Activity) {
        activity.findViewById<View>(R.id.ivBack)?.setOnClickListener { activity.finish() }
    }

    fun getActivityContext(): Context = this

    override fun onDestroy() {
        closeLoadingDialog()
        super.onDestroy()
    }
}
