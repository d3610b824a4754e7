/*
 * Switches the quick-close panel to market pricing. It sets priceType 0 and isMarketPrice, which
 * QuickCloseClickListener reads to choose confirmMarketClose. It then restyles the tabs and shows
 * the price label instead of the editable price field.
 */
package com.selvolio.chainup.new_contract.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chainup.exchange.bikicoin.R

//region 点击市价
internal class MarketTabClickListener(
    private val binder: QuickCloseViewBinder,
    private val tvMarketTab: TextView,
    private val tvLimitTab: TextView,
    private val vMarketLine: View,
    private val vLimitLine: View,
    private val etPrice: EditText,
    private val tvPrice: TextView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        binder.priceType = 0
        binder.isMarketPrice = true
        // The flags change even when the fragment is detached; only the view styling needs the
        // activity.
        if (binder.fragment.activity == null) {
            return
        }
        tvMarketTab.setTextColor(binder.fragment.resources.getColor(R.color.text_color))   //市价
        tvLimitTab.setTextColor(binder.fragment.resources.getColor(R.color.hint_color))    //限价
        vMarketLine.setBackgroundResource(R.drawable.bg_cl_trade_line_select)
        vLimitLine.setBackgroundResource(R.drawable.bg_cl_trade_line_normal)
        etPrice.visibility = View.GONE
        tvPrice.visibility = View.VISIBLE
    }
}
//endregion
