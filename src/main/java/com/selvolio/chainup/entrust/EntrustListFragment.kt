/*
 * Shows a paged list of historical orders fetched from the API, filtered by coin pair, side,
 * status and a date range. Filter values arrive either from observers on the activity-scoped
 * EntrustViewModel or from applyFilter. A pull, resume, becoming visible or a filter change resets
 * to page 1 through onRefresh, while the adapter's load-more callback advances pageNum. Both paths
 * go through loadOrders, whose callback writes into orderList, the one list the adapter shows.
 * Queries spanning more than 89 days are refused with a toast and no request.
 */
package com.selvolio.chainup.entrust

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.common.DateUtils
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.util.JsonUtils
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.ui.adapter.HistoryOrderAdapter
import com.selvolio.chainup.new_version.activity.EntrustViewModel
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.ResultToastUtil
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONObject

class EntrustListFragment : BaseFragment(),
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * The order type travels through the arguments Bundle; initView reads it back and falls
         * back to "bibi" when it is absent or null.
         */
        fun newInstance(orderType: String?): EntrustListFragment {
            val fragment = EntrustListFragment()
            val args = Bundle()
            args.putString("orderType", orderType)
            fragment.arguments = args
            return fragment
        }
    }
    lateinit var viewModel: EntrustViewModel
    var adapter: HistoryOrderAdapter? = null
    /**
     * This is the single list instance given to the adapter: a refresh clears and refills it,
     * while a later page appends to it.
     */
    val orderList = ArrayList<JSONObject>()
    var side = ""
    var startTime = ""
    var endTime = ""
    var baseCoin = ""
    var quoteCoin = ""
    var orderStatus = "-1"
    val pageSize = 50
    /**
     * 1-based. onRefresh sets it to 1, onLoadMoreRequested increments it before loading, and a
     * failed later page decrements it again.
     */
    private var pageNum = 1
    private var orderType = "bibi"
    /**
     * Holds the "time" of the last accepted response. Its starting value of "0" lets the first
     * response through the check in onSuccess.
     */
    var lastTime = "0"
    
    /**
     * 检查日期跨度是否超过89天
     * @param startDate 开始日期，格式：yyyy-MM-dd
     * @param endDate 结束日期，格式：yyyy-MM-dd
     * @return true表示超过，false表示未超过
     */
    private fun isRangeExceeded(startDate: String, endDate: String): Boolean {
        // Both dates become millisecond values and are subtracted, so a span of exactly 89 days
        // passes while one of 90 days is rejected.
        val start = DateUtils.parseDate(startDate, "yyyy-MM-dd")
        val end = DateUtils.parseDate(endDate, "yyyy-MM-dd")
        val diffInMillis = end - start
        // 89 × 86,400,000 = 7,689,600,000 ms. The 89L keeps the product in Long, which matters
        // because it is larger than Int.MAX_VALUE.
        val maxRangeInMillis = 89L * 24 * 60 * 60 * 1000
        return diffInMillis > maxRangeInMillis
    }
    
    private fun loadOrders(isRefresh: Boolean) {
        // When logged out no request is made and a pull's refresh indicator is stopped.
        if (!UserDataService.getInstance().isLogin()) {
            view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = false
            return
        }
        
        // 校验日期范围
        if (isRangeExceeded(startTime, endTime)) {
            showRangeTip()
            view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = false
            return
        }
        
        // Only page 1 shows the pull indicator; later pages rely on the adapter's load-more footer
        // instead.
        if (pageNum == 1) {
            view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = true
        }

        val api = apiService()
        val pageNumStr = pageNum.toString()
        val pageSizeStr = pageSize.toString()
        
        // The trailing boolean is true only when orderType is "lever", so every other type,
        // including the "bibi" default, sends false.
        addDisposable(api.getHistoryOrderList(pageNumStr,
            pageSizeStr,
            baseCoin,
            quoteCoin,
            side,
            startTime,
            endTime,
            orderStatus,
            orderType == "lever",
            object : ApiCallback() {
                override fun onFailure(code: Int, msg: String) {
                    super.onFailure(code, msg)
                    view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = false
                    // A failed later page keeps the rows shown and is asked again (the page number
                    // steps back); a failed refresh empties the list.
                    if (!isRefresh) {
                        pageNum--
                        adapter?.loadMoreFail()
                        return
                    }
                    // The list is cleared in place rather than replaced, so the adapter keeps
                    // pointing at the same backing list.
                    orderList.clear()
                    adapter?.setNewData(orderList)
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.srlType)?.isRefreshing = false
                    val data = jsonObject.optJSONObject("data") ?: return
                    val time = data.optString("time", "0")
                    
                    // A response is dropped when compare(lastTime, time) returns 1. On a load-more
                    // this also leaves the footer without a complete, end or fail call.
                    if (BigDecimalUtils.compare(lastTime, time) == 1) {
                        return
                    }
                    lastTime = time
                    val dataList = data.optJSONArray("orderList")
                    
                    // An empty or missing array on a later page ends paging. On a refresh it
                    // empties the list, so the adapter's empty view appears.
                    if (dataList == null || dataList.length() == 0) {
                        if (!isRefresh) {
                            adapter?.loadMoreEnd()
                            return
                        }
                        orderList.clear()
                        adapter?.setNewData(orderList)
                        return
                    }
                    
                    if (isRefresh) {
                        orderList.clear()
                        val newList = JsonUtils.jsonArrayToList(dataList)
                        newList?.let { orderList.addAll(it) }
                    } else {
                        // A page shorter than pageSize (50) marks the end of the data, but its
                        // rows are still appended below.
                        if (dataList.length() < pageSize) {
                            adapter?.loadMoreEnd()
                        }
                        val newList = JsonUtils.jsonArrayToList(dataList)
                        newList?.let { orderList.addAll(it) }
                        adapter?.loadMoreComplete()
                    }
                    // Runs on both branches, handing the same orderList instance back to the
                    // adapter after it has been cleared or appended.
                    adapter?.setNewData(orderList)
                }
            }))
    }
    private fun observeViewModel() {
        // The ViewModel is scoped to the host activity, so filter values are shared with it and
        // outlive this fragment's view; the observers go with the view.
        viewModel =
            ViewModelProvider(activity as AppCompatActivity).get(EntrustViewModel::class.java)
        // These observers only update the filter fields; they do not reload. Changes take effect
        // on the next refresh.
        viewModel.base.observe(viewLifecycleOwner) { coin ->
            this.baseCoin = coin
        }
        viewModel.quote.observe(viewLifecycleOwner) { coin ->
            this.quoteCoin = coin
        }
        viewModel.side.observe(viewLifecycleOwner) { type ->
            this.side = type
        }
        viewModel.startTime.observe(viewLifecycleOwner) { time ->
            this.startTime = time
        }
        viewModel.endTime.observe(viewLifecycleOwner) { time ->
            this.endTime = time
        }
        viewModel.status.observe(viewLifecycleOwner) { status ->
            this.orderStatus = status
        }
    }

    
    private fun showRangeTip() {
        ResultToastUtil.showToast(false, getString(R.string.trade_90_day_tips))
    }
    
    override fun initView() {
        // When no orderType was passed, the fragment defaults to "bibi", which loadOrders does not
        // treat as "lever".
        orderType = arguments?.getString("orderType", "bibi") ?: "bibi"
        observeViewModel()
        // The adapter is bound to this RecyclerView, and its load-more listener and footer are
        // attached below.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        adapter = HistoryOrderAdapter(orderList).apply {
            bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))
            setEmptyView(R.layout.ly_empty_withdraw_address)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlType)?.setOnRefreshListener(this)
        adapter?.setOnLoadMoreListener(this, requireView().findViewById<RecyclerView>(R.id.recycler_view))
        adapter?.setLoadMoreView(DefaultLoadMoreView())
        
        // 设置默认时间范围：当前时间往前推6天到当前时间
        val currentTime = System.currentTimeMillis()
        val sixDaysInMillis = 6L * 24 * 60 * 60 * 1000
        val startTimeMillis = currentTime - sixDaysInMillis
        startTime = com.selvolio.chainup.util.DateUtil.formatTimestamp(startTimeMillis)
        endTime = com.selvolio.chainup.util.DateUtil.formatTimestamp(currentTime)
    }

    
    override fun getLayoutId(): Int {
        return R.layout.fragment_entrust_list
    }

    
    /**
     * The page number is advanced first, so loadOrders requests the next page and appends its
     * rows.
     */
    override fun onLoadMoreRequested() {
        pageNum++
        loadOrders(false)
    }

    /**
     * Every refresh restarts from page 1 and replaces the list contents.
     */
    override fun onRefresh() {
        pageNum = 1
        loadOrders(true)
    }
    
    /**
     * 应用筛选参数并刷新数据
     */
    fun applyFilter(
        baseCoin: String,
        quoteCoin: String,
        side: String,
        orderStatus: String,
        startTime: String,
        endTime: String
    ) {
        this.baseCoin = baseCoin
        this.quoteCoin = quoteCoin
        this.side = side
        this.orderStatus = orderStatus
        this.startTime = startTime
        this.endTime = endTime
        // The new filter values are written before onRefresh, so the request sends them, and the
        // date-range check still applies.
        onRefresh()
    }

    
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Becoming visible again reloads page 1 with the current filter values.
            onRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads from page 1, so returning to the screen discards any pages already
        // loaded by scrolling.
        onRefresh()
    }
}
