/*
 * Holds one shared order book, with bids in buys and asks in sells, filled from a full Depth or
 * from JSON pushes. The pushes can carry a full snapshot (action 1) or incremental changes matched
 * by entry key (actions 2, 4 and 5). After new entries are added, buys is kept sorted highest
 * price first and sells lowest first, so index 0 is the best price on each side. Listeners get
 * onCrossed when the best bid reaches the best ask or an update throws, and otherwise get onUpdate
 * at most once per 100 ms. The update methods and getters lock the instance.
 */
package com.selvolio.chainup.contract.api2

import com.selvolio.chainup.contract.data.bean.Depth
import com.selvolio.chainup.contract.data.bean.DepthData
import org.json.JSONObject
import java.util.Collections

class DepthCache  {

    /**
     * Milliseconds that must pass between onUpdate calls; lastNotifyTime records when the last one
     * was sent.
     */
    private val minNotifyInterval = 100
    private var lastNotifyTime:Long = 0
    //买深度信息
    var buys:ArrayList<DepthData> = ArrayList<DepthData>()
        /**
         * The getter locks the same monitor as the update methods.
         */
        @Synchronized get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
        private set
    //卖深度信息
    var sells:ArrayList<DepthData> = ArrayList<DepthData>()
        @Synchronized get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
        private set
    //深度数据变化时需要刷新
    private val listeners = ArrayList<DepthListener>()
    /**
     * onUpdate reports a changed book that passed the throttle; onCrossed reports a crossed book
     * or a failed update.
     */
    interface DepthListener{
        fun onUpdate()

        fun onCrossed()
    }

    /**
     * 转换为深度数据集合
     */
    @Synchronized
    fun updateFromDepth(depth:Depth?){
        // Replaces both sides wholesale without sorting or notifying; a null depth leaves the book
        // unchanged.
        if(depth == null )return
        buys.clear()
        sells.clear()
        buys.addAll(depth.bids)
        sells.addAll(depth.asks)
    }

    /**
     * 1.			action:1  首次传全量，保存数据
     * 2.			action:2  更新，买单数量<=0、卖单数量为0则移除，否则替换或插入头部，保存数据
     * 3.			action:4  buy 都插入在buys里数据头部，ask都插入在sells头部，已存在则跳过，保存数据
     * 4.			action:5  删除bid ask 对应的数据，保存数据
     * 5.			同步后买一价格大于等于卖一，则通知onCrossed
     */
    @Synchronized
    fun applyJsonUpdate(jsonObject: JSONObject) {
        // A push with no "data" object returns without touching the book or notifying anyone.
        val dataObject = jsonObject.optJSONObject("data")?:return
        try {
            val action = jsonObject.optInt("action")
            val depth = Depth()
            depth.fromJson(dataObject)
            // If Depth returns lists that are not ArrayList, this cast throws and the catch block
            // reports onCrossed.
            val bids = depth.bids as ArrayList<DepthData>
            val asks = depth.asks as ArrayList<DepthData>

            var notifyChanged = false
            when (action) {
                1 -> {
                    sells.clear()
                    buys.clear()
                    sells.addAll(asks)
                    buys.addAll(bids)
                    notifyChanged = true
                }
                2 -> {
                    // An in-place edit to an existing key does not set notifyChanged, so only
                    // newly inserted keys trigger a re-sort.
                    for (index in bids.indices) {
                        val bid = bids[index]
                        if(bid.vol.toDouble() <= 0){
                            val sameBid = findSameKey(buys,bid)
                            if(sameBid != null){
                                buys.remove(sameBid)
                            }
                        }else{
                            val sameBid = findSameKey(buys,bid)
                            if(sameBid != null){
                                sameBid.vol = bid.vol
                                sameBid.price = bid.price
                            }else{
                                buys.add(0,bid)
                                notifyChanged = true
                            }
                        }
                    }
                    for (index in asks.indices) {
                        val ask = asks[index]
                        if(ask.vol.toDouble() == 0.0){
                            val sameAsk = findSameKey(sells,ask)
                            if(sameAsk != null){
                                sells.remove(sameAsk)
                            }
                        }else{
                            val sameAsk = findSameKey(sells,ask)
                            if(sameAsk != null){
                                sameAsk.vol = ask.vol
                                sameAsk.price = ask.price
                            }else{
                                sells.add(0,ask)
                                notifyChanged = true
                            }
                        }
                    }

                }
                // Only unseen keys are inserted; known keys keep their current values, and the
                // side is always re-sorted afterwards.
                4 -> {
                    for (index in bids.indices) {
                        val bid = bids[index]
                        val sameBid = findSameKey(buys,bid)
                        if(sameBid == null){
                            buys.add(0,bid)
                        }
                    }
                    for (index in asks.indices) {
                        val ask = asks[index]
                        val sameAsk = findSameKey(sells,ask)
                        if(sameAsk == null){
                            sells.add(0,ask)
                        }
                    }
                    notifyChanged = true
                }
                // Removing entries keeps the remaining order intact, so no re-sort is requested.
                5 -> {
                    for (index in bids.indices) {
                        val bid = bids[index]
                        val sameBid = findSameKey(buys,bid)
                        if(sameBid != null){
                            buys.remove(sameBid)
                        }
                    }
                    for (index in asks.indices) {
                        val ask = asks[index]
                        val sameAsk = findSameKey(sells,ask)
                        if(sameAsk != null){
                            sells.remove(sameAsk)
                        }
                    }
                }
            }
            // New entries were put at the head, so sorting restores the best price to index 0.
            if(notifyChanged){
                sortDepths()
            }
            //买一大于等于卖一，通知一次后返回
            if (buys.size > 0 && sells.size > 0) {
                if (buys[0].price.toDouble() >= sells[0].price.toDouble()) {
                    for (listener in listeners) {
                        listener.onCrossed()
                    }
                    return
                }
            }
            val moment = System.currentTimeMillis()
            // lastNotifyTime starts at 0, so the first call passes. For example, calls at t and
            // t+60 ms send only one onUpdate, and no later notification is scheduled for the
            // skipped one.
            if(moment - lastNotifyTime < minNotifyInterval) return else lastNotifyTime = moment
            for (listener in listeners) {
                listener.onUpdate()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            for (listener in listeners) {
                listener.onCrossed()
            }
        }

    }

    private fun sortDepths() {
        if(buys.size > 1){
            Collections.sort(buys,DepthDescComparator())
        }
        if(sells.size > 1){
            Collections.sort(sells,DepthAscComparator())
        }
    }

    class DepthDescComparator:Comparator<DepthData>{
        override fun compare(o1: DepthData, o2: DepthData): Int {
            // Arguments are swapped to sort in descending order; prices are compared as doubles.
            return compareValues(o2.price.toDouble(),o1.price.toDouble())
        }

    }
    class DepthAscComparator:Comparator<DepthData>{
        override fun compare(o1: DepthData, o2: DepthData): Int {
            return compareValues(o1.price.toDouble(),o2.price.toDouble())
        }

    }

    /**
     * A linear scan that returns the first entry with an equal key, or null if either argument is
     * null.
     */
    private fun findSameKey(list: List<DepthData>?, depthData: DepthData?): DepthData? {
        if(list == null || depthData == null )return null
        for (index in list.indices) {
            if(depthData.key  == list[index].key){
                return list[index]
            }
        }
        return null
    }

    fun addListener(listener: DepthListener) {
        listeners.add(listener)
    }

    /**
     * Empties both sides but keeps the listeners and sends no notification.
     */
    fun clear() {
        buys.clear()
        sells.clear()
    }

    fun removeListener(listener: DepthListener) {
        // remove drops only the first occurrence, so a listener added twice needs two removals.
        if(listeners.contains(listener)){
            listeners.remove(listener)
        }

    }

    companion object{
        @Volatile private var instance: DepthCache?=null
        /**
         * Double-checked locking on the class with a volatile field creates the single instance on
         * first use; it is never null once created.
         */
        fun getInstance(): DepthCache? {
            if(instance == null){
                synchronized(DepthCache::class.java){
                    if(instance == null){
                        this.instance = DepthCache()
                    }
                }
            }
            return instance
        }
    }
}
