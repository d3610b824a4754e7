/*
 * Factory.create stores the bean and style in the arguments; initView reads them back once the
 * view exists and calls render, which also works on any view that holds the card layout.
 */
package com.selvolio.chainup.gridtrade

import android.view.View
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.grid.adapter.TradeTextUtils
import com.selvolio.chainup.grid.bean.TradeGridShareBean

/** One share card of a grid: style 0 leads with the annual return, style 1 with the grid profit. */
class ShareFragment : BaseFragment() {

    class Factory {
        /**
         * Arguments go in a Bundle so they come back when the system recreates the fragment; the
         * bean must stay Serializable for that.
         */
        fun create(bean: TradeGridShareBean, type: Int): ShareFragment = ShareFragment().apply {
            arguments = android.os.Bundle().apply {
                putSerializable("bean", bean)
                putInt("type", type)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_grid_share_card

    override fun initView() {
        val bean = arguments?.getSerializable("bean") as TradeGridShareBean? ?: return
        // A missing type falls back to style 0; with no view nothing is drawn.
        render(bean, arguments?.getInt("type") ?: 0, view ?: return)
    }

    /** Fills the card found in view with the bean, in the style. */
    fun render(bean: TradeGridShareBean, type: Int, view: View) {
        // findViewById may return null, so a layout lacking an id just skips that field.
        fun text(id: Int, value: String) = view.findViewById<TextView>(id)?.setText(value)
        // Any type other than 0 gets the style-1 look, e.g. type 2 draws as style 1.
        view.findViewById<View>(R.id.share_root)?.setBackgroundResource(if (type == 0) R.color.main_blue else R.color.main_green)
        text(R.id.tv_share_title, getString(if (type == 0) R.string.grid_share_annualized else R.string.grid_share_profit))
        text(R.id.tv_share_value, if (type == 0) bean.income + "%" else bean.gridProfitAmount + " " + bean.quoteCoin)
        text(R.id.tv_share_pair, bean.baseCoin + "/" + bean.quoteCoin)
        text(R.id.tv_share_range, bean.step)
        text(R.id.tv_share_total, bean.totalAmount + " " + bean.quoteCoin)
        text(R.id.tv_share_during, TradeTextUtils.formatDuringTime(bean.during))
        text(R.id.tv_share_count, bean.count)
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
