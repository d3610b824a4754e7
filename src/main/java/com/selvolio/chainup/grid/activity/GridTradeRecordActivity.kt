/*
 * Shows the trade records of one grid order as tabs in a collapsing-toolbar screen, and lets the
 * user cancel that order. The route extras supply the grid id, the coin name and the order bean.
 * The bean's isCancelled flag decides whether the pager shows three tabs (all, running, finished)
 * or two (all, finished). setupViewPager rebuilds the titles and fragments together, and the
 * adapter reads both arrays, so a rebuild after cancelling replaces the whole tab set. The shared
 * view model feeds record counts into the tab labels and receives the cancelled state that the
 * activity posts after each change.
 */
package com.selvolio.chainup.grid.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chainup.exchange.bikicoin.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.gridtrade.viewmodel.TradeGridViewModel
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.gridtrade.fragment.RunningTradeFragment
import com.selvolio.chainup.gridtrade.fragment.AllTradeFragment
import com.selvolio.chainup.gridtrade.fragment.FinishedTradeFragment
import com.selvolio.chainup.grid.api.GridApi
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/**
 * 网格交易 - 网格交易记录
 */
@Route(path = "/main/GridTradeRecordActivity")
class GridTradeRecordActivity : BaseActivity() {

    /**
     * Filled from the "id" route extra and passed to every fragment and to the cancel request.
     */
    @Autowired(name = "id")
    @JvmField
    var gridId = ""

    /**
     * Used only to fill the placeholder in the expanded and collapsed title.
     */
    @Autowired(name = "coin")
    @JvmField
    var coinName = ""

    /**
     * A null bean counts as not cancelled when the tabs are chosen, but it still hides the cancel
     * button.
     */
    @Autowired(name = "bean")
    @JvmField
    var orderBean: TradeGridBean.OrderBean? = null

    /**
     * Must match titles in size and order, because the adapter counts pages by titles but returns
     * pages from this array.
     */
    var fragments: Array<BaseFragment> = arrayOf()

    var titles: Array<String> = arrayOf()
    /**
     * Must be set before initView, because the observers and the cancelled post inside initView
     * both use it.
     */
    private lateinit var viewModel: TradeGridViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_grid_record
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so other code that asks for the same view model from this
        // activity gets this instance.
        viewModel = ViewModelProvider(this).get(TradeGridViewModel::class.java)
        initView()
        // Runs after initView, which has already set the button's visibility from the bean.
        setupCancelButton()
    }

    override fun initView() {
        super.initView()
        
        // 设置Toolbar
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar)?.apply {
            setNavigationOnClickListener { finish() }
        }
        
        // 设置分享按钮
        findViewById<ImageView>(ViewIds.ivShare)?.setOnClickListener {
          var bundle=Bundle()
            // Passes the bean as it is, even when it is null.
            bundle.putSerializable("bean",orderBean)
            RouteNavigator.navigate("/main/GridTradeShareActivity",bundle)
        }
        
        // 初始化ViewModel观察者
        setupObservers()
        
        // 设置标题样式
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar)?.apply {
            setCollapsedTitleTextColor(ContextCompat.getColor(hostActivity,R.color.text_color))
            setExpandedTitleColor(ContextCompat.getColor(hostActivity,R.color.text_color))
            setExpandedTitleTypeface(Typeface.DEFAULT_BOLD)
            title = String.format(resources.getString(R.string.grid_trade_record_title_ac), coinName)
        }
        
        setupViewPager()

        // 设置取消订单状态
        viewModel.cancelled.postValue(isOrderCancelled())
    }

    /**
     * 设置ViewModel的观察者
     */
    private fun setupObservers() {
        // 观察进行中记录数量变化，更新第二个标签标题
        viewModel.runningCount.observe(this, Observer {number->
            if(fragments.size==2){
                // With two fragments the order is cancelled and index 1 is the finished tab, so
                // the running count must not overwrite its label.
                return@Observer
            }else {
                // For example, a count of 4 gives the running label followed by "(4)". Zero gives
                // the plain label.
                if (number > 0) {

                    findViewById<TabLayout>(ViewIds.tabLayout)?.getTabAt(1)?.text = getString(R.string.grid_trade_record_being)+"(${number})"
                }else{
                    findViewById<TabLayout>(ViewIds.tabLayout)?.getTabAt(1)?.text = getString(R.string.grid_trade_record_being)
                }

            }
        })
        
        // 观察已完成订单数量变化
        viewModel.finishedCount.observe(this, Observer { number ->
            val position = if (fragments.size == 3) 2 else 1
            // The finished tab is index 2 when there are three tabs and index 1 when there are
            // two.
            if (number > 0) {

                findViewById<TabLayout>(ViewIds.tabLayout)?.getTabAt(position)?.text =
                    getString(R.string.grid_trade_record_finish) + "(${number})"
            }else{
                findViewById<TabLayout>(ViewIds.tabLayout)?.getTabAt(position)?.text =
                    getString(R.string.grid_trade_record_finish)
            }
        })
        
        // 观察订单是否被取消
        viewModel.foundCancelled.observe(this, Observer {
            if (it) {
                // Does nothing when there is no bean, so the rebuild below keeps three tabs in
                // that case.
                orderBean?.isCancelled = true
                viewModel.cancelled.postValue(isOrderCancelled())
                // Rebuilds after the flag is set, so createFragments and createTitles see the
                // cancelled state.
                setupViewPager()
            }
        })
    }

    /**
     * 设置ViewPager和TabLayout
     */
    private fun setupViewPager() {
        // Titles and fragments are both built from the same isOrderCancelled() value, which keeps
        // their sizes equal.
        titles = createTitles()
        fragments = createFragments()
        // Each rebuild makes a new adapter over the freshly replaced arrays.
        val pagerAdapter = TabPagerAdapter(supportFragmentManager)

        // 设置ViewPager
        findViewById<ViewPager>(ViewIds.viewPager)?.apply {
            // A limit of 3 keeps every page of the three-tab layout loaded.
            offscreenPageLimit = 3
            adapter = pagerAdapter
        }
        findViewById<TabLayout>(ViewIds.tabLayout)?.apply {
            isTabIndicatorFullWidth = false
            // Tab labels come from getPageTitle, so after a rebuild they show plain titles without
            // counts until an observer sets them again.
            setupWithViewPager(this@GridTradeRecordActivity.findViewById(ViewIds.viewPager))
        }

        // 根据订单状态设置取消按钮可见性
        val isOver = orderBean?.isCancelled ?: true
        // This runs on every rebuild, so the cancel button disappears as soon as the bean is
        // marked cancelled. Without an order (no "bean" extra) there is nothing to cancel either.
        findViewById<CommonlyUsedButton>(ViewIds.cub_confir1m)?.visibility = if (isOver) View.GONE else View.VISIBLE
    }

    /**
     * 根据订单状态创建对应的Fragment列表
     */
    private fun createFragments(): Array<BaseFragment> {
        return if (isOrderCancelled()) {
            arrayOf(
                AllTradeFragment.newInstance(gridId),
                FinishedTradeFragment.newInstance(gridId)
            )
        } else {
            arrayOf(
                AllTradeFragment.newInstance(gridId),
                RunningTradeFragment.newInstance(gridId),
                FinishedTradeFragment.newInstance(gridId)
            )
        }
    }

    /**
     * 根据订单状态创建对应的标题列表
     */
    private fun createTitles(): Array<String> {
        return if (isOrderCancelled()) {
            arrayOf(
                getString(R.string.grid_trade_record_title),
                getString(R.string.grid_trade_record_finish)
            )
        } else {
            arrayOf(
                getString(R.string.grid_trade_record_title),
                getString(R.string.grid_trade_record_being),
                getString(R.string.grid_trade_record_finish)
            )
        }
    }

    /**
     * TabLayout的ViewPager适配器
     */
    private inner class TabPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        /**
         * Counts titles, not fragments, so the two arrays must always have the same length.
         */
        override fun getCount(): Int = titles.size
        
        /**
         * Every item is reported as gone, so no page is kept at its old index when the data
         * changes.
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
        
        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            // Returns the instance already built in the array rather than creating a new one.
            return fragments[position]
        }
    }

    /**
     * 设置取消订单按钮
     */
    private fun setupCancelButton() {
        findViewById<CommonlyUsedButton>(ViewIds.cub_confir1m)?.apply {
            setEnable(true)
        }?.setListener(object : CommonlyUsedButton.ButtonActionListener {
            override fun onAction() {
                hostActivity?.let { activity ->
                    val content = resources.getString(R.string.grid_trade_cancel_dialog_content)
                    val confirmCallback = object : ConfirmCallback {
                        override fun onConfirm() {
                            // Confirming only sends the request. Tabs and button change once the
                            // response arrives.
                            cancelOrder(gridId)
                        }
                    }

                    DialogHelper.showConfirmDialog(
                        activity,
                        content,
                        false,
                        confirmCallback,
                        getAppContext()?.getString(R.string.grid_trade_cancel_dialog_title) ?: "",
                        getAppContext()?.getString(R.string.common_text_btnConfirm) ?: "",
                        getAppContext()?.getString(R.string.cancel) ?: ""
                    )
                }
            }
        })
    }

    /**
     * 检查订单是否已取消
     */
    private fun isOrderCancelled(): Boolean {
        // Null bean counts as not cancelled here, unlike the visibility check in setupViewPager,
        // which counts it as over.
        return orderBean?.isCancelled ?: false
    }

    /**
     * 取消订单API调用
     * @param id 订单ID
     */
    private fun cancelOrder(id: String) {
        // The symbol joins base and quote coin and lowercases them, so "BTC" and "USDT" become
        // "btcusdt". This needs orderBean to be non-null.
        addDisposable(
            GridApi.cancelGridOrder(
                id,
                "${orderBean!!.baseCoin}${orderBean!!.quoteCoin}".toLowerCase(),
                object : ApiCallback() {
                    override fun onFailure(code: Int, msg: String?) {
                        super.onFailure(code, msg)
                        // Shows the failure toast after the base callback has handled the error.
                        // The order state stays unchanged.
                        ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_cancel_failed))
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        // A response with no "data" object does nothing: no toast and no rebuild.
                        jsonObject.optJSONObject("data")?.let { data ->
                            val errorNum = data.optInt("errorNum")
                            // A missing errorNum reads as 0 and takes the success branch. A
                            // positive value, such as 3, is inserted into the partial-cancel
                            // message.
                            if (errorNum > 0) {
                                val template = resources.getString(R.string.grid_trade_cancel_suc_num)
                                val msg = String.format(template, errorNum)
                                DialogHelper.showMessageDialog(activity = this@GridTradeRecordActivity, msg = msg,
                                    callback = object : ConfirmCallback{
                                        override fun onConfirm() {
                                            // In this branch the state changes only when the user
                                            // confirms the message dialog.
                                            orderBean?.isCancelled = true
                                            viewModel.cancelled.postValue(isOrderCancelled())
                                            setupViewPager()
                                        }
                                    },
                                    title =resources.getString(R.string.grid_trade_cancel_suc_title) ,
                                    confirmText = resources.getString(R.string.lend_home_dialog_confirm)
                                )

                            } else {
                                ResultToastUtil.showToast(true, resources.getString(R.string.grid_trade_cancel_success))
                                // The flag is set before the post so isOrderCancelled() returns
                                // true. The rebuild then switches to two tabs and hides the cancel
                                // button.
                                orderBean?.isCancelled = true
                                viewModel.cancelled.postValue(isOrderCancelled())
                                setupViewPager()
                            }

                        }
                    }
                })
        )

    }

}
