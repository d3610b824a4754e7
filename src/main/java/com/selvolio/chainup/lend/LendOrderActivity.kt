/*
 * Shows one lending order: a header with the order's summary and a paged list of its trades, with
 * pull-to-refresh and load-more. onCreate reads the order id and entry source from the intent,
 * sets up the list, then asks for page 1. Each response goes through showTradeState, which sets
 * hasMore. Page 1 also rebuilds the header, replaces the list and shows or hides the bottom
 * buttons. Later pages append to the list. The two bottom buttons open child screens with request
 * code 769, and onActivityResult reloads page 1 when one of them returns RESULT_OK.
 */
package com.selvolio.chainup.lend

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.api.ApiService
import com.selvolio.chainup.lend.adapter.LendOrderAdapter
import com.selvolio.chainup.lend.bean.LendOrderBean
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.net.retrofit.ApiObserver
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ClickUtil
import com.selvolio.chainup.util.DensityUtils
import com.selvolio.chainup.util.ViewToastUtil
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import com.selvolio.chainup.wedegit.RoundProgressBar
import com.selvolio.chainup.wedegit.SpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = "/lend/LendOrderActivity")
class LendOrderActivity : LendBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Readable from outside but written only in onCreate. It is empty when the intent has no
     * "lend_order_id", and it is sent both in every page request and to every screen opened from
     * here.
     */
    var orderId = ""
        private set
    /**
     * Comes from the "lend_from" extra and defaults to 0; only 0 and 1 call initAppBar.
     */
    private var fromType = 0
    /**
     * The last page asked for, 1-based. onLoadMoreRequested raises it before the request, and a
     * failed later page lowers it again.
     */
    private var page = 1
    /**
     * Set only by showTradeState: true when the last response had any trades at all, even fewer
     * than pageSize.
     */
    private var hasMore = false
    private val pageSize = 20

    /**
     * The header currently attached to the adapter, kept so showOrderHeader can remove it before
     * adding a new one.
     */
    private var headerView: View? = null

    val adapter = LendOrderAdapter(arrayListOf())

    override fun getLayoutResId(): Int {
        return R.layout.activity_lend_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to "" and 0.
        orderId = intent.getStringExtra("lend_order_id").orEmpty()
        fromType = intent.getIntExtra("lend_from", 0)
        when (fromType) {
            0 -> initAppBar(false, null)
            // Coming in with lend_from 1, the app bar gets a confirm callback that opens the
            // borrow list and closes this screen, and a success notice is shown once on entry.
            1 -> {
                initAppBar(true, object : Callback {
                    override fun onConfirm() {
                        RouteNavigator.openPage("/lend/MyBorrowActivity", null)
                        finish()
                    }
                })
                showSnackBar(getString(R.string.lend_home_notice_suc), true)
            }
        }
        initViews()
        loadOrders(page)
    }

    private fun initViews() {
        findViewById<RecyclerView>(R.id.rv_my_borrow)?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(getActivityContext())
            it.addItemDecoration(SpaceItemDecoration(this))
            // The adapter is bound to this RecyclerView before the load-more listener is
            // registered with the same view.
            adapter.bindToRecyclerView(it)
            it.adapter = adapter
            adapter.setOnLoadMoreListener(this, it)
            adapter.setLoadMoreView(DefaultLoadMoreView())

            // Uses !!, so the layout must contain swipe_layout or onCreate throws.
            findViewById<SwipeRefreshLayout>(R.id.swipe_layout)!!.setOnRefreshListener(this)

            findViewById<CommonlyUsedButton>(R.id.button_get)?.let {
                it.setEnable(true)
                it.setListener(object : CommonlyUsedButton.ButtonActionListener {
                    override fun onAction() {
                        val bundle = Bundle()
                        bundle.putString("lend_order_id", orderId)
                        // Both buttons send the same order id and request code 769, so
                        // onActivityResult handles their results the same way.
                        RouteNavigator.routeForResult("/lend/LoanGiveActivity", bundle, this@LendOrderActivity,
                            769)
                    }
                })
            }
            findViewById<CommonlyUsedButton>(R.id.button_buy)?.let {
                it.setEnable(true)
                it.setListener(object : CommonlyUsedButton.ButtonActionListener {
                    override fun onAction() {
                        val bundle = Bundle()
                        bundle.putString("lend_order_id", orderId)
                        RouteNavigator.routeForResult("/lend/LoanBuyInActivity", bundle, this@LendOrderActivity,
                            769)
                    }
                })
            }
        }
    }

    /**
     * A refresh always starts over from page 1; the success path then clears the adapter's data
     * and resets the header.
     */
    override fun onRefresh() {
        page = 1
        loadOrders(page)
    }

    /**
     * Makes no request once a response has come back with no trades, because showTradeState has
     * then cleared hasMore.
     */
    override fun onLoadMoreRequested() {
        if (hasMore) {
            loadOrders(++page)
        }
    }

    /**
     * Page 1 shows the refresh spinner and, on success, replaces the header and list. For example,
     * if page 1 returns 5 trades, hasMore becomes true. The next load-more asks for page 2, and if
     * that comes back empty, loadMoreEnd stops further requests.
     */
    private fun loadOrders(pageNum: Int) {
        if (pageNum == 1) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing = true
        }
        // The request runs on the io scheduler and its result is handled on the main thread, so
        // the view calls in the observer are made on the UI thread.
        ApiService.getInstance().getLendOrderDetail(pageNum, pageSize, orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<LendOrderBean>() {
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // The spinner was started only for page 1, so only page 1 stops it. A later
                    // page steps the counter back and marks load-more failed, so it is asked again.
                    if (pageNum == 1)
                        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing = false
                    else {
                        page--
                        adapter.loadMoreFail()
                    }
                    ViewToastUtil.showSnackBar(window?.decorView, msg, false)
                }

                // A null bean is ignored, so the spinner stays as it was and the list is
                // unchanged.
                override fun onHandleSuccess(bean: LendOrderBean?) {
                    bean?.let {
                        showTradeState(it)
                        if (pageNum == 1) {
                            findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing = false

                            showOrderHeader(it.order)

                            // The old rows are cleared before the new page 1 trades are set, so a
                            // refresh never mixes in rows from an earlier load.
                            adapter.data.clear()
                            adapter.setNewData(it.trades)
                            // The give and buy-in buttons are shown only while the order status is
                            // 0; any other status hides them.
                            if (it.order.status == 0) {
                                findViewById<LinearLayout>(R.id.layout_bottom_btn)?.visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.layout_bottom_btn)?.visibility = View.GONE
                            }
                        } else {
                            // On a later page, an empty or null trade list adds nothing here. For
                            // an empty list, showTradeState has already called loadMoreEnd.
                            if (it.trades != null && it.trades.size > 0) {
                                adapter.addData(it.trades)
                                adapter.notifyDataSetChanged()
                                adapter.loadMoreComplete()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Must run before the page handling in onHandleSuccess so that hasMore matches the page just
     * received.
     */
    private fun showTradeState(lendOrderBean: LendOrderBean) {
        if (lendOrderBean.trades.isNotEmpty()) {
            hasMore = true
        } else {
            hasMore = false
            adapter.loadMoreEnd()
        }
    }

    /**
     * Builds the header from the order status: status 0 uses the ongoing layout, and 1 or 2 use
     * the finished layout. Any other status leaves headerView as it was, so the earlier header, if
     * there is one, is added back.
     */
    private fun showOrderHeader(order: LendOrderBean.OrderBean) {
        headerView?.let { adapter.removeHeaderView(it) }
        when (order.status) {
            0 -> {
                // The 80dp bottom padding is set only for status 0, the same case in which the
                // bottom button bar is made visible.
                findViewById<RecyclerView>(R.id.rv_my_borrow)?.setPadding(0, 0, 0, DensityUtils.dp2px(80f))
                // The RecyclerView's parent is passed only for layout parameters, with
                // attachToRoot false; the adapter attaches the view through addHeaderView below.
                headerView = LayoutInflater.from(getActivityContext()).inflate(R.layout.header_lend_order_ongoing, findViewById<RecyclerView>(R.id.rv_my_borrow)!!.parent as ViewGroup, false)
                headerView?.run {
                    findViewById<TextView>(R.id.tv_repay_title)?.let {
                        // The mask fills its format slot with the loan coin.
                        val mask = resources.getString(R.string.my_borrow_item_repay)
                        it.text = String.format(mask, order.loanCoin)
                    }
                    findViewById<TextView>(R.id.tv_repay_value)?.text = order.currRepay
                    findViewById<TextView>(R.id.tv_pledge_number)?.text = resources.getString(R.string.my_borrow_header_alreadyPledge) + ":" + order.mortAmount + " " + order.mortCoin
                    findViewById<TextView>(R.id.tv_expect_close_price)?.text = resources.getString(R.string.my_borrow_header_expect_close, order.price)
                    findViewById<TextView>(R.id.tv_order_number)?.text = resources.getString(R.string.my_borrow_item_order) + order.orderNum
                    findViewById<TextView>(R.id.tv_loan_amount)?.text = order.loanAmount + " " + order.loanCoin
                    findViewById<TextView>(R.id.tv_loan_interest)?.text = order.cumulativeInterest + " " + order.loanCoin
                    findViewById<TextView>(R.id.tv_loan_repay)?.text = order.cumulativeRepay + " " + order.loanCoin

                    findViewById<RoundProgressBar>(R.id.progressBar_risk)?.let {
                        // currRisk must be the text of a whole number, or parseInt throws
                        // NumberFormatException.
                        it.setCurrentProgress(Integer.parseInt(order.currRisk))
                    }
                    // Risk levels 1, 2 and 3 choose the a, b and c colours and bottom text; any
                    // other level, including 0 or a negative one, falls to the d set.
                    when (order.riskLevel) {
                        1 -> {
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressStartColor(resources.getColor(R.color.lend_progress_start_for_a))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressEndColor(resources.getColor(R.color.lend_progress_end_for_a))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setSecondTextColor(resources.getColor(R.color.lend_progress_end_for_a))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setThirdText(resources.getString(R.string.lend_progress_bottom_a))
                        }
                        2 -> {
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressStartColor(resources.getColor(R.color.lend_progress_start_for_b))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressEndColor(resources.getColor(R.color.lend_progress_end_for_b))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setSecondTextColor(resources.getColor(R.color.lend_progress_end_for_b))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setThirdText(resources.getString(R.string.lend_progress_bottom_b))
                        }
                        3 -> {
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressStartColor(resources.getColor(R.color.lend_progress_start_for_c))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressEndColor(resources.getColor(R.color.lend_progress_end_for_c))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setSecondTextColor(resources.getColor(R.color.lend_progress_end_for_c))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setThirdText(resources.getString(R.string.lend_progress_bottom_c))
                        }
                        else -> {
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressStartColor(resources.getColor(R.color.lend_progress_start_for_d))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setProgressEndColor(resources.getColor(R.color.lend_progress_end_for_d))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setSecondTextColor(resources.getColor(R.color.lend_progress_end_for_d))
                            findViewById<RoundProgressBar>(R.id.progressBar_risk)?.setThirdText(resources.getString(R.string.lend_progress_bottom_d))
                        }
                    }

                    // The copy icon copies the order number shown in tv_order_number and confirms
                    // with a snackbar.
                    findViewById<ImageView>(R.id.image_copy)?.let {
                        it.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                ClickUtil.copyText(order.orderNum)
                                ViewToastUtil.showSnackBar(window?.decorView, resources.getString(R.string.toast_copy_order_suc), true)
                            }
                        })
                    }
                }
            }
            1, 2 -> {
                findViewById<RecyclerView>(R.id.rv_my_borrow)?.setPadding(0, 0, 0, 0)
                headerView = LayoutInflater.from(getActivityContext()).inflate(R.layout.header_lend_order_finish, findViewById<RecyclerView>(R.id.rv_my_borrow)!!.parent as ViewGroup, false)
                headerView?.run {
                    findViewById<TextView>(R.id.tv_order_number)?.text = resources.getString(R.string.my_borrow_item_order) + order.orderNum
                    findViewById<TextView>(R.id.tv_title)?.let {
                        val mask = resources.getString(R.string.lend_order_finish_title)
                        it.text = String.format(mask, order.loanCoin)
                    }
                    findViewById<TextView>(R.id.tv_finish_loan_amount)?.text = order.loanAmount
                    // The finished header reuses the same order status: 1 fills the content with
                    // mort coin, price and loanRisk, and 2 uses a fixed repay text.
                    when (order.status) {
                        1 -> {
                            findViewById<TextView>(R.id.tv_content)?.let {
                                val mask = resources.getString(R.string.lend_order_finish_close)
                                it.text = String.format(mask, order.mortCoin, order.price, order.loanRisk)
                            }
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_content)?.text = resources.getString(R.string.lend_order_finish_repay)
                        }
                        else -> {}
                    }
                }
            }
        }
        // Runs after either layout is inflated, so whichever header has tv_look_up opens the
        // interest view for this order.
        headerView?.let { header ->
            header.findViewById<TextView>(R.id.tv_look_up)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intentBundle = Bundle()
                        intentBundle.putString("lend_order_id", orderId)
                        RouteNavigator.routeTo("/lend/LendLookUpInterestActivity", intentBundle)
                    }
                })
            }
        }
        // Adds whatever headerView holds now, including the earlier one when the status matched no
        // branch.
        adapter.addHeaderView(headerView)
    }

    /**
     * Handles the results of the give and buy-in screens, which both use request code 769.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return shows the returned "notice" text and reloads from page 1; a
        // cancel or any other request code leaves the screen as it is.
        if (requestCode == 769 && resultCode == RESULT_OK) {
            val notice = data?.getStringExtra("notice")
            showSnackBar(notice, true)
            onRefresh()
        }
    }
}
