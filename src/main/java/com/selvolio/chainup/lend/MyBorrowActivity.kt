/*
 * Loads borrow orders page by page from getMyBorrow and shows them in a list whose header lists
 * repay amounts and mortgaged amounts per coin. onCreate builds the list and header before asking
 * for page one, since every response handler writes into that adapter and header. Page one
 * replaces the list and rebinds the header or, when empty, shows the empty view and the lend
 * button; later pages are appended while hasMore, set from the last response, allows another
 * request. pageNum is the shared counter: refresh and LendSuccessEvent reset it to 1, load-more
 * raises it, and a failed later page lowers it again.
 */
package com.selvolio.chainup.lend

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.api.ApiService
import com.selvolio.chainup.lend.adapter.BorrowAdapter
import com.selvolio.chainup.lend.bean.LendSuccessEvent
import com.selvolio.chainup.lend.bean.MyBorrowBean
import com.selvolio.chainup.net.retrofit.ApiObserver
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.util.ClickUtil
import com.selvolio.chainup.util.ViewToastUtil
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import com.selvolio.chainup.wedegit.FlowLayout
import com.selvolio.chainup.wedegit.SpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_borrow.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 我的借款界面
 *
 */
@Route(path = "/lend/MyBorrowActivity")
class MyBorrowActivity : LendBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Starts empty; only loadPage responses fill it, and initRecyclerView adds the header view to
     * it once.
     */
    val adapter = BorrowAdapter(arrayListOf())
    /**
     * One-based page last requested; onRefresh resets it, onLoadMoreRequested raises it, a failed
     * later page lowers it.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * False until a response arrives, so load-more does nothing before the first page;
     * updateHasMore sets it from each response.
     */
    private var hasMore = false
    /**
     * Assigned in initRecyclerView; bindHeader reads it, so bindHeader must not run before that.
     */
    lateinit var mHeaderView: View

    override fun getLayoutResId(): Int = R.layout.activity_my_borrow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        // OpenHistoryListener is handed to the app bar; its onConfirm opens the history screen.
        initAppBar(true,OpenHistoryListener())

        initRecyclerView()

        // Runs after initRecyclerView because the response handlers use adapter and mHeaderView.
        loadPage(pageNum)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops LendSuccessEvent callbacks into a destroyed activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Delivered on the main thread, so onRefresh can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLendSuccess(lendSuccessEvent: LendSuccessEvent) {
        onRefresh()
    }


    override fun onLoadMoreRequested() {
        // Example: pages of 10 and then 3 orders keep hasMore true, so a third request runs; only
        // its empty answer sets hasMore false.
        if (hasMore) {
            pageNum++
            loadPage(pageNum)
        }
    }

    override fun onRefresh() {
        pageNum = 1
        loadPage(pageNum)
    }

    private fun loadPage(page: Int) {
        // The spinner shows only for page one; later pages use the adapter's load-more footer
        // instead.
        if (page == 1) {
            swipe_refresh_layout?.isRefreshing = true
        }
        ApiService.getInstance()
                .getMyBorrow(page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<MyBorrowBean>() {
                    override fun onHandleSuccess(bean: MyBorrowBean?) {
                        bean?.let {
                            // Runs before the branch, so an empty later page has already ended
                            // load-more here and the else-if below skips it.
                            updateHasMore(bean)
                            if (page == 1) {
                                swipe_refresh_layout?.isRefreshing = false
                                // Page one replaces the whole list, dropping anything appended
                                // before.
                                showBorrowData(bean)
                            } else if (bean.loanList != null && bean.loanList.isNotEmpty()) {
                                // loadMoreComplete resets the footer so the next scroll to the end
                                // can ask for pageNum + 1.
                                adapter.addData(bean.loanList)
                                adapter.notifyDataSetChanged()
                                adapter.loadMoreComplete()
                            }
                        }
                    }

                    override fun onHandleError(code: Int, msg: String) {
                        super.onHandleError(code, msg)
                        // Cleared for any page, including load-more failures where it was never
                        // set. A failed later page is asked again: the counter steps back.
                        swipe_refresh_layout?.isRefreshing = false
                        if (page > 1) {
                            pageNum--
                            adapter.loadMoreFail()
                        }
                        // The server's message is toasted on every failure, after the base
                        // observer's own handling.
                        ViewToastUtil.showToast(window?.decorView, msg, false)
                    }
                })
    }


    /**
     * 显示借币数据与后面的分页订单
     */
    private fun showBorrowData(bean: MyBorrowBean) {
        with(bean) {
            // Orders present: header and list are refreshed and the lend button is hidden.
            if (bean.loanList.isNotEmpty()) {
                bindHeader(bean)
                adapter.setNewData(bean.loanList)
                cubtn_view.visibility = View.GONE

            } else {
                // No orders: the list is cleared, the empty view that initRecyclerView hid is
                // shown, and the lend button appears.
                adapter.replaceData(arrayListOf())
                adapter.emptyView.visibility = View.VISIBLE
                cubtn_view.visibility = View.VISIBLE
                // The button gets its listener and is enabled only while isLendOpen is true;
                // otherwise it stays visible but disabled.
                if (PublicInfoDataService.getInstance().isLendOpen(null)) {
                    cubtn_view.setEnable(true)
                    cubtn_view?.setListener(OpenReadLendListener())
                }else{
                    cubtn_view.setEnable(false)
                }
            }
        }
    }

    /**
     * 绑定头部数据
     */
    private fun bindHeader(bean: MyBorrowBean) {

        val tv_repay_end = mHeaderView.findViewById<TextView>(R.id.tv_repay_end)
        tv_repay_end?.let {
            // The repay label is the string resource with loanCoin put into its format
            // placeholder.
            val total = String.format(resources.getString(R.string.my_borrow_header_repay), bean.loanCoin)
            it.text = total
        }

        // Each loanCoinList entry becomes one tag: loanAmount 100 with loanCoin X gives "100 X".
        val repayList = arrayListOf<String>()
        bean.loanCoinList.forEach { bean ->
            repayList.add("${bean.loanAmount} ${bean.loanCoin}")
        }

        val fl_borrow = mHeaderView.findViewById<FlowLayout>(R.id.fl_header_borrow)!!
        fillFlowLayout(repayList, R.color.main_color, fl_borrow)
        // Same isLendOpen rule as the empty-state button, here for the header button, which opens
        // LendActivity with lend_is_read false.
        if(PublicInfoDataService.getInstance().isLendOpen(null)){
            mHeaderView.findViewById<CommonlyUsedButton>(R.id.common_button_unread)?.setEnable(true)
            mHeaderView.findViewById<CommonlyUsedButton>(R.id.common_button_unread)?.setListener(OpenUnreadLendListener())
        }else{
            mHeaderView.findViewById<CommonlyUsedButton>(R.id.common_button_unread)?.setEnable(false)
        }
        val mortgagedList = arrayListOf<String>()

        // A null mortgaged list yields no tags, and the flow layout below is still cleared.
        bean.mortgaged?.let { list ->
            list.forEach {
                mortgagedList.add("${it.mortAmount} ${it.mortCoin}")
            }
        }

        val fl_mortgaged = mHeaderView.findViewById<FlowLayout>(R.id.fl_header)!!
        fillFlowLayout(mortgagedList, R.color.text_color, fl_mortgaged)
    }

    /**
     * Used by the empty-state button; passes lend_is_read true to LendActivity.
     */
    class OpenReadLendListener: CommonlyUsedButton.ButtonActionListener{
        override fun onAction() {
            Bundle().apply {
                putBoolean("lend_is_read", true)
                RouteNavigator.navigateWithCheck("/lend/LendActivity",this)
            }
        }

    }

    /**
     * Used by the header button; same route with lend_is_read false.
     */
    class OpenUnreadLendListener: CommonlyUsedButton.ButtonActionListener{
        override fun onAction() {
            Bundle().apply {
                putBoolean("lend_is_read", false)
                RouteNavigator.navigateWithCheck("/lend/LendActivity",this)
            }
        }

    }

    private fun fillFlowLayout(list: ArrayList<String>, color: Int, fl_view: FlowLayout) {
        // One params object is shared by every tag; margins are in pixels, 40 to the right between
        // tags.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 5, 40, 5)
        // Clearing first keeps repeated header binds from stacking old tags.
        fl_view.removeAllViews()
        for (i in 0 until list.size) {
            val tag = TextView(this)
            tag.text = list[i]
            // color is a resource id, resolved here to a colour value.
            tag.setTextColor(resources.getColor(color))
            tag.textSize = 15f
            tag.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tag.setSingleLine()
            tag.layoutParams = params
            fl_view.addView(tag, params)
        }
    }


    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        rv_my_borrow?.setHasFixedSize(true)
        rv_my_borrow?.layoutManager = LinearLayoutManager(activityContext)

        rv_my_borrow?.addItemDecoration(SpaceItemDecoration(this))
        // If the RecyclerView is missing, everything below is skipped, including the header and
        // refresh listener, and mHeaderView stays unassigned.
        adapter.bindToRecyclerView(rv_my_borrow ?: return)
        rv_my_borrow?.adapter = adapter

        adapter.apply {
            setEmptyView(R.layout.empty_lend_layout)
            // Hidden until showBorrowData finds an empty first page, so it does not show during
            // the first load.
            emptyView.visibility = View.GONE
            setOnLoadMoreListener(this@MyBorrowActivity, rv_my_borrow)
            setLoadMoreView(DefaultLoadMoreView())
            // position indexes adapter.data; only the copy icon reacts, copying that order's
            // number.
            setOnItemChildClickListener { adapter, view, position ->
                // 子项的点击事件
                if (view?.id == R.id.iv_copy) {
                    val item = adapter.data[position] as MyBorrowBean.LoanListBean
                    ClickUtil.copyText(item.orderNum)
                    ViewToastUtil.showToast(window?.decorView, resources.getString(R.string.toast_copy_order_suc), true)
                }
            }
            setOnItemClickListener(OpenOrderDetailListener)
        }
        // 创建头布局
        mHeaderView = LayoutInflater.from(activityContext).inflate(R.layout.header_my_borrow, rv_my_borrow.parent as ViewGroup, false)
        // 将头布局添加到 Adapter
        adapter.addHeaderView(mHeaderView)
        // Pull-to-refresh calls onRefresh on this activity.
        swipe_refresh_layout.setOnRefreshListener(this)

    }

    /**
     * A stateless singleton: reads the tapped order from the adapter passed in and opens its
     * detail with lend_from 0.
     */
    object OpenOrderDetailListener: BaseQuickAdapter.OnItemClickListener{
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>,
            view: View?, position: Int) {
            Bundle().apply {
                val item = adapter.data[position] as MyBorrowBean.LoanListBean
                putString("lend_order_id", item.orderNum);
                putInt("lend_from", 0);
                RouteNavigator.navigate("/lend/LendOrderActivity",this);
            }
        }

    }

    /**
     * Any non-empty page counts as more, even one shorter than pageSize; an empty one ends
     * load-more in the adapter footer.
     */
    private fun updateHasMore(bean: MyBorrowBean) {
        if (bean.loanList.isNotEmpty()) {
            hasMore = true
        } else {
            hasMore = false
            adapter.loadMoreEnd()
        }
    }

    class OpenHistoryListener : LendBaseActivity.Callback {
        override fun onConfirm() {
            RouteNavigator.navigate("/lend/MyBorrowHistoryActivity",null)
        }

    }


}
