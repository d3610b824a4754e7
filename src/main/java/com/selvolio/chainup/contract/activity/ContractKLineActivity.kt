/*
 * Base screen for a contract's candlestick chart. It loads the history for the current period
 * through ContractKLineCache, then merges socket pushes for that period into the same bar list and
 * redraws the chart. initData fills the period-to-topic map, resolves the contract from the intent
 * and runs initConfig before the first load. initChartView wires the views and must find v_kline
 * before the period list is built. A period change goes through switchTime, which drops the old
 * topic and reloads, and each successful load subscribes to the new topic plus Ticker. The period
 * and indicator panels share one hidden flag and one current-view slot: the label clicks set them
 * and dispatchTouchEvent reads them to close a panel on an outside touch.
 */
package com.selvolio.chainup.contract.activity

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.chart.adapter.KLineIndicatorAdapter
import com.selvolio.chainup.chart.adapter.KLineScaleAdapter
import com.selvolio.chainup.chart.kline.data.KLineAdapter
import com.selvolio.chainup.chart.kline.data.KLineDataHelper
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.data.bean.ContractSpot
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.kline.cache.ContractKLineCache
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.kline.cache.LogicWebSocket
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.kline.view.KLineChartView
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.view.CustomCheckBoxView
import com.selvolio.chainup.new_version.view.LabelTextView
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.ImageLoader
import com.selvolio.chainup.util.KLineUtil
import com.selvolio.chainup.util.LogUtil

import com.bumptech.glide.request.RequestOptions

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

/**
 * DES:k线图的具体使用，包括分时线/k线切换、周期切换以及面板的显示和隐藏
 */
abstract class ContractKLineActivity : BaseActivity(),  LogicWebSocket.Listener  {
    /**
     * Read from the "contractId" extra in initData, falling back to 1 when the extra is absent. It
     * keys the cache loads and every socket subscription made in this class.
     */
    protected var contractId = 0
    /**
     * Looked up through ContractManager in initData; a null result finishes the activity before
     * any config or load runs.
     */
    protected var contract: Contract? = null
        private set
    /**启动时传入的from参数*/
    protected var isFromExtra = false
        private set

    /**为true时面板处于隐藏状态*/
    private var isPanelHidden = false
    /**当前显示的视图*/
    private var currentView: View? = null
    /**当前面板对应的标签 1:周期 2:指标*/
    private var currentViewIndex = 0

    /**主图指标索引*/
    protected var mMainIndex = 0
        private set
    /**副图指标索引*/
    protected var mSubIndex = 0
        private set
    /**当前时间周期 1min 5min 15min*/
    protected var curTime: String? = ""
        /**
         * Starts as the first value of KLineUtil's stored period map in initConfig, and afterwards
         * changes only in switchTime. loadKlineDataFromNet picks its cache method from it and
         * onQuoteMessage filters pushes by it.
         */
        private set

    /**分时线 还是k线*/
    private var level2LineMode = 0


    //k线周期列表
    private var klineScales: ArrayList<String> = ArrayList()

    /**
     * Filled in initConfig; whether it equals 0 is passed on as the boolean flag when the logo
     * name is looked up.
     */
    private var mThemeMode = 0//主题样式

    //logo图片地址
    private var mThemeStr = ""

    //周期与行情推送类型的对应关系
    protected val timeMap = HashMap<String, String>()

    /**k线图显示数据*/
    private var datas = ArrayList<KLineBean>()
    /**
     * Created on first use. The same instance is handed to v_kline in initChartView and is fed by
     * both the history load and the push handler.
     */
    private val chartAdapter by lazy {
        KLineAdapter()
    }


    //k线周期切换列表
    private var rv_kline_scale: RecyclerView? = null

    private var tv_scale: LabelTextView? = null

    private var tv_indicator: LabelTextView? = null

    private var ly_kline_panel: View? = null

    private var v_kline: KLineChartView? = null

    private var iv_logo: ImageView? = null

    /**
     * 分时线配置和k线配置
     */
    private fun initLineScales() {
        // Landscape path: the grid gets one column per scale, so the whole strip sits in a single
        // row. For example, six scales give six cells side by side.
        rv_kline_scale?.setLayoutFrozen(true)
        rv_kline_scale?.setHasFixedSize(true)
        val scales = KLineUtil.getKLineScales()
        val mLayoutManager = GridLayoutManager(this, scales.size)
        mLayoutManager.isAutoMeasureEnabled = false
        rv_kline_scale?.layoutManager = mLayoutManager
        val scaleAdapter = KLineScaleAdapter(scales)
        rv_kline_scale?.adapter = scaleAdapter
        rv_kline_scale?.let { recyclerView ->
            scaleAdapter.apply {
                bindToRecyclerView(recyclerView)
                // Sets the initial chart mode from the stored scale index before any click: index
                // 0 turns line drawing on, and any other index turns it off.
                v_kline?.setMainDrawLine(KLineUtil.getKLineScaleIndex() == 0)
                setOnItemClickListener { adapter, _, position ->
                    //主图切换
                    v_kline?.setMainDrawLine(position == 0)
                    // A new position resets the row: every cell loses its bottom drawable and
                    // takes the normal colour, then the tapped cell gets the selected shape and
                    // the text colour.
                    if (position != KLineUtil.getKLineScaleIndex()) {
                        for (i in scales.indices) {
                            (adapter.getViewByPosition(i, R.id.tv_scale) as TextView).apply {
                                this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    0, 0, 0, 0
                                )
                                this.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
                            }
                        }
                        (adapter.getViewByPosition(position, R.id.tv_scale) as TextView).apply {
                            this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0, 0, 0, R.drawable.kline_item_selected_shape
                            )
                            this.setTextColor(ColorUtil.getColor(R.color.text_color))
                        }
                        // The index is persisted before switchTime, so the next getKLineScaleIndex
                        // reads (initConfig, initLineScales) see this selection.
                        KLineUtil.setKLineScaleIndex(position)
                        switchTime(scales[position])
                    }
                }
            }
        }
    }

    /**
     * 周期列表配置（勾选样式）
     */
    private fun initIndicatorList() {
        // Portrait path: a fixed four-column grid of check boxes built over klineScales, the list
        // that initConfig loaded.
        rv_kline_scale?.setLayoutFrozen(true)
        rv_kline_scale?.setHasFixedSize(true)
        val indicatorAdapter: KLineIndicatorAdapter?
        tv_scale?.text = if (level2LineMode == 0) "line" else curTime
        val mLayoutManager = GridLayoutManager(this, 4)
        mLayoutManager.isAutoMeasureEnabled = false
        rv_kline_scale?.layoutManager = mLayoutManager
        indicatorAdapter = KLineIndicatorAdapter(klineScales)
        rv_kline_scale?.adapter = indicatorAdapter
        rv_kline_scale?.let { recyclerView ->
            indicatorAdapter.apply {
                bindToRecyclerView(recyclerView)
                //分时还是k线
                v_kline?.setMainDrawLine(level2LineMode == 0)
                setOnItemClickListener { adapter, _, position ->
                    rv_kline_scale?.visibility = View.GONE
                    v_kline?.setMainDrawLine(position == 0)
                    // For a new position all check boxes are cleared and restyled before the
                    // tapped one is checked; then the stored index moves and the period switches.
                    if (position != KLineUtil.getKLineScaleIndex()) {
                        for (i in klineScales.indices) {
                            (adapter?.getViewByPosition(
                                i, R.id.cbtn_view
                            ) as CustomCheckBoxView).apply {
                                this.setCenterColor(ColorUtil.getColor(R.color.normal_text_color))
                                this.setCenterSize(12f)
                                this.setIsNeedDraw(false)
                                this.setChecked(false)
                            }
                        }
                        (adapter?.getViewByPosition(
                            position, R.id.cbtn_view
                        ) as CustomCheckBoxView).apply {
                            this.setChecked(true)
                            this.setIsNeedDraw(true)
                            this.setCenterSize(12f)
                            this.setCenterColor(ColorUtil.getColor(R.color.text_color))
                        }
                        KLineUtil.setKLineScaleIndex(position)
                        switchTime(klineScales[position])

                        // This runs after switchTime, so curTime already holds the new period.
                        // Tapping an entry equal to "15min" while curTime is "1min" unsubscribes
                        // QuoteBin1m, sets curTime to "15min" and reloads, so the label reads
                        // "15min".
                        tv_scale?.text = if (position == 0) "line" else curTime
                    } else {
                        (adapter?.getViewByPosition(
                            position, R.id.cbtn_view
                        ) as CustomCheckBoxView).apply {
                            // Re-tapping the stored position only re-applies the checked style.
                            // switchTime then does nothing if that entry already equals curTime.
                            this.setChecked(true)
                            this.setIsNeedDraw(true)
                            this.setCenterSize(12f)
                            this.setCenterColor(ColorUtil.getColor(R.color.text_color))
                        }
                        KLineUtil.setKLineScaleIndex(position)
                        switchTime(klineScales[position])
                    }
                }
            }
        }
    }

    /**
     * 切换周期
     */
    private fun switchTime(period: String) {
        // A call with the same period returns without touching the socket or reloading.
        if (curTime != period) {
            var oldTime: String? = curTime

            // The switch happens only when the old period has a topic in timeMap; otherwise
            // curTime keeps its value and no reload starts.
            if (oldTime != null && timeMap[oldTime] != null) {

                // Only the old topic is dropped here. The new topic and Ticker are subscribed by
                // the load callback once the new history is in datas.
                LogicWebSocket.getInstance()?.updateSubscription(
                    "unsubscribe", timeMap[curTime!!]!!, contractId
                )

                // curTime changes before the load because loadKlineDataFromNet picks its cache
                // method from it; for example, "5min" leads to loadFiveMinute.
                curTime = period

                loadKlineDataFromNet()
            }

        }


    }
    /**
     * Turns a pushed "data" array into bars and merges them into datas by timestamp. A missing
     * array, or one with no items, leaves everything as it is.
     */
    private fun handleKlinePush(result: JSONObject){
        try {
            val array = result.optJSONArray("data")
            if (array==null) return
            val kLineBeans: ArrayList<KLineBean> = ArrayList()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                // Each item is parsed through ContractSpot. Prices are scaled to 8 decimals and
                // volume to 2 before they become floats.
                val contractSpot = ContractSpot()
                contractSpot.fromJson(item)
                val kLineBean = KLineBean()
                kLineBean.id = contractSpot.timestamp
                kLineBean.openPrice = BigDecimalUtils.scale(contractSpot.open, 8).toFloat()
                kLineBean.closePrice = BigDecimalUtils.scale(contractSpot.close, 8).toFloat()
                kLineBean.highPrice = BigDecimalUtils.scale(contractSpot.high, 8).toFloat()
                kLineBean.lowPrice = BigDecimalUtils.scale(contractSpot.low, 8).toFloat()
                kLineBean.volume = BigDecimalUtils.scale(contractSpot.qty, 2).toFloat()
                kLineBeans.add(kLineBean)
            }
            if (kLineBeans.isEmpty()) {
                return
            }
            // Only the first pushed bar is compared with the last stored bar. Equal ids replace
            // the last bar in place, a newer id appends the whole batch, and an older id is
            // dropped. For example, with a last id of 1000, a pushed id of 1000 replaces that bar,
            // while 1060 appends.
            if (datas.isNotEmpty()) {
                // 如果周期线的时间戳相等，覆盖旧数据
                if (kLineBeans[0].id == datas.last().id) {
                    datas[datas.lastIndex]=kLineBeans[0]
                    // process is rerun over the whole list after every change here, as in the load
                    // callback.
                    KLineDataHelper.process(datas)

                    // The adapter receives only the changed index and bar, not a new list.
                    chartAdapter.update(datas.lastIndex,kLineBeans[0])
                    return
                } else if (kLineBeans[0].id > datas.last().id) {
                    datas.addAll(kLineBeans)
                }else{
                    //推送数据比本地数据旧，不做操作
                    return
                }

                KLineDataHelper.process(datas)
                // datas already holds the new bars, so the adapter is given just those via
                // addData. runOnUiThread runs the block at once when it is called from the UI
                // thread, as it is from onQuoteMessage.
                val setNewDataRunnable= Runnable {
                    chartAdapter.addData(kLineBeans)
                    v_kline?.apply {
                        refreshChart()
                        invalidateChart()
                    }
                }
                runOnUiThread(setNewDataRunnable)
            } else {
                // With no history yet, the pushed bars become the whole list and the adapter is
                // given all of datas.
                datas.addAll(kLineBeans)
                KLineDataHelper.process(datas)
                val setNewDataRunnable= Runnable { chartAdapter
                    .setNewData(datas)
                    v_kline?.apply {
                        refreshChart()
                        invalidateChart()
                    }
                }
                runOnUiThread(setNewDataRunnable)
            }
        } catch (e: Exception) {
            // Any parse or merge failure is printed and the push is dropped.
            e.printStackTrace()
        }
    }
    /**
     * Drops period pushes whose topic does not belong to curTime. For example, with curTime "5min"
     * a QuoteBin1m message returns here while QuoteBin5m goes on. The pairs mirror timeMap,
     * including "60min" with QuoteBin1h and "1month" with QuoteBin30d.
     */
    fun onQuoteMessage(messageType: String, jsonObj: JSONObject) {
        // Message types outside these nine are not filtered and also reach handleKlinePush.
        when(messageType){
            "QuoteBin1m" ->{
                if (!TextUtils.equals(curTime,"1min")) return
            }
            "QuoteBin5m" ->{
                if (!TextUtils.equals(curTime,"5min")) return
            }
            "QuoteBin15m" ->{
                if (!TextUtils.equals(curTime,"15min")) return
            }
            "QuoteBin30m" ->{
                if (!TextUtils.equals(curTime,"30min")) return
            }
            "QuoteBin1h" ->{
                if (!TextUtils.equals(curTime,"60min")) return
            }
            "QuoteBin4h" ->{
                if (!TextUtils.equals(curTime,"4h")) return
            }
            "QuoteBin1d" ->{
                if (!TextUtils.equals(curTime,"1day")) return
            }
            "QuoteBin1w" ->{
                if (!TextUtils.equals(curTime,"1week")) return
            }
            "QuoteBin30d" ->{
                if (!TextUtils.equals(curTime,"1month")) return
            }
        }
        // Pushes arrive on the socket's thread; the bars and the chart change on the UI thread.
        runOnUiThread { handleKlinePush(jsonObj) }
    }
    /**
     * 绘制label的点击逻辑
     */
    fun bindLabelClicks(){
        // The period label toggles rv_kline_scale. isPanelHidden is shared with the indicator
        // label, so a click on one label flips the state the other reads.
        tv_scale?.setOnClickListener {
            // isPanelHidden true means the panel is hidden. The view is recorded only when it is about
            // to open, so dispatchTouchEvent knows which panel and label to close.
            if (isPanelHidden) {
                currentView = rv_kline_scale
                currentViewIndex = 1
            }
            isPanelHidden = !isPanelHidden
            rv_kline_scale?.visibility = if (isPanelHidden) View.GONE else View.VISIBLE

                // The hidden state gives the label the icon colour and normal text; the open state
                // gives main blue and the text colour.
                tv_scale?.apply {
                    this.setLabelBackgroundColor(
                        ColorUtil.getColor(
                            if (isPanelHidden) R.color.normal_icon_color
                            else R.color.main_blue
                        ))
                    this.setTextColor(ColorUtil.getColor(if (isPanelHidden) R.color.normal_text_color else R.color.text_color))
                }
        }

        // The indicator label does the same for ly_kline_panel and records index 2, which
        // dispatchTouchEvent maps to tv_indicator.
        tv_indicator?.setOnClickListener {
            if (isPanelHidden) {
                currentView = ly_kline_panel
                currentViewIndex = 2
            }
            isPanelHidden = !isPanelHidden
            ly_kline_panel?.visibility = if (isPanelHidden) View.GONE else View.VISIBLE
            tv_indicator?.apply {
                this.setLabelBackgroundColor(ColorUtil.getColor(
                    if (isPanelHidden) R.color.normal_icon_color
                    else R.color.main_blue
                ))
                this.setTextColor(ColorUtil.getColor(if (isPanelHidden) R.color.normal_text_color else R.color.text_color))
            }
        }
    }
    fun initChartView(){
        // The lookups come first because initLineScales and initIndicatorList use v_kline and
        // rv_kline_scale. Every use of these fields is a safe call, so a view missing from the
        // layout is skipped.
        rv_kline_scale = findViewById(R.id.rv_kline_scale)
        tv_scale = findViewById(R.id.tv_scale)
        tv_indicator = findViewById(R.id.tv_indicator)
        ly_kline_panel = findViewById<View>(R.id.ly_kline_panel)
        iv_logo = findViewById<ImageView>(R.id.iv_logo)
        v_kline = findViewById<KLineChartView>(R.id.v_kline)


        // Landscape gets the single-row scale strip and portrait the check-box grid; both call
        // switchTime when a selection changes.
        if (isLandscape()) {
            initLineScales()
        } else {
            initIndicatorList()
        }


        //加载主题logo
        ImageLoader.load(
            this@ContractKLineActivity,
            mThemeStr,
            iv_logo,
            RequestOptions()
        )


        // The chart is tied to chartAdapter here. The load callback and the push handler reach the
        // chart only through v_kline, which stays null until this runs.
        v_kline?.apply {
            setAdapter(chartAdapter)
            refreshChart()
            initChart()
        }
        // Label clicks are bound last, after both panels and both labels have been found.
        bindLabelClicks()

    }
    /**
     * Reads the stored indices and period, so a reopened screen starts with the last selection.
     * first() needs getCurTime4KLine to return at least one entry, or it throws.
     */
    fun initConfig(){
        mMainIndex = KLineUtil.getMainIndex()
        mSubIndex = KLineUtil.getSubIndex()
        level2LineMode = KLineUtil.getKLineScaleIndex()
        curTime = KLineUtil.getCurTime4KLine().values.first()
        klineScales = KLineUtil.getKLineScales()




        // mThemeStr must be set before initChartView passes it to ImageLoader for the logo.
        mThemeMode = PublicInfoDataService.getInstance()
            .themeMode()
        mThemeStr = PublicInfoDataService.getInstance()
            .getThemeName(null, mThemeMode == 0)


    }

    /**
     * The topics must be in timeMap before any load, because the load callback, switchTime and
     * onDestroy look curTime up there.
     */
    override fun initData(){

        timeMap["1min"] = "QuoteBin1m"
        timeMap["5min"] = "QuoteBin5m"
        timeMap["15min"] = "QuoteBin15m"
        timeMap["30min"] = "QuoteBin30m"
        timeMap["60min"] = "QuoteBin1h"
        timeMap["4h"] = "QuoteBin4h"
        timeMap["1day"] = "QuoteBin1d"
        timeMap["1week"] = "QuoteBin1w"
        timeMap["1month"] = "QuoteBin30d"


        // A missing extra falls back to contract 1. An id that ContractManager does not know
        // yields a null contract, and the activity finishes without config or loading.
        contractId = intent.getIntExtra("contractId", 1)
        isFromExtra = intent.getBooleanExtra("from", false)
        contract = ContractManager.getContract(contractId)
        if (contract == null) {
            finish()
            return
        }
        //通用配置
        initConfig()

        // The first load shows the loading dialog by default and, on success, subscribes to the
        // period topic and Ticker.
        loadKlineDataFromNet()
    }

    /**
     * 加载k线图数据
     *
     * @param showLoading 是否展示loading，默认展示，调用方可选隐藏展示
     */
    protected fun loadKlineDataFromNet(showLoading: Boolean = true) {
        LogUtil.d("DEBUG", "loadKlineDataFromNet:$curTime")
        if (showLoading) showLoadingDialog()
        val onKlinesLoaded = object : ValueListener<List<KLineBean>> {
            override fun onValueChanged(code: String?, msg: String?, bars: List<KLineBean>?) {
                // closeLoadingDialog runs on every result. Only code "OK" with msg "Success"
                // replaces the bars, so a failed load keeps the previous datas and makes no
                // subscription.
                closeLoadingDialog()
                if (code == "OK" && msg == "Success") {
                    // Clearing and refilling keeps the same list object that handleKlinePush
                    // appends to; null bars leave the chart empty.
                    datas.clear()
                    if (bars != null) {
                        datas.addAll(bars)
                    }
                    KLineDataHelper.process(datas)
                    //处理完刷新界面
                    chartAdapter.setNewData(datas)
                    v_kline?.apply {
                        refreshChart()
                        invalidateChart()
                    }
                    // Only a visible reload moves the scroll to minScrollX; a silent refresh keeps
                    // the current position.
                    if (showLoading)
                    v_kline?.let {
                        it.scrollX = it.minScrollX
                    }

                    // The subscription is made only after the history is loaded, so incoming
                    // pushes always have a base to merge onto. The ticker feeds the header.
                    LogicWebSocket.getInstance()?.updateSubscription(
                        "subscribe", timeMap[curTime!!]!!, contractId
                    )
                    LogicWebSocket.getInstance()?.updateSubscription("subscribe", "Ticker", contractId)
                }
            }
        }
        // The nine branches are exactly the keys of timeMap, so each period loaded here has a
        // topic. A curTime outside them starts no request, and the callback never runs.
        when (curTime) {
            "1min" -> {
                ContractKLineCache.getInstance().loadOneMinute(contractId, showLoading, onKlinesLoaded)
            }
            "5min" -> {
                ContractKLineCache.getInstance().loadFiveMinute(contractId, showLoading, onKlinesLoaded)
            }
            "15min" -> {
                ContractKLineCache.getInstance().loadFifteenMinute(contractId, showLoading, onKlinesLoaded)
            }
            "30min" -> {
                ContractKLineCache.getInstance().loadThirtyMinute(contractId, showLoading, onKlinesLoaded)
            }
            "60min" -> {
                ContractKLineCache.getInstance().loadOneHour(contractId, showLoading, onKlinesLoaded)
            }
            "4h" -> {
                ContractKLineCache.getInstance().loadFourHour(contractId, showLoading, onKlinesLoaded)
            }
            "1day" -> {
                ContractKLineCache.getInstance().loadOneDay(contractId, showLoading, onKlinesLoaded)
            }
            "1week" -> {
                ContractKLineCache.getInstance().loadSevenDay(contractId, showLoading, onKlinesLoaded)
            }
            "1month" -> {
                ContractKLineCache.getInstance().loadThirtyDay(contractId, showLoading, onKlinesLoaded)
            }
        }

    }

    /**
     * 点击面板外区域时隐藏当前面板
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, against the on-screen rectangle of currentView in raw
        // screen coordinates.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            var rect = Rect()
            // With no currentView the rectangle stays empty and contains returns false, so the
            // branch below sets isPanelHidden to true.
            currentView?.getGlobalVisibleRect(rect)
            if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                // A visible panel fades from 1 to 0 over 100 ms and is set GONE. currentViewIndex
                // 1 resets tv_scale; any other value resets tv_indicator.
                if (currentView?.visibility == View.VISIBLE) {
                    val animation = AlphaAnimation(1.0f, 0.0f)
                    animation.duration = 100
                    isPanelHidden = false
                    currentView?.startAnimation(animation)
                    currentView?.visibility = View.GONE
                    val label = if (currentViewIndex==1) tv_scale else tv_indicator
                    label?.apply {
                        this.setLabelBackgroundColor(ColorUtil.getColor(R.color.normal_icon_color))
                        this.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
                    }

                } else {
                    isPanelHidden = true
                }
            }
        }
        // The event is always passed on, so the tap that closes a panel still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev)
    }

    protected fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeListener in onDestroy, so this screen receives pushes only while it
        // exists.
        LogicWebSocket.getInstance()?.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogicWebSocket.getInstance()?.removeListener(this)
        // Only portrait instances unsubscribe Ticker and the current period topic here.
        if (!isLandscape()) {
            LogicWebSocket.getInstance()?.updateSubscription(
                "unsubscribe", "Ticker", contractId
            )
            // The period topic is dropped only when curTime has a timeMap entry, which the
            // double-bang lookup below requires.
            if (curTime!=null&&timeMap[curTime!!] != null) {
                LogicWebSocket.getInstance()?.updateSubscription(
                    "unsubscribe", timeMap[curTime!!]!!, contractId
                )
            }
        }
    }
}
