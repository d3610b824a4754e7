/*
 * Handles ticker JSON. Messages for other channels are dropped. Otherwise tick.close becomes the
 * shared last price, the price field may be auto-filled, and the profit estimate is recomputed.
 */
package com.selvolio.chainup.new_contract.fragment

import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.EditTextUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

//ticker数据
internal class TickerObserver(
    private val binder: QuickCloseViewBinder,
    private val lastPrice: Ref.ObjectRef<String>,
    private val etPrice: EditText,
    private val etVolume: EditText,
    private val tvProfitIncome: TextView,
    private val tvProfitIncomeUnit: TextView
) : Observer<JSONObject> {
    override fun onChanged(t: JSONObject) {
        val channel = t.optString("channel")
        if (channel != binder.channel) {
            return
        }
        // Writing lastPrice here lets the limit tab and the watchers read the newest close price.
        lastPrice.element = t.optJSONObject("tick").optString("close")
        // Auto-fill needs priceType 1, isMarketPrice set and EditTextUtils.canAutoFill accepting
        // the field; otherwise the price text is left untouched.
        if (binder.priceType == 1) {
            if (EditTextUtils.canAutoFill(etPrice)) {
                if (binder.isMarketPrice) {
                    etPrice.setText(
                        BigDecimalUtils.formatPrecision(
                            lastPrice.element,
                            binder.mContractJson.getJSONObject("coinResultVo")
                                .optInt("symbolPricePrecision")
                        )
                    )
                }
            }
        }
        // The estimate runs on every matching tick, even when the price field was not refilled.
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
