/*
 * Runs after each volume edit. It keeps at most one decimal point and keeps the value within
 * maxVolume, then refreshes the profit estimate. Each setText here re-enters this watcher, so
 * every correction leads to a second pass over the new text.
 */
package com.selvolio.chainup.new_contract.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.common.BigDecimalUtils
import kotlin.jvm.internal.Ref

// Allows a single decimal point and caps the volume at the maximum volume
internal class VolumeTextWatcher(
    private val binder: QuickCloseViewBinder,
    private val etVolume: EditText,
    private val maxVolume: Ref.ObjectRef<String>,
    private val etPrice: EditText,
    private val tvProfitIncome: TextView,
    private val tvProfitIncomeUnit: TextView,
    private val lastPrice: Ref.ObjectRef<String>
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        if (text.indexOf(".") >= 0) {
            // A second '.' appears after the first: for example, "1.2." becomes "1.2" by dropping
            // the last character. The return skips the estimate, which the re-entered call from
            // setText performs instead.
            if (text.indexOf(".", text.indexOf(".") + 1) > 0) {
                val currentText = s.toString()
                val shortened = currentText.substring(0, currentText.length - 1)
                etVolume.setText(shortened)
                etVolume.setSelection(etVolume.text.toString().length)
                return
            }
        }
        val curVolStr = etVolume.text.toString()
        // The text is read again from the field; compareTo returning 1 means it exceeds maxVolume,
        // for example 12 against 10.5.
        if (curVolStr.isNotEmpty() &&
            BigDecimalUtils.compareTo(curVolStr, maxVolume.element) == 1
        ) {
            // In position mode 0 the maximum is truncated to an integer, so 10.5 becomes 10; other
            // modes keep it as is.
            val maxVol = if (binder.fragment.getPositionMode() == 0) {
                maxVolume.element.toBigDecimal().toInt().toString()
            } else {
                maxVolume.element
            }
            // This setText re-enters the watcher, and the new value is not above maxVolume, so the
            // nested call goes straight to the estimate.
            etVolume.setText(maxVol)
            etVolume.setSelection(maxVol.length)
        }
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
