/*
 * Builds the trade page's spot and grid tabs and keeps one GridTradeFragment in a child container.
 * The grid page is shown, running and told it is visible only while the grid tab is selected.
 * initView adds the tabs, finds or creates the grid page and sends tab changes to show. onResume
 * and onPause re-apply or clear that state. The pair label opens a dialog of all symbols, and the
 * pick is posted as event 5.
 */
package com.selvolio.chainup.new_version.activity.leverage

import android.view.View
import com.chainup.exchange.bikicoin.R
import com.google.android.material.tabs.TabLayout
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.contract.data.bean.TabInfo
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.event.bus.EventBusUtil
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.gridtrade.GridTradeFragment
import com.selvolio.chainup.new_market.MarketHelper
import com.selvolio.chainup.ui.dialog.DialogHelper

/**
 * The trade page: its default tab is spot trading, which is not part of this app, and its grid tab
 * holds GridTradeFragment, told when it is shown or left, with a choice of pair (event 5 to the grid).
 */
class TradeFragment : BaseFragment() {
    /**
     * Null until initView runs; show does nothing before then.
     */
    private var grid: GridTradeFragment? = null

    override fun getLayoutId(): Int = R.layout.fragment_trade

    override fun initView() {
        // Without a view, or without the tab layout, no tabs, grid page or listeners are set up.
        val tabs = view?.findViewById<TabLayout>(R.id.tl_trade) ?: return
        tabs.addTab(tabs.newTab().setText(R.string.trade_tab_spot))
        tabs.addTab(tabs.newTab().setText(R.string.trade_tab_grid))
        // An existing grid page in the container is reused after the fragment is recreated.
        // Otherwise a new one is added with commitNow, so it is attached before show runs.
        grid = childFragmentManager.findFragmentById(R.id.fl_trade_grid) as GridTradeFragment?
            ?: GridTradeFragment().also { childFragmentManager.beginTransaction().add(R.id.fl_trade_grid, it).commitNow() }
        view?.findViewById<View>(R.id.tv_trade_pair)?.setOnClickListener { choosePair() }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the selected tab on resume, because onPause has told the grid page it is
        // hidden.
        view?.findViewById<TabLayout>(R.id.tl_trade)?.let { show(it.selectedTabPosition) }
    }

    override fun onPause() {
        super.onPause()
        grid?.onVisibilityChanged(false)
    }

    /** Selects the tab at the position. */
    fun onTabSelected(position: Int) {
        view?.findViewById<TabLayout>(R.id.tl_trade)?.getTabAt(position)?.select()
    }

    /**
     * show is the one place that switches between the spot label, the pair label and the grid
     * page, so every caller gets the same state.
     */
    private fun show(position: Int) {
        val page = grid ?: return
        // The grid tab is the second tab added, at index 1, and spot is at 0.
        val onGrid = position == GRID_TAB
        view?.findViewById<View>(R.id.tv_trade_spot)?.visibility = if (onGrid) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.tv_trade_pair)?.visibility = if (onGrid) View.VISIBLE else View.GONE
        // commitNow applies the show or hide right away, so the visibility matches the calls
        // below.
        childFragmentManager.beginTransaction().apply { if (onGrid) show(page) else hide(page) }.commitNow()
        page.setRunning(onGrid)
        page.onVisibilityChanged(onGrid)
    }

    /** Lists the public info's symbols; the one picked goes to the grid page as event 5. */
    private fun choosePair() {
        val symbols = PublicInfoDataService.getInstance().getSymbolList(null)
        // Each tab keeps its index, so the picked position maps straight back into symbols.
        val tabs = ArrayList(symbols.mapIndexed { i, symbol -> TabInfo(MarketHelper.CoinPairHelper.formatDisplay(symbol), i) })
        // dialog is declared first so the listener can close it, and the null-safe call also
        // covers a pick made before the assignment.
        var dialog: g.n.a.b? = null
        // indexOf gives -1 when the current symbol is not listed, and maxOf then preselects the
        // first entry.
        dialog = DialogHelper.showTabDialog(requireActivity(), tabs, maxOf(0, symbols.indexOf(PublicInfoDataService.getInstance().getCurrentSymbol())),
            object : DialogHelper.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    dialog?.dismiss()
                    EventBusUtil.post(EventMessage(5).apply { data = symbols[position] })
                }
            })
    }

    companion object {
        private const val GRID_TAB = 1

        @JvmStatic
        fun defaultTab(): Int = 0
    }
}
