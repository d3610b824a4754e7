/*
 * Lists a running grid's levels: the answer array is parsed with Gson into
 * TradeGridBeingAdapterBean, added to the list the adapter was built with, and the level count is
 * posted to the activity-scoped TradeGridViewModel for the tab title. The grid id comes from the
 * arguments.
 */
package com.selvolio.chainup.gridtrade.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.grid.adapter.TradeGridBeingAdapter
import com.selvolio.chainup.grid.api.GridApi
import com.selvolio.chainup.grid.bean.TradeGridBeingAdapterBean
import com.selvolio.chainup.gridtrade.viewmodel.TradeGridViewModel
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/** A running grid's levels, a buy and a sell price each; their number goes to the tab title. */
class RunningTradeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_grid_record_list

    override fun initView() {
        val viewModel = ViewModelProvider(requireActivity()).get(TradeGridViewModel::class.java)
        val levels = ArrayList<TradeGridBeingAdapterBean>()
        val adapter = TradeGridBeingAdapter(levels)
        // Without a RecyclerView in the view the adapter still fills but shows nothing.
        view?.findViewById<RecyclerView>(R.id.rv_record)?.let {
            it.layoutManager = LinearLayoutManager(context)
            adapter.bindToRecyclerView(it)
        }
        addDisposable(GridApi.getGridProcessingEntrust(arguments?.getString("id") ?: "", object : ApiCallback() {
            override fun onSuccess(jsonObject: JSONObject) {
                val data = jsonObject.optJSONArray("data") ?: return
                // The TypeToken carries the generic List type, which Gson would otherwise lose and
                // parse into maps.
                levels.addAll(Gson().fromJson<List<TradeGridBeingAdapterBean>>(data.toString(),
                    object : TypeToken<List<TradeGridBeingAdapterBean>>() {}.type))
                adapter.notifyDataSetChanged()
                // levels.size is the total held after adding, so this matches what the list shows.
                viewModel.runningCount.postValue(levels.size)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                ResultToastUtil.showToast(false, msg)
            }
        }))
    }

    companion object {
        fun newInstance(gridId: String) = RunningTradeFragment().apply { arguments = Bundle().apply { putString("id", gridId) } }
    }
}
