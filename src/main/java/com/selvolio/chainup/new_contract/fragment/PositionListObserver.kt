/*
 * Refreshes the quick-close hint and the profit estimate whenever the observed position list
 * changes. The list itself is not read. The hint is built from binder.bean's position and closable
 * volumes, which are scaled by the multiplier when it is on. They fill sl_str_quick_close_tips_1
 * as three amounts: the total, the total minus the closable volume, and the closable volume, each
 * followed by binder.unit.
 */
package com.selvolio.chainup.new_contract.fragment

import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean
import com.selvolio.chainup.common.BigDecimalUtils
import kotlin.jvm.internal.Ref

//region 持仓信息观察者
internal class PositionListObserver(
    private val binder: QuickCloseViewBinder,
    private val tips: TextView,
    private val etPrice: EditText,
    private val etVolume: EditText,
    private val tvProfitIncome: TextView,
    private val tvProfitIncomeUnit: TextView,
    private val lastPrice: Ref.ObjectRef<String>
) : Observer<List<ClContractPositionBean>> {
    override fun onChanged(t: List<ClContractPositionBean>?) {
        // Without the multiplier the raw volumes are shown; for example, position 10 and closable
        // 7 give 10, 3 and 7, each with the unit appended.
        if (!binder.isMultiplierOn) {
            tips.text = binder.fragment.getString(
                R.string.sl_str_quick_close_tips_1,
                "${binder.bean.positionVolume}${binder.unit}",
                BigDecimalUtils.sub(
                    binder.bean.positionVolume,
                    binder.bean.canCloseVolume
                ).toPlainString() + binder.unit,
                "${binder.bean.canCloseVolume}${binder.unit}"
            )
        } else {
            // Both volumes are scaled by mMultiplier at mMultiplierPrecision before subtracting,
            // so the difference is in the same displayed units.
            val showPositionV =
                BigDecimalUtils.mulStr(
                    binder.bean.positionVolume,
                    binder.mMultiplier,
                    binder.mMultiplierPrecision
                )
            val showCanCloseV =
                BigDecimalUtils.mulStr(
                    binder.bean.canCloseVolume,
                    binder.mMultiplier,
                    binder.mMultiplierPrecision
                )
            tips.text = binder.fragment.getString(
                R.string.sl_str_quick_close_tips_1,
                "${showPositionV}${binder.unit}",
                BigDecimalUtils.sub(
                    showPositionV,
                    showCanCloseV
                ).toPlainString() + binder.unit,
                "${showCanCloseV}${binder.unit}"
            )
        }
        // The estimate is recomputed after the hint, using the current price type and the last
        // price shared with the other listeners.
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
//endregion
