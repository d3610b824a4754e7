/*
 * Shows past borrow records from getMyBorrowHis as a paged list with pull-to-refresh and
 * load-more. loadPage handles every request: page one replaces the list or shows the empty view,
 * later pages are appended, and an empty later page ends load-more. pageNum is shared by refresh,
 * load-more and the error path, which steps it back after a failed later page. Tapping a record
 * opens its order detail, and the bottom button always opens the lend screen.
 */
package com.selvolio.chainup.lend

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.api.ApiService
import com.selvolio.chainup.lend.adapter.BorrowHistoryAdapter
import com.selvolio.chainup.lend.bean.MyBorrowHistoryBean
import com.selvolio.chainup.net.retrofit.ApiObserver
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.util.ViewToastUtil
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import com.selvolio.chainup.wedegit.SpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_borrow_history.*

/**
 *
 * 我的借款历史记录
 *
 */
@Route(path = "/lend/MyBorrowHistoryActivity")
class MyBorrowHistoryActivity : LendBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    // One-based page last requested; there is no hasMore flag here, so each load-more callback
    // raises it and sends a request.
    private var pageNum = 1
    private val pageSize = 10
    // Starts empty; only loadPage responses fill it.
    val adapter = BorrowHistoryAdapter(arrayListOf() )

    override fun getLayoutResId(): Int = R.layout.activity_my_borrow_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAppBar(false, null)
        initRecyclerView()

        // Called after initRecyclerView since the handlers use the adapter and its empty view.
        loadPage(pageNum)
    }

    override fun onLoadMoreRequested() {
          // No guard: each callback asks for the next page, and the adapter stops calling after
          // loadMoreEnd.
          pageNum ++
            loadPage(pageNum)
    }

    override fun onRefresh() {
        // Back to page one; its response replaces the list.
        pageNum = 1
        loadPage(pageNum)
    }


    private fun loadPage(page: Int) {
        if (page == 1) {
            // Spinner only for page one; later pages rely on the load-more footer.
            swipe_refresh_layout?.isRefreshing = true
        }
        ApiService.getInstance()
                .getMyBorrowHis(page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<MyBorrowHistoryBean>() {
                    override fun onHandleSuccess(bean: MyBorrowHistoryBean?) {
                        bean?.let {
                            if (page == 1) {
                                swipe_refresh_layout?.isRefreshing = false
                                    if (bean.records.isNotEmpty()) {
                                        // Clears the old data before setNewData installs the first
                                        // page.
                                        adapter.data.clear()
                                        adapter.setNewData(bean.records)
                                    } else {
                                        // Empty first page: list emptied and the hidden empty view
                                        // shown.
                                        adapter.replaceData(arrayListOf())
                                        adapter.emptyView.visibility = View.VISIBLE

                                    }
                            } else if (bean.records != null && bean.records.isNotEmpty()) {
                                // A non-empty later page is appended and the footer reset for the
                                // next request.
                                adapter.addData(bean.records)
                                adapter.notifyDataSetChanged()
                                adapter.loadMoreComplete()
                            }else{
                                // An empty or null later page ends load-more: with 12 records,
                                // page 2 returns 2, page 3 returns none and stops.
                                adapter.loadMoreEnd()
                            }
                        }
                    }

                    override fun onHandleError(code: Int, msg: String) {
                        super.onHandleError(code,msg)
                        // A failed first page only stops the spinner; the list keeps what it had.
                        if (page == 1) {
                            swipe_refresh_layout?.isRefreshing = false
                        } else {
                            // A failed later page is asked again: the counter steps back.
                            pageNum--
                            adapter.loadMoreFail()
                        }
                        // The message is toasted for first and later pages alike.
                        ViewToastUtil.showToast(window?.decorView, msg, false)
                    }
                })
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        rv_my_borrow?.setHasFixedSize(true)
        rv_my_borrow?.layoutManager = LinearLayoutManager(activityContext)
        rv_my_borrow?.addItemDecoration(SpaceItemDecoration(this))
        // Without the RecyclerView everything below is skipped, including the refresh listener and
        // the button.
        adapter.bindToRecyclerView(rv_my_borrow ?: return)
        rv_my_borrow?.adapter = adapter

        adapter.apply {
            setEmptyView(R.layout.empty_lend_layout)
            // Hidden until an empty first page arrives, so it does not show during the first load.
            emptyView.visibility = View.GONE
            setOnLoadMoreListener(this@MyBorrowHistoryActivity,rv_my_borrow)
            setLoadMoreView(DefaultLoadMoreView())
            setOnItemClickListener(OpenHistoryDetailListener)
        }
        swipe_refresh_layout.setOnRefreshListener(this)
        // Enabled without any isLendOpen check, unlike the buttons on the borrow screen.
        cubtn_view.setEnable(true)
        cubtn_view?.setListener(OpenLendFromHistoryListener())

    }

    // Singleton listener; casts the tapped item to RecordBean and opens its order detail with
    // lend_from 0.
    object OpenHistoryDetailListener: BaseQuickAdapter.OnItemClickListener{
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
            Bundle().apply {
                val item = adapter.data[position] as MyBorrowHistoryBean.RecordBean
                putString("lend_order_id", item.orderNum);
                putInt("lend_from", 0);
                RouteNavigator.navigate("/lend/LendOrderActivity",this);
            }
        }

    }

    // Opens LendActivity with lend_is_read false through navigateWithCheck.
    class OpenLendFromHistoryListener: CommonlyUsedButton.ButtonActionListener{
        override fun onAction() {
            Bundle().apply {
                putBoolean("lend_is_read",false)
                RouteNavigator.navigateWithCheck("/lend/LendActivity",this)
            }
        }
    }

}
