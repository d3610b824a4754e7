/*
 * Binds each period label to a check box and checks only the row whose position equals KLineUtil's
 * stored scale index. A changed index shows only after the rows are bound again.
 */
package com.selvolio.chainup.chart.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.new_version.view.CustomCheckBoxView
import com.selvolio.chainup.util.KLineUtil

/** The K-line periods as a grid of check boxes; the chosen one is checked. */
class KLineIndicatorAdapter(scales: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kline_indicator, scales) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val view = helper.getView<CustomCheckBoxView>(R.id.cbtn_view)
        view.text = item
        view.setChecked(helper.adapterPosition == KLineUtil.getKLineScaleIndex())
    }
}
