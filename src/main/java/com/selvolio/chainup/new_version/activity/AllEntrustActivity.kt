/*
 * Shows one screen with two order lists, current and history, that swaps between two fragments
 * with a tab widget and narrows them by symbol, side, status and date. Filter choices live in this
 * activity's fields, and every change runs refreshList, which turns tab indices into request
 * codes, posts them to EntrustViewModel and pushes them into whichever fragment is on screen. The
 * EventBus registration made in onCreate and dropped in onDestroy lets CurrentEntrustBean events
 * set the batch cancel bar. A successful batch cancel sets a flag that makes finish post a
 * CancelOrderEvent carrying entrustType.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chainup.exchange.bikicoin.R
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.bean.eventbean.CancelOrderEvent
import com.selvolio.chainup.bean.eventbean.CurrentEntrustBean
import com.selvolio.chainup.contract.data.bean.TabInfo
import com.selvolio.chainup.contract.widget.ContractEntrustTabWidget
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.PwdSettingView
import com.selvolio.chainup.new_version.view.SelectDateView
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.entrust.CurrentEntrustFragment
import com.selvolio.chainup.entrust.EntrustListFragment
import com.selvolio.chainup.util.DateUtil
import com.selvolio.chainup.util.LogUtil
import com.selvolio.chainup.util.OnTextChangeListener
import com.selvolio.chainup.util.ToastUtil
import com.selvolio.chainup.util.ResultToastUtil
import com.selvolio.chainup.wedegit.LineAdapter4FundsLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 所有委托页面 - 合并当前委托和历史委托
 */
@Route(path = "/main/AllEntrustActivity")
class AllEntrustActivity : BaseActivity() {

    /**
     * Passed to both fragments in onCreate, compared with "lever" in cancelAllOrders and sent in
     * CancelOrderEvent. The fragments are built once, so a value set after onCreate does not reach
     * them.
     */
    @Autowired(name = "type")
    @JvmField
    var entrustType: String? = "bibi"

    /**
     * True means tab 0. It decides the title, which fragment is shown, which filter rows are
     * visible, which fragment refreshList feeds and how onOrderListLoad treats a count.
     */
    private var isCurrentEntrust = true
    /**
     * Set only through setShouldPostCancelEvent, which runs after a successful batch cancel, and
     * read once in finish.
     */
    private var shouldPostCancelEvent = false
    lateinit var viewModel: EntrustViewModel

    private var dateSelectView: SelectDateView? = null
    /**
     * Holds the latest dialog from any of the three selectors so its own listener can dismiss it;
     * opening another selector overwrites it.
     */
    private var dialog: g.n.a.b? = null

    private lateinit var currentEntrustFragment: CurrentEntrustFragment
    private lateinit var historyEntrustFragment: EntrustListFragment
    /**
     * A placeholder until switchFragment first assigns one of the two real fragments.
     */
    private var currentFragment: Fragment = Fragment()

    /**
     * Filled once in initData. refreshList and cancelAllOrders map each TabInfo's index, not its
     * list position, to request values.
     */
    private val typeTabs = ArrayList<TabInfo>()
    private val statusTabs = ArrayList<TabInfo>()
    /**
     * The chosen entries; both start at index 0, the "all" choice.
     */
    private var typeTab: TabInfo? = null
    private var statusTab: TabInfo? = null

    /**
     * An empty string means no filter on that coin. Non-empty values are stored upper-cased, and
     * the Display copies only build the symbol label.
     */
    private var base = ""
    private var quote = ""
    private var baseDisplay = ""
    private var quoteDisplay = ""
    /**
     * Strings from DateUtil.formatTimestamp. Only the history fragment receives them through
     * applyFilter.
     */
    private var startTime = ""
    private var endTime = ""

    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int = R.layout.activity_all_entrust

    /**
     * The fragments must exist before initView, because updateTitleText calls switchFragment,
     * which reads both lateinit fragments. initData must also run before initView, since
     * bindListeners hands startTime and endTime to the date picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[EntrustViewModel::class.java]
        EventBus.getDefault().register(this)
        currentEntrustFragment = CurrentEntrustFragment.newInstance(entrustType)
        historyEntrustFragment = EntrustListFragment.newInstance(entrustType)
        initData()
        initView()
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        // A null lookup is stored as null, so the next call for that id searches the layout again
        // instead of returning a cached miss.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun initData() {
        // Indices 0, 1 and 2 are the values refreshList maps: 0 sends an empty side, 1 "BUY" and 2
        // "SELL".
        typeTabs.add(TabInfo(getString(R.string.trade_all_side), 0))
        typeTabs.add(TabInfo(getString(R.string.contract_action_buy), 1))
        typeTabs.add(TabInfo(getString(R.string.contract_action_sell), 2))
        typeTab = typeTabs[0]

        statusTabs.add(TabInfo(getString(R.string.trade_all_status), 0))
        statusTabs.add(TabInfo(getString(R.string.contract_text_orderComplete), 1))
        statusTabs.add(TabInfo(getString(R.string.contract_text_orderCancel), 2))
        statusTab = statusTabs[0]

        // endTime is now and startTime is six days earlier, so the first history range spans seven
        // calendar dates.
        val currentTime = System.currentTimeMillis()
        endTime = DateUtil.formatTimestamp(currentTime)
        // six days back
        startTime = DateUtil.formatTimestamp(currentTime - 518400000L)
    }

    override fun initView() {
        // The picker is inserted at position 0 of the filter container with weight 1, ahead of
        // that container's existing children. If the container is missing, the view stays
        // unattached but dateSelectView is still set.
        dateSelectView = SelectDateView(this).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.weight = 1f
            (findCachedView(ViewIds.llFilterContainer) as LinearLayout?)?.addView(this, 0, params)
        }
        bindListeners()
        updateTitleText()
    }

    private fun bindListeners() {
        (findCachedView(ViewIds.ivBack) as ImageView?)?.setOnClickListener { finish() }

        (findCachedView(ViewIds.llSymbolFilter) as LinearLayout).setOnClickListener { showSymbolSelectDialog() }
        (findCachedView(ViewIds.llTypeFilter) as LinearLayout).setOnClickListener { showTypeSelectDialog() }
        (findCachedView(ViewIds.llStatusFilter) as LinearLayout).setOnClickListener { showStatusSelectDialog() }

        // Seeds the picker with the range from initData. A new pick overwrites both fields and
        // refreshes the lists.
        dateSelectView?.setDateRange(startTime, endTime)
        dateSelectView?.setDateListener(object : SelectDateView.DateSelectListener {
            override fun onDateSelected(start: String, end: String) {
                startTime = start
                endTime = end
                refreshList(false)
            }
        })

        (findCachedView(ViewIds.stvRefresh) as SuperTextView?)?.setOnClickListener { refreshList(true) }

        (findCachedView(ViewIds.tabWidget) as ContractEntrustTabWidget).setOnTabSelectListener(object : ContractEntrustTabWidget.OnTabSelectListener {
            // Position 0 is the current list; any other position means history.
            override fun onTabSelected(position: Int) {
                isCurrentEntrust = (position == 0)
                updateTitleText()
                refreshList(false)
            }
        })
        setTitleBarHeight(140)
    }

    /**
     * The title and the visible fragment always change together because this also calls
     * switchFragment.
     */
    private fun updateTitleText() {
        (findCachedView(ViewIds.tvTitle) as TextView).text =
            (if (isCurrentEntrust) resources.getString(R.string.contract_text_currentEntrust)
            else resources.getString(R.string.contract_text_historyCommision))
        switchFragment()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The cancel event is posted only if a batch cancel succeeded while this screen was open. It
     * carries entrustType so receivers can tell which kind of list changed.
     */
    override fun finish() {
        super.finish()
        if (shouldPostCancelEvent) {
            EventBus.getDefault().post(CancelOrderEvent(entrustType))
        }
    }

    /**
     * Runs on the main thread because it changes views. While the history tab is shown, any count
     * it receives hides the batch cancel bar instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderListLoad(event: CurrentEntrustBean) {
        if (isCurrentEntrust) {
            showOrderCount(event.count)
        } else {
            (findCachedView(ViewIds.layoutBatchCancel) as RelativeLayout?)?.visibility = View.GONE
        }
    }

    /**
     * A negative count hides the bar. Zero still shows it, and tapping cancel then only toasts
     * that there are no orders. The click listener is rebound on each event, so it always holds
     * the latest count.
     */
    private fun showOrderCount(count: Int) {
        if (count >= 0) {
            (findCachedView(ViewIds.layoutBatchCancel) as RelativeLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.tvOrderCount) as TextView?)?.text = getString(R.string.trade_order_count, "", count.toString())

            (findCachedView(ViewIds.stvBatchCancel) as SuperTextView?)?.setOnClickListener { confirmBatchCancel(count) }
            (findCachedView(ViewIds.stvBatchCancel) as SuperTextView?)?.visibility =
                if (PublicInfoDataService.getInstance().isBatchCancelEnabled()) View.VISIBLE else View.GONE
        } else {
            (findCachedView(ViewIds.layoutBatchCancel) as RelativeLayout?)?.visibility = View.GONE
        }
    }

    /**
     * The warning shows the smaller of the listed count and
     * PublicInfoDataService.getOpenOrderCount(). For example, 30 listed orders with a service
     * value of 20 warn about 20.
     */
    private fun confirmBatchCancel(count: Int) {
        if (count == 0) {
            ToastUtil.showToast(getString(R.string.trade_without_order))
            return
        }
        val cancelCount = Math.min(count, PublicInfoDataService.getInstance().getOpenOrderCount())
        val warningText = getString(R.string.trade_batch_cancel_warning, cancelCount.toString())
        DialogHelper.showConfirmDialog(this, warningText, false,
            { cancelAllOrders() })
    }

    /**
     * Side uses the same index mapping as refreshList. Empty base and quote mean all coins. The
     * lever flag is true only when entrustType is exactly "lever".
     */
    private fun cancelAllOrders() {
        val side = when (typeTab?.index) {
            1 -> "BUY"
            2 -> "SELL"
            else -> ""
        }
        addDisposable(apiService().cancelAllEntrust(base, quote, side,
            entrustType == "lever", object : ApiCallback(this, false) {
                override fun onFailure(code: Int, msg: String?) {
                    // This code shows the server message in a dialog whose confirm button
                    // refreshes the list. Any other failure toasts the message and then falls
                    // through to ApiCallback's own handling.
                    if (code == 106101) {
                        showMessageDialog(msg)
                    } else {
                        ResultToastUtil.showToast(false, msg)
                        super.onFailure(code, msg)
                    }
                }

                // On success it sets the flag so finish posts CancelOrderEvent, then reloads the
                // list.
                override fun onSuccess(data: JSONObject) {
                    ResultToastUtil.showToast(true, getString(R.string.common_tip_cancelSuccess))
                    setShouldPostCancelEvent(true)
                    refreshList(true)
                }
            }))
    }

    /**
     * A null message becomes empty dialog text. The single confirm button reloads the list.
     */
    private fun showMessageDialog(message: String?) {
        val msg = message ?: ""
        val confirmText = getString(R.string.alert_common_iknow)
        DialogHelper.showConfirmDialog(this, msg, true,
            { refreshList(true) }, confirmText = confirmText)
    }

    /**
     * Example: type tab "Sell" (index 1 maps to nothing; index 2) and status tab index 2 give side
     * "SELL" and status "4"; status index 1 gives "2", and anything else gives "-1". The viewModel
     * gets every value, but only the fragment matching isCurrentEntrust gets applyFilter; the
     * current one takes no status or dates.
     */
    fun refreshList(showToastIfNo: Boolean) {
        val info = "type : ${typeTab?.name} [${typeTab?.index}] \n " +
                "status ${statusTab?.name} [${statusTab?.index}] \n " +
                "base [$base] , quote [$quote] \n " +
                "startTime[$startTime] endTime[$endTime]"
        LogUtil.d("AllEntrustActivity", info)

        val side = when (typeTab?.index) {
            1 -> "BUY"
            2 -> "SELL"
            else -> ""
        }
        val statusCode = when (statusTab?.index) {
            1 -> "2"
            2 -> "4"
            else -> "-1"
        }

        viewModel.base.postValue(base)
        viewModel.quote.postValue(quote)
        viewModel.side.postValue(side)
        viewModel.status.postValue(statusCode)
        viewModel.startTime.postValue(startTime)
        viewModel.endTime.postValue(endTime)

        if (isCurrentEntrust) {
            currentEntrustFragment.applyFilter(base, quote, side)
        } else {
            historyEntrustFragment.applyFilter(base, quote, side, statusCode, startTime, endTime)
        }
    }

    /**
     * typeTab is set in initData, so its index is present here. The dialog opens with the present
     * choice highlighted.
     */
    private fun showTypeSelectDialog() {
        dialog = DialogHelper.showTabDialog(getHostActivity()!!, typeTabs, (typeTab)!!.index,
            object : DialogHelper.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    typeTab = typeTabs[position]
                    (findCachedView(ViewIds.tvType) as TextView?)?.text = typeTab?.name
                    dialog?.dismiss()
                    refreshList(false)
                }
            })
    }

    /**
     * Same flow as the type selector, with index 0 as the fallback when statusTab is null.
     */
    private fun showStatusSelectDialog() {
        dialog = DialogHelper.showTabDialog(getHostActivity()!!, statusTabs, (statusTab?.index) ?: 0,
            object : DialogHelper.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    statusTab = statusTabs[position]
                    (findCachedView(ViewIds.tvStatus) as TextView?)?.text = statusTab?.name
                    dialog?.dismiss()
                    refreshList(false)
                }
            })
    }

    /**
     * Example: base input "btc" with an empty quote gives base "BTC", no quote filter, and the
     * label "BTC/" plus the localized all text. A quote equal to that all text is also treated as
     * no filter. When both coins are empty, the label becomes the all-symbols text.
     */
    private fun showSymbolSelectDialog() {
        dialog = buildSymbolDialog(this, base, quote, object : DialogHelper.SymbolSelectListener {
            override fun onSymbolSelected(selectedBase: String, selectedQuote: String) {
                if (selectedBase == "") {
                    base = ""
                    baseDisplay = getString(R.string.trade_all)
                } else {
                    base = selectedBase.toUpperCase()
                    baseDisplay = selectedBase.toUpperCase()
                }
                if (selectedQuote == "" || selectedQuote == getString(R.string.trade_all)) {
                    quote = ""
                    quoteDisplay = getString(R.string.trade_all)
                } else {
                    quote = selectedQuote.toUpperCase()
                    quoteDisplay = selectedQuote.toUpperCase()
                }
                (findCachedView(ViewIds.tvSymbol) as TextView?)?.text = baseDisplay + "/" + quoteDisplay
                if (quote == "" && base == "") {
                    (findCachedView(ViewIds.tvSymbol) as TextView?)?.text = getString(R.string.trade_all_symbol)
                }
                dialog?.dismiss()
                refreshList(false)
            }
        })
    }

    /**
     * The base and quote parameters hide the fields of the same names and carry the current filter
     * into the dialog. The context must be an AppCompatActivity for the cast to succeed.
     */
    private fun buildSymbolDialog(context: Context, base: String, quote: String, listener: DialogHelper.SymbolSelectListener?): g.n.a.b {
        // A copy of the service's coin list with the localized all text placed at index 0, so
        // index 0 always means no quote filter.
        val coins = ArrayList(PublicInfoDataService.getInstance().getCoinList(null))
        coins.add(0, context.getString(R.string.trade_all))

        val builder = g.n.a.b.a((context as AppCompatActivity).supportFragmentManager)
            .f(R.layout.symbol_dialog)
            .k(context, 1f)
            .e(Gravity.BOTTOM)
            .d(0.8f)
            .c(false)
            .g(object : g.n.a.d.a {
                override fun a(holder: g.n.a.c.b?) {
                    // Starts false, so the first visibility toggle on the quote field shows the
                    // coin list and the next hides it.
                    var isShow = false
                    val lineLayout = holder?.c(R.id.ll_quote_coin) as LineAdapter4FundsLayout?
                    lineLayout?.setData(coins, false)

                    val confirmBtn = holder?.c(R.id.cub_confirm_f) as TextView?
                    val resetBtn = holder?.c(R.id.cub_reset_f) as CommonlyUsedButton?
                    resetBtn?.setStyle(true)

                    val baseInput = holder?.c(R.id.tv1) as EditText?
                    val quoteInput = holder?.c(R.id.tv2) as PwdSettingView?
                    quoteInput?.findViewById<View>(R.id.v_line)?.visibility = View.GONE
                    baseInput?.setText(base)

                    // With no quote filter, the quote field shows coins[0], the all text, which
                    // the selection listener later treats as no filter.
                    if (isEmptyValue(quote)) {
                        quoteInput?.setEditText(coins[0] ?: "")
                    } else {
                        quoteInput?.setEditText(quote)
                    }

                    // A quote missing from the list highlights entry 0, the all entry.
                    val selectedIndex = coins.indexOf(quote).takeIf { it != -1 } ?: 0
                    lineLayout?.getLineStringAdapter()?.setSelectedPosition(selectedIndex)

                    // Tapping a coin in the list copies its text into the quote field.
                    lineLayout?.setLineSelectOncilckListener(object : OnTextChangeListener {
                        override fun onTextChanged(text: String?) {
                            baseInput?.isFocusableInTouchMode = true
                            quoteInput?.setEditText(text ?: "")
                        }
                    })

                    quoteInput?.setOnTextListener(object : PwdSettingView.PwdSettingListener {
                        override fun formatText(text: String): String = text
                        override fun onIndexChanged(index: Int) {}
                        override fun onVisibilityToggle() {
                            isShow = !isShow
                            lineLayout?.visibility = if (isShow) View.VISIBLE else View.GONE
                        }
                    })

                    // Raw field texts go to the listener unchanged; upper-casing and the all-text
                    // check happen in showSymbolSelectDialog's listener.
                    confirmBtn?.setOnClickListener {
                        if (listener != null) {
                            val selectedBase = baseInput?.text.toString()
                            val selectedQuote = quoteInput?.getText() ?: ""
                            listener.onSymbolSelected(selectedBase, selectedQuote)
                        }
                    }

                    // Reset clears both inputs and sets the highlight to -1, so no coin is marked.
                    resetBtn?.setListener(object : CommonlyUsedButton.ButtonActionListener {
                        override fun onAction() {
                            lineLayout?.clearSelection()
                            lineLayout?.getLineStringAdapter()?.setSelectedPosition(-1)
                            baseInput?.setText("")
                            quoteInput?.setEditText("")
                        }
                    })
                }
            })
            .a(R.id.cub_reset_f, R.id.cub_confirm_f, R.id.iv_close)
            .i { viewHolder, view, baseDialog ->
                when (view.id) {
                    R.id.iv_close -> baseDialog.dismiss()
                }
            }
        return builder.b().D()
    }

    /**
     * Each fragment is added once, under tag "0" or "1", and is afterwards only hidden or shown,
     * so it keeps its state across tab switches.
     */
    private fun switchFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        if (isCurrentEntrust) {
            if (!currentEntrustFragment.isAdded) {
                transaction.hide(currentFragment).add(R.id.fragment_container, currentEntrustFragment, "0")
            } else {
                transaction.hide(currentFragment).show(currentEntrustFragment)
            }
            currentFragment = currentEntrustFragment
        } else {
            if (!historyEntrustFragment.isAdded) {
                transaction.hide(currentFragment).add(R.id.fragment_container, historyEntrustFragment, "1")
            } else {
                transaction.hide(currentFragment).show(historyEntrustFragment)
            }
            currentFragment = historyEntrustFragment
        }
        transaction.commit()

        // The current tab removes the date row from layout but keeps the status row's space
        // (INVISIBLE). The history tab shows both rows and hides the batch cancel bar, which only
        // counts received on the current tab reveal.
        if (isCurrentEntrust) {
            (findCachedView(ViewIds.llFilterContainer) as LinearLayout?)?.visibility = View.GONE
            (findCachedView(ViewIds.llStatusFilter) as LinearLayout?)?.visibility = View.INVISIBLE
        } else {
            (findCachedView(ViewIds.llFilterContainer) as LinearLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.llStatusFilter) as LinearLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.layoutBatchCancel) as RelativeLayout?)?.visibility = View.GONE
        }
    }

    /**
     * Called from cancelAllOrders' success callback; finish reads the value.
     */
    fun setShouldPostCancelEvent(post: Boolean) {
        shouldPostCancelEvent = post
    }
}
