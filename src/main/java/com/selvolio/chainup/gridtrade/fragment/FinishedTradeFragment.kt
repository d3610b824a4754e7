/*
 * Lists a grid's finished rounds as an expandable multi-item list: the answer is parsed with Gson
 * into TradeGridFinishBean, each round's fill records become its sub-items, and the count of
 * rounds is posted to the activity-scoped TradeGridViewModel for the tab title. The coin pair
 * comes from the host activity's intent, the grid id from the arguments.
 */
package com.selvolio.chainup.gridtrade.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chainup.exchange.bikicoin.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.grid.adapter.TradeGridFinishAdapter
import com.selvolio.chainup.grid.api.GridApi
import com.selvolio.chainup.grid.bean.TradeGridFinishBean
import com.selvolio.chainup.gridtrade.viewmodel.TradeGridViewModel
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/** A grid's finished rounds (profit and time), each opening onto its buy and sell fills; their number goes to the tab title. */
class FinishedTradeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_grid_record_list

    override fun initView() {
        val viewModel = ViewModelProvider(requireActivity()).get(TradeGridViewModel::class.java)
        val rounds = ArrayList<MultiItemEntity>()
        val adapter = TradeGridFinishAdapter(rounds)
        // Without a RecyclerView in the view the adapter still fills but shows nothing.
        view?.findViewById<RecyclerView>(R.id.rv_record)?.let {
            it.layoutManager = LinearLayoutManager(context)
            adapter.bindToRecyclerView(it)
        }
        // The coin extra is expected as "BASE/QUOTE": "BTC/USDT" sets BTC and USDT, while
        // "BTCUSDT" or a missing extra leaves the adapter's pair unset.
        val coin = activity?.intent?.getStringExtra("coin")?.split("/")
        if (coin != null && coin.size == 2) adapter.setCoinPair(coin[0], coin[1])
        addDisposable(GridApi.getGridCompletedList(arguments?.getString("id") ?: "", object : ApiCallback() {
            override fun onSuccess(jsonObject: JSONObject) {
                val data = jsonObject.optJSONArray("data") ?: return
                val list: List<TradeGridFinishBean> = Gson().fromJson(data.toString(), object : TypeToken<List<TradeGridFinishBean>>() {}.type)
                // Records are attached as sub-items so the multi-item adapter can show them under
                // their round when it is expanded.
                for (round in list) round.records.forEach { round.addSubItem(it) }
                // Added to the list the adapter was built with, so notifyDataSetChanged is what
                // makes them visible.
                rounds.addAll(list)
                adapter.notifyDataSetChanged()
                // The number of rounds, not of fills, e.g. 3 rounds with 6 fills posts 3.
                viewModel.finishedCount.postValue(list.size)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                ResultToastUtil.showToast(false, msg)
            }
        }))
    }

    companion object {
        fun newInstance(gridId: String) = FinishedTradeFragment().apply { arguments = Bundle().apply { putString("id", gridId) } }
    }
}
