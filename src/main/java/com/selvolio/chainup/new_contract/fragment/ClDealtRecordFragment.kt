/*
 * Shows the twenty most recent trades for the symbol held in a FlagBean, fed by text from a shared
 * socket. When FlagLiveDataHolder emits a bean with a new symbol, the fragment blanks its rows,
 * unsubscribes from the old symbol, retitles the columns and requests a snapshot. A snapshot reply
 * on the snapshot channel fills the rows and then starts the live subscription, after which tick
 * messages on the subscribe channel are merged in. JSON arrays are read on a background thread and
 * rows are written on the UI thread. newTransactions keeps the newest-first list across these
 * updates.
 */
package com.selvolio.chainup.new_contract.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.wedegit.WrapContentViewPager
import com.selvolio.chainup.lib.socket.SocketClient
import net.socket.ws.model.request.ChannelRequests
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.net.URI

class ClDealtRecordFragment : Fragment() {
    private var viewPager: WrapContentViewPager? = null
    private val TAG = ClDealtRecordFragment::class.java.simpleName

    private var flagBean: FlagBean? = null
    private var newTransactions = ArrayList<JSONObject>()
    private val tradeDealViewList = ArrayList<View>()

    companion object {
        // The pager is kept in a plain field and not in the arguments, so an instance made through
        // the default constructor has a null viewPager and skips the registration in onCreateView.
        fun newInstance(viewPager: WrapContentViewPager): ClDealtRecordFragment {
            val fragment = ClDealtRecordFragment()
            fragment.viewPager = viewPager
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dealt_record, container, false)
        // With a null pager this call is skipped and the view is simply returned.
        this.viewPager?.setObjectForPosition(view, 1)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Rows are built before observing, because the observer's resetRows reads all twenty of
        // them by index.
        initRowViews()

        FlagLiveDataHolder.liveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A bean with the same symbol changes nothing, so re-emitting it keeps the shown
                // list and the current subscription.
                if (this.getFlagBean()?.symbol == it.symbol) {

                } else {
                    // 清除数据
                    resetRows()
                    newTransactions.clear()
                    // 取消之前的订阅

                    if (this.getFlagBean() != null) {
                        // This unsubscribe uses the old bean's symbol, so it must run before
                        // setFlagBean replaces the bean.
                        this.subscribeChannel(ChannelRequests.unsubscribe(this.getFlagBean()?.symbol ?: "", false).json)
                    }
                    // 开始订阅
                    setFlagBean(it)

                    // Contracts get no unit suffix; for spot, with quotesSymbol "USDT", the title
                    // becomes the price string followed by "(USDT)".
                    val quoteUnit = if (this.getFlagBean()?.isContract == true) "" else "(${this.getFlagBean()?.quotesSymbol})"
                    view?.findViewById<TextView>(ViewIds.tvPriceTitle)?.text = context?.getString(R.string.contract_text_price) + quoteUnit

                    val baseUnit = if (this.getFlagBean()?.isContract == true) "" else "(${this.getFlagBean()?.baseSymbol})"
                    view?.findViewById<TextView>(ViewIds.tvVolumeTitle)?.text = context?.getString(R.string.charge_text_volume) + baseUnit

                    // Only the snapshot is requested here; the live subscription is sent later,
                    // from handleMessage, once the snapshot reply arrives.
                    this.requestSnapshot(URI(""))
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun requestSnapshot(uri: URI) {
        subscribeChannel(ChannelRequests.snapshot(this@ClDealtRecordFragment.getFlagBean()?.symbol ?: "").json)
    }

    /**
     *  initialize the trade list.
     *
     */
    private fun initRowViews() {
        // Twenty rows are built for each new view (the rows of a destroyed view are dropped) and
        // reused; updateTrades and resetRows both assume this count.
        tradeDealViewList.clear()
        repeat((0 until 20).count()) {  //init 20 rows.
            val view = layoutInflater.inflate(R.layout.item_dealt_record, null)
            this.view?.findViewById<LinearLayout>(ViewIds.llDealtRecordList)?.addView(view)
            tradeDealViewList.add(view)
        }
    }


    /******************************************************* TRADE DEAL ********************************************************/
    /**
     * handle the message of web flush.
     *
     */
    fun handleMessage(message: String) {
        // Malformed JSON or a missing "channel" key is logged and the message is dropped.
        try {
            val jsonObject = JSONObject(message)
            val channel = jsonObject.getString("channel")
            var json: JSONObject

            if(!jsonObject.isNull("tick")) {
                    // Ticks are used only when their channel matches the current symbol's
                    // subscription, so late ticks for a previous symbol are ignored.
                    if (channel == ChannelRequests.subscribe(this.getFlagBean()?.symbol ?: "").channel) {

                        json = jsonObject.optJSONObject("tick")
                        handleTickData(json)
                    }
            }

            if (!jsonObject.isNull("data")) {

                // A snapshot reply keeps its "data" array at the top level, so the whole object is
                // passed on. Subscribing only after this reply means live ticks are prepended to
                // the snapshot baseline.
                if (channel == ChannelRequests.snapshot(this@ClDealtRecordFragment.getFlagBean()?.symbol ?: "").channel) {
                    json = jsonObject
                    handleTickData(json)
                    subscribeChannel(ChannelRequests.subscribe(this.getFlagBean()?.symbol ?: "").json)
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "msg:" + e.message)
        }
    }

    private fun handleTickData(json: JSONObject) {

        doAsync {
            val dataJsonArray = json.optJSONArray("data")
            val tradeRecordList = ArrayList<JSONObject>()
            (0 until dataJsonArray.length()).mapTo(tradeRecordList) { dataJsonArray.optJSONObject(it) }
            uiThread {
                //成交列表显示新的。
                updateTrades(tradeRecordList)
            }
        }
    }

    /**
     * New trades go in front, and the list is cut to twenty. For example, 18 held plus 5 new gives
     * 23, leaving the 5 new ones and the 15 newest old ones. Rows past the list's size keep their
     * earlier text.
     */
    private fun updateTrades(tradeRecordList: List<JSONObject>) {
        if (tradeRecordList.isEmpty()) {
            return
        }
        newTransactions.addAll(0, tradeRecordList)

        if (newTransactions.size > 20) {
            // The sublist is copied into a new ArrayList, so the field does not hold a view of the
            // longer list.
            newTransactions = ArrayList(newTransactions.subList(0, 20))
        }
        if (newTransactions.isEmpty()) return

        for (i in 0 until newTransactions.count()) {

            val rowView = tradeDealViewList[i]
            val jsonObject = newTransactions[i]
            var price = jsonObject.optString("price")   //价格。
            var vol = jsonObject.optString("vol")       //成交量
            val direction = jsonObject.optString("side")          //方向
            var ds = jsonObject.optString("ds")
            // The time column shows ds with its first eleven characters removed.
            rowView?.findViewById<TextView>(ViewIds.tvDealtTime)?.text = ds.substring(11)

            // Both branches format the price to pricePrecision, or 0 when there is no bean.
            price = if (flagBean?.isContract == true){
                 BigDecimalUtils.showSNormal(price, flagBean?.pricePrecision ?: 0)
            }else {
                BigDecimalUtils.showSNormal(price, flagBean?.pricePrecision ?: 0)
            }

            rowView?.findViewById<TextView>(ViewIds.tvDealtPrice)?.text = price
            // Only side "BUY" gets the buy color; any other value gets getSideColor(false).
            rowView?.findViewById<TextView>(ViewIds.tvDealtPrice)?.setTextColor(ColorUtil.getSideColor(direction == "BUY"))
            //合约时按乘数把vol转换为数量。
            vol = if (flagBean?.isContract == true){
                // For contracts, vol is shown raw when mMultiplier is "0" or coUnit is 0;
                // otherwise it goes through mulStr with mMultiplier at volumePrecision. Spot
                // volume is only formatted.
                if(flagBean?.mMultiplier.equals("0")||flagBean?.coUnit==0){
                    vol
                }else {
                    BigDecimalUtils.mulStr(vol ,flagBean?.mMultiplier, flagBean?.volumePrecision!!)
                }
            }else {
                BigDecimalUtils.showSNormal(vol, flagBean?.volumePrecision ?: 0)
            }

            rowView?.findViewById<TextView>(ViewIds.tvDealtVolume)?.text = vol
        }
    }

    /**
     * Send a channel request over the socket.
     *
     */
    private fun subscribeChannel(message: String) {
        SocketClient.instance.sendMessage(message)
    }

    /**
     * reset
     */
    private fun resetRows() {

        // initRowViews must run first; otherwise the index lookup fails on an empty list.
        repeat((0 until 20).count()) {
            val rowView = tradeDealViewList[it]
            rowView?.findViewById<TextView>(ViewIds.tvDealtTime)?.text = "--"
            rowView?.findViewById<TextView>(ViewIds.tvDealtPrice)?.text = "--"
            rowView?.findViewById<TextView>(ViewIds.tvDealtVolume)?.text = "--"
        }
    }

    /**
     * Handles a socket message.
     *
     */
    fun onMessage(json: String) {
        // Forwards to handleMessage, which does the channel matching.
        handleMessage(json)
    }

    fun setFlagBean(flagBean: FlagBean?) {
        // The observer compares incoming symbols against this bean, so setting it by hand can
        // cause the next emission with that symbol to be skipped.
        this.flagBean = flagBean
    }

    fun getFlagBean(): FlagBean? {
        return this.flagBean
    }
}
