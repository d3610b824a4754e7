/*
 * Recomputes the estimated profit after every edit of the watched field. It passes the binder's
 * contract, position and price type, plus the latest price held in lastPrice, to
 * updateEstimateView.
 */
package com.selvolio.chainup.new_contract.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ProfitPriceTextWatcher(
    private val binder: QuickCloseViewBinder,
    private val etPrice: EditText,
    private val etVolume: EditText,
    private val tvProfitIncome: TextView,
    private val tvProfitIncomeUnit: TextView,
    private val lastPrice: Ref.ObjectRef<String>
) : TextWatcher {
    /**
     * Only the text after the edit matters, so the earlier callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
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
