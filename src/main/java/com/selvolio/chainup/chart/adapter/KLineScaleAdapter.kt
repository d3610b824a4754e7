/*
 * Binds each period label to a text row and marks the row whose position equals KLineUtil's stored
 * scale index.
 */
package com.selvolio.chainup.chart.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.KLineUtil

/** The K-line periods in one row; the chosen one is underlined. */
class KLineScaleAdapter(scales: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kline_scale, scales) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val selected = helper.adapterPosition == KLineUtil.getKLineScaleIndex()
        helper.setText(R.id.tv_scale, item)
        // The selected row gets the stronger color and a bottom drawable. Other rows get the
        // normal color and the drawable cleared with 0, so a recycled row loses an old mark.
        helper.setTextColor(R.id.tv_scale, ColorUtil.getColor(if (selected) R.color.text_color else R.color.normal_text_color))
        helper.getView<android.widget.TextView>(R.id.tv_scale)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, if (selected) R.drawable.kline_item_selected_shape else 0)
    }
}
