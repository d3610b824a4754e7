/*
 * Turns a percentage radio choice into a close volume. It scales the closable volume by the chosen
 * ratio and stores that number as a tag on the volume field, while the field itself shows the
 * percent label. It then asks the fragment to refresh the profit estimate. The binder supplies the
 * position, the multiplier settings and the precisions, and lastPrice is a holder that other
 * listeners write.
 */
package com.selvolio.chainup.new_contract.fragment

import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.common.BigDecimalUtils
import kotlin.jvm.internal.Ref

internal class CloseRatioCheckedListener(
    private val binder: QuickCloseViewBinder,
    private val etVolume: EditText,
    private val etPrice: EditText,
    private val tvProfitIncome: TextView,
    private val tvProfitIncomeUnit: TextView,
    private val lastPrice: Ref.ObjectRef<String>
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // RadioGroup reports -1 when the check is cleared, for example by
        // VolumePercentFocusListener, so there is nothing to apply.
        if (checkedId < 0) return
        val rb = group.findViewById<RadioButton>(checkedId)
        if (rb.isChecked) {
            var maxVol = binder.bean.canCloseVolume
            if (binder.isMultiplierOn) {
                maxVol = BigDecimalUtils.mulStr(maxVol, binder.mMultiplier, binder.mMultiplierPrecision)
            }
            // A label such as "25%" becomes 25 and then 0.25 at two decimals; a label without
            // digits would throw on toInt.
            val ratio =
                BigDecimalUtils.divStr(rb.text.removeSuffix("%").toString().toInt().toString(), "100", 2)
            var curVol = BigDecimalUtils.mulStr(maxVol, ratio, binder.volumePrecision)
            curVol = if (!binder.isMultiplierOn)
                curVol
            else
                if (BigDecimalUtils.compareTo(curVol, maxVol) != 1) {
                    curVol
                } else {
                    maxVol
                }
            // The numeric volume is kept in the tag because the visible text is the percent label,
            // not a number.
            etVolume.setTag(R.id.close_position_vol_tag, curVol)
            etVolume.clearFocus()
            etVolume.setText(rb.text)
            binder.fragment.updateEstimateView(
                binder.mContractJson,
                binder.bean,
                etPrice,
                etVolume,
                tvProfitIncome,
                tvProfitIncomeUnit,
                binder.priceType,
                lastPrice.element
            )
        }
    }
}
