/*
 * When the volume field gains focus while showing a percent label, this clears the text, resets
 * the volume tag to "0" and unchecks the ratio buttons.
 */
package com.selvolio.chainup.new_contract.fragment

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.chainup.exchange.bikicoin.R
import kotlin.jvm.internal.Ref

//点击输入数量
internal class VolumePercentFocusListener(
    private val etVolume: EditText,
    private val radioGroup: Ref.ObjectRef<RadioGroup>
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus || !etVolume.text.toString().contains("%")) {
            return
        }
        etVolume.setText("")
        etVolume.setTag(R.id.close_position_vol_tag, "0")
        // Clearing the check fires onCheckedChanged with -1, which CloseRatioCheckedListener
        // ignores.
        radioGroup.element.clearCheck()
    }

}
