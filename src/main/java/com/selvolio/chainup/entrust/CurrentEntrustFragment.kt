/*
 * Lists the open orders for one order type, "bibi" or "lever". It reloads them on resume, on
 * becoming visible, on pull-to-refresh and whenever applyFilter changes the pair or side. Each
 * load replaces orderList, which the adapter shares, and posts a CurrentEntrustBean with the
 * server's count, or the list size when the count is missing. No load is made while no user is
 * signed in.
 */
package com.selvolio.chainup.entrust

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.eventbean.CurrentEntrustBean
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.ui.adapter.HistoryOrderAdapter
import com.selvolio.chainup.util.JsonUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The open orders of AllEntrustActivity, filtered by pair and side; each load posts the number of
 * matching orders (CurrentEntrustBean) for the batch-cancel bar.
 */
class CurrentEntrustFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        fun newInstance(orderType: String?): CurrentEntrustFragment {
            val fragment = CurrentEntrustFragment()
            // A null type is stored too; initView then falls back to "bibi".
            fragment.arguments = Bundle().apply { putString("orderType", orderType) }
            return fragment
        }
    }

    private var adapter: HistoryOrderAdapter? = null
    private val orderList = ArrayList<JSONObject>()
    private var baseCoin = ""
    private var quoteCoin = ""
    private var side = ""
    private var orderType = "bibi"

    override fun getLayoutId(): Int = R.layout.fragment_entrust_list

    override fun initView() {
        // Bundle.getString returns the default for a missing or null value, and the elvis covers a
        // fragment created without arguments.
        orderType = arguments?.getString("orderType", "bibi") ?: "bibi"
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = HistoryOrderAdapter(orderList).apply {
            bindToRecyclerView(recyclerView)
            setEmptyView(R.layout.ly_empty_withdraw_address)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlType).setOnRefreshListener(this)
    }

    fun applyFilter(baseCoin: String, quoteCoin: String, side: String) {
        this.baseCoin = baseCoin
        this.quoteCoin = quoteCoin
        this.side = side
        // The filter stays in fields, so later refreshes reuse it.
        onRefresh()
    }

    override fun onRefresh() {
        if (!UserDataService.getInstance().isLogin()) return
        // Only "lever" sets the margin flag; every other type asks for the ordinary list.
        addDisposable(apiService().getCurrentOrderList(baseCoin, quoteCoin, side, orderType == "lever",
            object : ApiCallback() {
                override fun onFailure(code: Int, msg: String) {
                    super.onFailure(code, msg)
                    // The view may be gone when the reply lands, hence the null-safe lookup.
                    view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = false
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = false
                    // A reply without data stops the spinner but keeps the old rows and posts no
                    // count.
                    val data = jsonObject.optJSONObject("data") ?: return
                    orderList.clear()
                    orderList.addAll(JsonUtils.jsonArrayToList(data.optJSONArray("orderList")))
                    adapter?.setNewData(orderList)
                    // A reply with "count" 12 and five orders posts 12; with no count and five
                    // orders it posts 5.
                    EventBus.getDefault().post(CurrentEntrustBean(data.optInt("count", orderList.size)))
                }
            }))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) onRefresh()
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }
}
