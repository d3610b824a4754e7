package com.selvolio.chainup.contract.widget

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

internal class NavigationClickListener(private val activityHolder: Ref.ObjectRef<AppCompatActivity>) : View.OnClickListener {
    override fun onClick(view: View) {
        // A navigation tap closes the activity captured when the bar was built.
        activityHolder.element!!.finish()
    }
}
