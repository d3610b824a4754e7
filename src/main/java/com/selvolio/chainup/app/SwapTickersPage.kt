/*
 * Lets the user type a keyword that is broadcast on every edit and, once SwapData has loaded,
 * shows three ticker tabs, each built by SearchCoinFragment.newInstance with its position. The
 * search box works before the tabs exist, since its listener is attached immediately.
 */
package com.selvolio.chainup.app

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chainup.exchange.bikicoin.R
import com.google.android.material.tabs.TabLayout
import com.selvolio.chainup.contract.fragment.SearchCoinFragment
import com.selvolio.chainup.event.bus.EventCenter
import com.selvolio.chainup.event.bus.EventMessage

/**
 * Launcher page hosting the swap ticker tabs (SearchCoinFragment 0, 1, 2) once the tickers are
 * loaded; the keyword typed here reaches the tabs as EventCenter message 8.
 */
class SwapTickersPage : Fragment() {
    /**
     * Tab titles by position: indexes 0, 1 and 2 match the SearchCoinFragment positions passed in
     * getItem, so the tab count is this array's length.
     */
    private val titles = intArrayOf(R.string.sl_ui1_tab_usdt, R.string.sl_ui1_tab_coin, R.string.sl_ui1_tab_mixed)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sl_ui1_page_tickers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<EditText>(R.id.et_ui1_keyword).addTextChangedListener(object : TextWatcher {
            // Posts the whole current text each time, e.g. typing "bt" posts "b" then "bt";
            // clearing the box posts an empty string.
            override fun afterTextChanged(s: Editable) = EventCenter.post(EventMessage(8).apply { data = s.toString() })

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Only while the page is still added; otherwise the tabs are never built.
        SwapData.load { if (isAdded) showTabs(view) }
    }

    private fun showTabs(view: View) {
        val pager = view.findViewById<ViewPager>(R.id.vp_ui1_tickers)
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = SearchCoinFragment.newInstance(position)

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int) = getString(titles[position])
        }
        view.findViewById<TabLayout>(R.id.tl_ui1_tickers).setupWithViewPager(pager)
    }
}
