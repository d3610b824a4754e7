/*
 * Closes the given activity when the view it is attached to is clicked.
 */
package com.selvolio.chainup.contract.widget

import android.view.View
import androidx.appcompat.app.AppCompatActivity

internal class NavigationClickListener(private val activity: AppCompatActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
