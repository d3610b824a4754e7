/*
 * Wraps each contract endpoint of the trade API. A method turns its arguments into a sorted map of
 * strings and has BaseApiRequest build the signed request body. It then passes the Retrofit call
 * and the callback to subscribe. The Disposable returned lets the caller cancel the call. Argument
 * names are not always the wire keys: leverageLevel goes out as leverage and mode as expireTime.
 */
package com.selvolio.chainup.net.api

import com.selvolio.chainup.api.HttpClient
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.request.base.BaseApiRequest
import io.reactivex.disposables.Disposable
import java.util.TreeMap

/**
 * The HTTP API of the CL ("second generation") contracts: the TradeApi paths through the app's
 * Retrofit client, with signed parameters. The answer (the whole {code, msg, data} envelope) goes to
 * the callback on the main thread.
 */
class ContractApi : BaseApiRequest() {
    /**
     * A getter, so the trade API is fetched from HttpClient on every call rather than kept.
     */
    private val api get() = HttpClient.instance.tradeApi()

    /**
     * Values become strings and null becomes "": ("contractId" to 5, "orderCode" to null) gives
     * {contractId="5", orderCode=""}. Booleans become "true" or "false", and TreeMap orders the
     * keys.
     */
    private fun body(vararg pairs: Pair<String, Any?>) = buildSignedBody(TreeMap(pairs.associate { it.first to (it.second?.toString() ?: "") }))

    /** The contracts' configuration (data.contractList). */
    fun getPublicInfo(callback: ApiCallback): Disposable = subscribe(api.getPublicInfo(body()), callback)

    /** The user's open positions (data.positionList) and margin accounts (data.accountList). */
    fun getContractPositions(callback: ApiCallback): Disposable = subscribe(api.getAssetsList(body()), callback)

    /**
     * Sends every field, including the trigger price and the co-position pair, even when they are
     * empty.
     */
    fun createOrder(contractId: Int, positionType: String, open: String, side: String, type: Int, leverageLevel: Int, price: String,
                    volume: String, isConditionOrder: Boolean, triggerPrice: String, mode: Int, showVolume: String,
                    withCoPosition: Boolean, coPositionId: String, callback: ApiCallback): Disposable =
        subscribe(api.createOrder(body("contractId" to contractId, "positionType" to positionType, "open" to open, "side" to side,
            "type" to type, "leverage" to leverageLevel, "price" to price, "volume" to volume, "isConditionOrder" to isConditionOrder,
            "triggerPrice" to triggerPrice, "expireTime" to mode, "showVolume" to showVolume, "withCoPosition" to withCoPosition,
            "coPositionId" to coPositionId)), callback)

    /** An order placed from the position list (closing); orderCode is the client's code for it. */
    fun onContractTrade(contractId: Int, positionType: String, open: String, side: String, type: Int, leverageLevel: Int, price: String,
                        volume: String, isConditionOrder: Boolean, triggerPrice: String, orderCode: String?, callback: ApiCallback): Disposable =
        subscribe(api.createOrder(body("contractId" to contractId, "positionType" to positionType, "open" to open, "side" to side,
            "type" to type, "leverage" to leverageLevel, "price" to price, "volume" to volume, "isConditionOrder" to isConditionOrder,
            "triggerPrice" to triggerPrice, "orderCode" to orderCode)), callback)

    /** Closes every open position at market. */
    fun onAllColsePosition(callback: ApiCallback): Disposable = subscribe(api.oneClickLiquidation(body()), callback)

    /** Reverses a position: closes it and opens the same volume on the other side. */
    fun changePositionSide(positionId: Int, callback: ApiCallback): Disposable =
        subscribe(api.convertOrder(body("positionId" to positionId)), callback)

    /** type 1 adds amount to an isolated position's margin, 2 takes it out. */
    fun modifyMargin(positionId: Int, amount: String, type: Int, callback: ApiCallback): Disposable =
        subscribe(api.changePositionMargin(body("positionId" to positionId, "amount" to amount, "type" to type)), callback)

    /** A position's take-profit and stop-loss trigger prices, closing at market ("" for none). */
    fun setStopProfitLoss(positionId: Int, profitTriggerPrice: String, lossTriggerPrice: String, callback: ApiCallback): Disposable =
        subscribe(api.setTakeProfitStopLoss(body("positionId" to positionId, "takerProfitTrigger" to profitTriggerPrice,
            "stopLossTrigger" to lossTriggerPrice)), callback)

    /**
     * offset and page are sent as given for paging. contractId is a string here, unlike the Int of
     * the order calls.
     */
    fun getCurrentOrderList(contractId: String, offset: Int, page: Int, callback: ApiCallback): Disposable =
        subscribe(api.getCurrentOrderList(body("contractId" to contractId, "offset" to offset, "page" to page)), callback)

    /**
     * Same paging as the current orders, against the trigger-order path.
     */
    fun getTriggerOrderList(contractId: String, offset: Int, page: Int, callback: ApiCallback): Disposable =
        subscribe(api.getTriggerOrders(body("contractId" to contractId, "offset" to offset, "page" to page)), callback)

    /**
     * One call serves both order lists, with isConditionOrder sent alongside orderId.
     */
    fun cancelOrder(contractId: String, orderId: String, isConditionOrder: Boolean, callback: ApiCallback): Disposable =
        subscribe(api.cancelOrder(body("contractId" to contractId, "orderId" to orderId, "isConditionOrder" to isConditionOrder)), callback)

    /** The lever steps (data.leverList.leverList) and the position ceiling per lever (data.leverCeiling). */
    fun getLeverInfo(contractId: String, callback: ApiCallback): Disposable =
        subscribe(api.getLadderInfo(body("contractId" to contractId)), callback)
}
