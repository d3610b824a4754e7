/*
 * A LiveData observer bound to one row view that resets its status label to the normal label color
 * on event type 4.
 */
package com.selvolio.chainup.new_contract.fragment

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.event.bean.EventMessage
import com.selvolio.chainup.util.ColorUtil
import org.jetbrains.anko.textColor

/** Recolors the status label with the normal label color when an event of type 4 arrives */
internal class StatusLabelNormalColorObserver(
    private val holderView: View
) : Observer<EventMessage> {
    /**
     * Returns for a null message, a type other than 4, or a view without the status label.
     * Otherwise it applies getLabelColor(false).
     */
    override fun onChanged(t: EventMessage?) {
        val type: Int = t?.getType() ?: return
        if (4 != type) return
        val statusLabel = holderView.findViewById<TextView>(ViewIds.statusLabel)
        if (statusLabel == null) return
        // textColor goes through setTextColor, so the ColorUtil value is used as a color int, not
        // a resource id.
        statusLabel.textColor = ColorUtil.getLabelColor(false)
    }
}
