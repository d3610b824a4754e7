/*
 * Shows the tickers in the given market object's "symbols" array with LikeMarketAdapter. Tapping a
 * row opens that pair's detail page through RouteNavigator.
 */
package com.selvolio.chainup.new_market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.ui.adapter.LikeMarketAdapter
import com.selvolio.chainup.util.JsonUtils
import org.json.JSONObject

/** One market tab: the tickers of the market's "symbols"; a row opens that pair. */
class NewMarketListFragment(private val market: JSONObject) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_market_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout's root must itself be the RecyclerView, or this cast throws.
        val recyclerView = view as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = LikeMarketAdapter()
        adapter.bindToRecyclerView(recyclerView)
        // The rows are the JSON objects in the market's "symbols" array, in the order given.
        adapter.setNewData(JsonUtils.jsonArrayToList(market.optJSONArray("symbols")))
        // The click handler reads "symbol" from the tapped row, so every item must be a
        // JSONObject.
        adapter.setOnItemClickListener { a, _, position ->
            RouteNavigator.openSymbolDetail((a.getItem(position) as JSONObject).optString("symbol"))
        }
    }
}
