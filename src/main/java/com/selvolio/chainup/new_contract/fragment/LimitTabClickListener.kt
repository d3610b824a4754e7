/*
 * Switches the quick-close panel to limit pricing. It sets the binder's price flags, restyles the
 * two tabs and swaps the read-only price label for the editable field. It then pre-fills that
 * field with the latest price, rounded to the symbol precision.
 */
package com.selvolio.chainup.new_contract.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.common.BigDecimalUtils
import kotlin.jvm.internal.Ref

//region 点击限价
internal class LimitTabClickListener(
    private val binder: QuickCloseViewBinder,
    private val tvMarketTab: TextView,
    private val tvLimitTab: TextView,
    private val vMarketLine: View,
    private val vLimitLine: View,
    private val etPrice: EditText,
    private val tvPrice: TextView,
    private val lastPrice: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Flags are set before the activity check, like the market tab, so confirmLimitClose is
        // chosen on the next close.
        binder.priceType = 1
        binder.isMarketPrice = false
        // Without an attached activity the resources cannot be read, so only the flags change.
        if (binder.fragment.activity == null) {
            return
        }
        tvMarketTab.setTextColor(binder.fragment.resources.getColor(R.color.hint_color))    //市价
        tvLimitTab.setTextColor(binder.fragment.resources.getColor(R.color.text_color))   //限价
        vMarketLine.setBackgroundResource(R.drawable.bg_cl_trade_line_normal)
        vLimitLine.setBackgroundResource(R.drawable.bg_cl_trade_line_select)
        etPrice.visibility = View.VISIBLE
        tvPrice.visibility = View.GONE

        etPrice.requestFocus()
        // lastPrice is the holder that TickerObserver writes; the precision comes from
        // coinResultVo.symbolPricePrecision in the contract JSON, and optInt yields 0 if that key
        // is absent.
        val priceNow =
            BigDecimalUtils.formatPrecision(
                lastPrice.element,
                binder.mContractJson.getJSONObject("coinResultVo")
                    .optInt("symbolPricePrecision")
            )
        etPrice.setText(priceNow)
        // The cursor goes to the end so that typing extends the pre-filled price.
        etPrice.setSelection(priceNow.length)
    }
}
//endregion
