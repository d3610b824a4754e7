/*
 * Shows the user's past orders in a paged list with pull-to-refresh, load-more and a filter popup.
 * Refresh, the filter and load-more all set the shared paging and filter fields, then call
 * reloadHistory in contract mode or reloadLever otherwise. Each response is written into
 * orderList, which is handed back to the adapter through setNewData. onResume triggers a refresh,
 * so the first page loads every time the screen comes back. Views are looked up through
 * findCachedView, which keeps each lookup in a map.
 */
package com.selvolio.chainup.new_version.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.util.JsonUtils
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.ui.adapter.HistoryOrderAdapter
import com.selvolio.chainup.new_market.MarketHelper.CoinPairHelper
import com.selvolio.chainup.new_version.view.ScreeningPopupWindowView
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import org.json.JSONArray
import org.json.JSONObject

//币币历史委托 杠杆历史委托
@Route(path = "/main/HistoryEntrustActivity")
class HistoryEntrustActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Only a comparison with "lever" is used. It picks the lever symbol in initView and sets the
     * boolean flag passed to both requests.
     */
    @Autowired(name = "type")
    @JvmField
    var tradeType: String? = "bibi"

    /**
     * Sent as-is. The filter sets "0" when isBuy is true and "1" otherwise.
     */
    var direction = "1"
    /**
     * Either "", "BUY" or "SELL", as mapped from the filter's sideType.
     */
    var side = ""
    /**
     * Empty when the filter's order type code is 0, otherwise that code as a decimal string.
     */
    var orderType = ""

    /**
     * This is the same list object that setupRecyclerView gives the adapter. The load callbacks
     * clear it or append to it, then pass it back with setNewData.
     */
    var orderList = ArrayList<JSONObject>()

    /**
     * When true, the next opening of the filter popup clears this flag and resets the popup.
     */
    var isScreeningPending = false

    var adapter: HistoryOrderAdapter? = null
    /**
     * One-based page index. Refresh and the filter set it to 1, load-more raises it before the
     * request, and a failed load-more lowers it again.
     */
    var pageNo = 1
    /**
     * A load-more page with fewer rows than this tells the adapter there is nothing more to load.
     */
    private val pageSize = 20
    var symbol = ""
    private var symbolList = ArrayList<String>()

    private var viewCache: HashMap<Int, View?>? = null

    override fun initView() {

        // This must run first: the load-more listener and load-more view below are set through
        // adapter?., which would do nothing while the adapter is still null.
        setupRecyclerView()

        //关闭按钮
        findCachedView(ViewIds.closeButton)?.setOnClickListener {
            finish()
        }
        // In contract mode no symbol is sent. Otherwise the lever or spot current symbol is used,
        // depending on tradeType.
        symbol = if (PublicInfoDataService.getInstance().isContract(null)) {
            ""
        } else {
            if (tradeType == "lever")
                PublicInfoDataService.getInstance().currentSymbol4Lever
            else
                PublicInfoDataService.getInstance().currentSymbol
        }
        //筛选按钮
        findCachedView(ViewIds.filterButton)?.setOnClickListener {
            // Each tap toggles the popup between GONE and VISIBLE.
            if (findCachedView(ViewIds.screeningPopup)?.visibility == View.VISIBLE) {
                findCachedView(ViewIds.screeningPopup)?.visibility = View.GONE
            } else {//未显示
                findCachedView(ViewIds.screeningPopup)?.visibility = View.VISIBLE
                if (isScreeningPending) {
                    isScreeningPending = false
                    (findCachedView(ViewIds.screeningPopup) as ScreeningPopupWindowView?)?.reset()
                }
            }
        }

        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.setOnRefreshListener(this)
        adapter?.setOnLoadMoreListener(this@HistoryEntrustActivity, findCachedView(ViewIds.recyclerView) as RecyclerView?)

        adapter?.setLoadMoreView(DefaultLoadMoreView())


        (findCachedView(ViewIds.screeningPopup) as ScreeningPopupWindowView?)?.setFilterListener(object : ScreeningPopupWindowView.FilterListener {
            override fun onFilterChanged(
                isBuy: Boolean,
                baseCoin: String,
                quoteCoin: String,
                sideType: Int,
                orderTypeCode: Int,
                begin: String,
                end: String
            ) {
                // Any filter change starts again from the first page.
                pageNo = 1
                // For example, sideType 2 gives "SELL", and any value other than 1 or 2 gives no
                // side.
                val sideResult = when (sideType) {
                    1 -> "BUY"
                    2 -> "SELL"
                    else -> ""
                }
                direction = if (isBuy) "0" else "1"

                this@HistoryEntrustActivity.side = sideResult

                // For example, base "BTC" and quote "USDT" give "btcusdt". The formatKey result
                // replaces it only when containsSymbol(marketSymbol) is false.
                symbol = "$baseCoin$quoteCoin"
                symbol = symbol.toLowerCase()
                val marketSymbol = CoinPairHelper.formatKey(symbol)
                if (!containsSymbol(marketSymbol)) {
                    symbol = marketSymbol
                }

                // For example, code 0 sends no order type and code 3 sends "3".
                orderType = if(orderTypeCode == 0)"" else "$orderTypeCode"
                beginDate = begin
                endDate = end

                // This uses the same contract check as onRefresh and onLoadMoreRequested, so
                // paging continues on the same endpoint.
                if (PublicInfoDataService.getInstance().isContract(null)) {
                    reloadHistory(true)
                } else {
                    reloadLever(true)
                }

            }
        })

        setToolbar(findCachedView(ViewIds.toolbar) as Toolbar?)
        setStatusBar()
        // The popup gets a copy of the symbol list, plus the current symbol passed through
        // formatKey and then formatDisplay.
        symbolList = ArrayList(PublicInfoDataService.getInstance().getSymbolList(null))
        val currentSymbol = CoinPairHelper.formatDisplay(CoinPairHelper.formatKey(symbol))
        (findCachedView(ViewIds.screeningPopup) as ScreeningPopupWindowView?)?.setData(symbolList, currentSymbol)

    }

    /**
     * Filled from the popup's begin and end values.
     */
    var beginDate = ""
    var endDate = ""

    /**
     * Loads one page of lever orders into orderList. Nothing is requested when the user is not
     * logged in, and the request object is handed to addRequest.
     */
    private fun reloadLever(isRefresh: Boolean){
        if (!UserDataService.getInstance().isLogin) return
        // The spinner is shown only for a first-page load. Load-more relies on the adapter's
        // footer instead.
        if (pageNo == 1) {
            (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = true
        }
        // The arguments go in this order: symbol, page size, page number, then the filters. The
        // flag is true only for "lever".
        val request = apiService().getLeverHistoryOrders(
            symbol,
            pageSize.toString(),
            pageNo.toString(),
            direction,
            side,
            orderType,

            tradeType == "lever",
            object : ApiCallback() {
                override fun onFailure(code: Int, msg: String) {
                    super.onFailure(code, msg)
                    (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
                    // A failed load-more page keeps the rows shown and is asked again (the page
                    // number steps back); a failed refresh empties the list.
                    if (!isRefresh) {
                        // For example, if page 3 fails, pageNo goes back to 2, and the next
                        // load-more asks for 3 again.
                        pageNo--
                        adapter?.loadMoreFail()
                        return
                    }
                    orderList.clear()
                    adapter?.setNewData(orderList)
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
                    // With no "data" object, only the spinner is stopped. Neither the list nor the
                    // load-more state changes.
                    val data: JSONObject? = jsonObject.optJSONObject("data")
                    if (data != null) {
                        val orders: JSONArray? = data.optJSONArray("orderList")
                        // An empty first page clears the list, so the empty view shows. An empty
                        // later page ends load-more.
                        if (orders == null || orders.length() == 0) {
                            if (isRefresh) {
                                orderList.clear()
                                adapter?.setNewData(orderList)
                            } else {//分页加载更多
                                adapter?.loadMoreEnd()
                            }
                            return
                        } else {
                            if (isRefresh) {//刷新
                                orderList.clear()
                                JsonUtils.jsonArrayToList(orders)?.let {
                                    orderList.addAll(it)
                                }
                            } else {
                                // For example, 12 rows is fewer than 20, so load-more is ended
                                // before the rows are appended.
                                if (orders.length() < pageSize) {
                                    adapter?.loadMoreEnd()
                                }

                                JsonUtils.jsonArrayToList(orders)?.let {
                                    orderList.addAll(it)
                                }
                                adapter?.loadMoreComplete()
                            }
                            // Passing the same orderList back refreshes the adapter with the
                            // replaced or extended rows.
                            adapter?.setNewData(orderList)
                        }
                    }
                }
            })
        addRequest(request)
    }
    /**
     * Same flow as reloadLever, but with a different argument order. The rows are read from
     * data.orders, and a missing "data" counts as an empty page.
     */
    private fun reloadHistory(isRefresh: Boolean){
        if (!UserDataService.getInstance().isLogin) return
        if (pageNo == 1) {
            (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = true
        }
        val request = apiService().getHistoryOrders(
            side,
            symbol,
            direction,
            orderType,
            pageNo.toString(),
            pageSize.toString(),
            tradeType == "lever",
            object : ApiCallback() {
                override fun onFailure(code: Int, msg: String) {
                    super.onFailure(code, msg)
                    (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
                    if (!isRefresh) {
                        pageNo--
                        adapter?.loadMoreFail()
                        return
                    }
                    orderList.clear()
                    adapter?.setNewData(orderList)
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    val data = jsonObject.optJSONObject("data")
                    (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
                    val orders: JSONArray? = data?.optJSONArray("orders")

                    if (orders == null || orders.length() <= 0) {
                        if (isRefresh) {
                            // Unlike reloadLever, the adapter gets a new empty list here, and
                            // orderList itself is not cleared at this point.
                            adapter?.setNewData(ArrayList())
                        } else {
                            adapter?.loadMoreEnd()
                        }
                    } else {
                        if (isRefresh) {
                            orderList.clear()
                            JsonUtils.jsonArrayToList(orders)?.let {
                                orderList.addAll(it)
                            }
                        } else {
                            // A short page ends load-more before its rows are appended, the same
                            // as in reloadLever.
                            if (orders.length() < pageSize ) {
                                adapter?.loadMoreEnd()
                            }
                            JsonUtils.jsonArrayToList(orders)?.let {
                                orderList.addAll(it)
                            }
                            adapter?.loadMoreComplete()
                        }
                        adapter?.setNewData(orderList)
                    }
                }
            })
        addRequest(request)
    }

    fun setupRecyclerView() {

        // The adapter wraps orderList directly, so changes to that list are what the adapter
        // shows.
        adapter = HistoryOrderAdapter(orderList)
        (findCachedView(ViewIds.recyclerView) as RecyclerView?)?.layoutManager = LinearLayoutManager(activityContext)
        (findCachedView(ViewIds.recyclerView) as RecyclerView?)?.adapter = adapter
        // If the recycler view is not found, the method returns here and no empty view is set.
        adapter?.bindToRecyclerView(findCachedView(ViewIds.recyclerView) as RecyclerView? ?: return)
        adapter?.setEmptyView(R.layout.item_new_empty)
    }

    override fun getLayoutId(): Int = R.layout.activity_history_entrust

    /**
     * No data is loaded here. The first request comes from onResume calling onRefresh.
     */
    override fun onPageCreate(bundle: Bundle?) {
        super.onPageCreate(bundle)
        initView()
    }

    // Loads the next page
    override fun onLoadMoreRequested() {
        // The page number is raised before the request. A failure in either load method lowers it
        // again.
        pageNo++
        if (PublicInfoDataService.getInstance().isContract(null)) {
            reloadHistory(false)
        }else{
            reloadLever(false)
        }
    }

    override fun onRefresh() {
        // A refresh always goes back to page 1 with the current filter fields.
        pageNo = 1
        if (PublicInfoDataService.getInstance().isContract(null)) {
            reloadHistory(true)
        }else{
            reloadLever(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the first page every time the activity resumes, which also replaces any extra
        // pages already loaded.
        onRefresh()
    }

    // Finds a view by id and keeps it for later lookups
    fun findCachedView(id: Int): View? {
        // The map is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null lookup is stored, but it reads back as null, so findViewById is tried again on
        // the next call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
