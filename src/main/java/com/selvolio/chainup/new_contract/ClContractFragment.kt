/*
 * Drives the contract screen from two sources. The configuration answer picks the contract and
 * fills the tab pages, and the shared SocketClient feeds market messages. showContract saves the
 * choice, subscribes to the ticker and publishes the contract's figures through
 * FlagLiveDataHolder, then builds the pager once. Socket messages reach the trades tab as text,
 * while matching tickers update the static last-price table, the activity's view model and the
 * event bus. Events 57 and 82 drive the two order-list pages, but only once a contract is known.
 */
package com.selvolio.chainup.new_contract

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.chainup.exchange.bikicoin.R
import com.google.android.material.tabs.TabLayout
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.event.bus.EventBusUtil
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.lib.socket.SocketClient
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_contract.fragment.ClContractHoldFragment
import com.selvolio.chainup.new_contract.fragment.ClDealtRecordFragment
import com.selvolio.chainup.new_contract.fragment.ContractCalculateFragment
import com.selvolio.chainup.new_contract.fragment.ContractEntrustFragment
import com.selvolio.chainup.new_contract.fragment.FlagLiveDataHolder
import com.selvolio.chainup.new_contract.viewmodel.ContractPositionViewModel
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.wedegit.WrapContentViewPager
import net.socket.ws.model.request.ChannelRequests
import org.json.JSONObject

/**
 * The CL contract screen: loads the contracts' configuration, shows the current contract and, one
 * tab each, its positions, latest trades, current orders, trigger orders and the calculator. It
 * follows the contract's market on the websocket: trades go to the trades tab, tickers to the
 * positions (event 58) and the quick-close dialog (the activity's ContractPositionViewModel).
 */
class ClContractFragment : BaseFragment() {
    /**
     * Set by showContract; until then onMessageEvent ignores every event.
     */
    private var contract: JSONObject? = null
    /**
     * Empty until a contract is shown, which also keeps onDestroyView from unsubscribing.
     */
    private var market = ""
    /**
     * Current orders at index 0 and trigger orders at 1, matching pager positions 2 and 3.
     */
    private val entrustPages = ArrayList<ContractEntrustFragment>()
    private var dealtRecord: ClDealtRecordFragment? = null
    /**
     * One listener object, so onDestroyView removes exactly what initView added.
     */
    private val socketListener = object : SocketClient.SocketListener {
        override fun onSocketMessage(json: JSONObject) = this@ClContractFragment.onSocketMessage(json)
    }

    override fun getLayoutId(): Int = R.layout.cl_fragment_contract

    override fun initView() {
        // Registered before the configuration request, so it is in place when showContract
        // subscribes to the ticker.
        SocketClient.instance.addListener(socketListener)
        addDisposable(tradeService.getPublicInfo(object : ApiCallback() {
            override fun onSuccess(jsonObject: JSONObject) {
                // An answer without data or contractList shows nothing.
                val list = jsonObject.optJSONObject("data")?.optJSONArray("contractList") ?: return
                ConfigHelper.saveContractList(list)
                var id = ConfigHelper.getCurrentContractId(context)
                // The saved contract is kept only if the configuration knows it; otherwise the
                // first listed contract is used. For example, with saved id 7 missing and first id
                // 3, the id becomes 3. An empty list stops here.
                if (ConfigHelper.getContractJsonById(context, id) == null) id = list.optJSONObject(0)?.optInt("id") ?: return
                showContract(id)
            }
        }))
    }

    private fun showContract(id: Int) {
        // The answer can arrive after the view is gone, and then nothing is shown.
        val view = view ?: return
        val json = ConfigHelper.getContractInfo(context, id)
        ConfigHelper.saveContractId(context, id)
        // Kept in the companion too, where it outlives this fragment.
        currentContractId = id
        contract = json
        market = marketId(json)
        view.findViewById<TextView>(R.id.tv_contract_name).text = ConfigHelper.getContractName(context, id)
        // Sent through SocketClient, which queues it until the socket is open.
        SocketClient.instance.sendMessage(ChannelRequests.ticker(market).json)
        // Without coinResultVo, the price precision read below is 0.
        val coinResult = json.optJSONObject("coinResultVo") ?: JSONObject()
        FlagLiveDataHolder.liveData.value = FlagBean(market, true, json.optString("quote"), json.optString("base"),
            coinResult.optInt("symbolPricePrecision"), json.optString("multiplier"), ConfigHelper.getContractStatus(context),
            ConfigHelper.getVolumePrecision(context, id))
        setUpPages(view.findViewById(R.id.vp_contract), id)
    }

    private fun setUpPages(pager: WrapContentViewPager, id: Int) {
        // Pages are built only for the first contract. A later call keeps them, including the
        // calculator's first contractId argument.
        if (pager.adapter != null) return
        val titles = listOf(R.string.cl_tab_positions, R.string.cl_tab_latest_trades, R.string.contract_text_currentEntrust,
            R.string.cl_tab_trigger_orders, R.string.cl_tab_calculator).map { getString(it) }
        val record = ClDealtRecordFragment.newInstance(pager)
        dealtRecord = record
        val current = ContractEntrustFragment()
        val trigger = ContractEntrustFragment()
        trigger.setOrderType(1)
        entrustPages.addAll(listOf(current, trigger))
        val calculator = ContractCalculateFragment()
        calculator.arguments = Bundle().apply { putInt("contractId", id) }
        val pages = listOf(ClContractHoldFragment(), record, current, trigger, calculator)
        // All five pages stay alive once created, so the order pages keep their views for events
        // 57 and 82.
        pager.offscreenPageLimit = pages.size
        // Only the visible page is resumed; the others stay at most started.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = pages[position]

            override fun getCount(): Int = pages.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Position 2 or 3 minus 2 gives the entrustPages index, so opening either order
                // tab reloads its list.
                if (position == 2 || position == 3) entrustPages[position - 2].refreshList()
            }
        })
        view?.findViewById<TabLayout>(R.id.tl_contract)?.setupWithViewPager(pager)
    }

    private fun onSocketMessage(json: JSONObject) {
        // Every message goes to the trades tab as text, before any filtering.
        dealtRecord?.onMessage(json.toString())
        val tick = json.optJSONObject("tick") ?: return
        // Only a tick on this market's ticker channel goes on; with market "e_btcusdt", another
        // market's ticker stops here.
        if (json.optString("channel") != ChannelRequests.ticker(market).channel) return
        val close = tick.optString("close")
        // Stored in the static table by market, where lastPrice reads it.
        lastPrices[market] = close
        // Activity-scoped, so anything in the same activity that asks for this view model sees the
        // whole ticker message.
        activity?.let { ViewModelProvider(it).get(ContractPositionViewModel::class.java).jsonLiveData.value = json }
        // The close goes out as the event's data, still as a string.
        val event = EventMessage(58)
        event.data = close
        EventBusUtil.post(event)
    }

    /** 57: the position list shows this many positions, so the order lists may load. 82: positions changed. */
    override fun onMessageEvent(event: EventMessage) {
        val info = contract ?: return
        when (event.type) {
            57 -> for (page in entrustPages) {
                // The count is cast to Int and given to both pages even without a view; the
                // contract goes only to pages whose view exists.
                page.setHoldCount(event.data as Int)
                if (page.view != null) page.setContractInfo(info)
            }
            // Only pages with a view reload.
            82 -> for (page in entrustPages) if (page.view != null) page.refreshList()
        }
    }

    override fun onDestroyView() {
        SocketClient.instance.removeListener(socketListener)
        // The unsubscribe goes through sendMessage, so if the socket is closed it is queued and a
        // new connection is opened to send it.
        if (market.isNotEmpty()) SocketClient.instance.sendMessage(ChannelRequests.unsubscribe(market, true).json)
        super.onDestroyView()
    }

    companion object {
        /** The contract the screen shows; -1 before the configuration is loaded. */
        var currentContractId = -1

        /**
         * Static, so prices outlive this fragment and are shared by every instance; it is written
         * on the main thread, where socket messages are delivered.
         */
        private val lastPrices = HashMap<String, String>()

        /** The last price of a market, by its id ("<contractType>_<symbol>", e.g. "e_btcusdt"); "" before its first ticker. */
        fun lastPrice(marketId: String): String = lastPrices[marketId] ?: ""

        /** A contract's market id: its contractType and symbol without the dash, lowercased (e.g. "e_btcusdt"). */
        fun marketId(contract: JSONObject): String =
            (contract.optString("contractType") + "_" + contract.optString("symbol").replace("-", "")).lowercase()
    }
}
