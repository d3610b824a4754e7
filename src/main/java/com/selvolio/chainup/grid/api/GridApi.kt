/*
 * Wraps the grid endpoints of exchangeApi: each public method turns its arguments into string
 * pairs, has buildSignedBody sign them, and passes the resulting call with the caller's
 * ApiCallback to subscribe. The returned Disposable is what screens hand to addDisposable. Nothing
 * is kept between calls. Creating a grid takes two calls in order: createGrid answers a draft id,
 * then createGridOrder confirms that id with the amounts.
 */
package com.selvolio.chainup.grid.api

import com.selvolio.chainup.api.HttpClient
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.request.base.BaseApiRequest
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import java.util.TreeMap

/** The grid-trading calls: each signs its parameters, posts them to ExchangeApi's path and answers the callback. */
object GridApi : BaseApiRequest() {

    /**
     * Every value is turned into text with toString, e.g. isTerm true becomes "true" and pageNum 1
     * becomes "1". The TreeMap sorts keys alphabetically, so the signer sees one fixed key order
     * whatever order the pairs came in; a key given twice keeps its last value.
     */
    private fun body(vararg pairs: Pair<String, Any?>) = buildSignedBody(TreeMap(pairs.associate { it.first to it.second.toString() }))

    /**
     * A getter, not a stored value: each call asks HttpClient.instance for exchangeApi() again.
     */
    private val api get() = HttpClient.instance.exchangeApi()

    /** Whether the user accepted the agreement of the type (1: grid trading); data is a boolean. */
    fun checkTradeAgreement(type: Int, callback: ApiCallback): Disposable? =
        subscribe(api.isAgreement(body("type" to type)), callback)

    /** Accepts the agreement of the type, which switches grid trading on. */
    fun setGridSwitch(type: Int, callback: ApiCallback): Disposable? =
        subscribe(api.agreeAgreement(body("type" to type)), callback)

    /** The symbol's grid settings and AI-suggested grid. */
    fun getGridInfo(symbol: String, callback: ApiCallback): Disposable? =
        subscribe(api.getGridAiInfo(body("symbol" to symbol)), callback)

    /** What a grid would do over the last days, without creating it; step is a fraction, priceType "2" AI or "1" manual. */
    fun gridPreview(baseCoin: String, quoteCoin: String, symbol: String, lowerPrice: String, upperPrice: String, step: String,
                    baseAmount: String, quoteAmount: String, priceType: String, callback: ApiCallback): Disposable? =
        subscribe(api.testGridBack(body("baseCoin" to baseCoin, "quoteCoin" to quoteCoin, "symbol" to symbol, "lowerPrice" to lowerPrice,
            "upperPrice" to upperPrice, "step" to step, "baseAmount" to baseAmount, "quoteAmount" to quoteAmount, "priceType" to priceType)), callback)

    /** Checks a grid and keeps it as a draft; data.id is what createGridOrder confirms. */
    fun createGrid(baseCoin: String, quoteCoin: String, symbol: String, lowerPrice: String, upperPrice: String, step: String,
                   quoteAmount: String, baseAmount: String, priceType: String, isTerm: Boolean, callback: ApiCallback): Disposable? =
        subscribe(api.createGrid(body("baseCoin" to baseCoin, "quoteCoin" to quoteCoin, "symbol" to symbol, "lowerPrice" to lowerPrice,
            "upperPrice" to upperPrice, "step" to step, "quoteAmount" to quoteAmount, "baseAmount" to baseAmount,
            "priceType" to priceType, "isTerm" to isTerm)), callback)

    /** Starts a drafted grid; order is a JSON object (id and the amounts it reserves). */
    fun createGridOrder(order: String, callback: ApiCallback): Disposable? {
        // order must be a JSON object string; anything else throws JSONException before any
        // request is made.
        val json = JSONObject(order)
        // Every top-level key becomes a parameter, so the id, quoteAmount and baseAmount that
        // AiParamsCallback puts in form the signed body; a nested value is passed on by opt and
        // rendered as JSON text by body's toString.
        return subscribe(api.confirmGrid(body(*json.keys().asSequence().map { it to json.opt(it) }.toList().toTypedArray())), callback)
    }

    /** The user's available base (baseCoinBalance) and quote (countCoinBalance) coins of the symbol. */
    fun getGridBalance(symbol: String, callback: ApiCallback): Disposable? =
        subscribe(api.getGridBalance(body("symbol" to symbol)), callback)

    /** A page of the user's grids; status 0 lists the running ones; an empty symbol lists every symbol's. */
    fun getGridOrderList(pageNum: Int, pageSize: Int, status: Int, symbol: String, callback: ApiCallback): Disposable? =
        subscribe(api.getGridOrderList(body("pageNum" to pageNum, "pageSize" to pageSize, "status" to status, "symbol" to symbol)), callback)

    /** Stops a grid; data.errorNum counts its orders that could not be cancelled. */
    fun cancelGridOrder(id: String, symbol: String, callback: ApiCallback): Disposable? =
        subscribe(api.cancelGrid(body("id" to id, "symbol" to symbol)), callback)

    /** One grid with its results. */
    fun getGridOrderDetail(id: String, callback: ApiCallback): Disposable? =
        subscribe(api.getGridOrderDetail(body("id" to id)), callback)

    /** A running grid's levels: pairs of buy and sell prices. */
    fun getGridProcessingEntrust(id: String, callback: ApiCallback): Disposable? =
        subscribe(api.getGridProcessingEntrust(body("id" to id)), callback)

    /** A grid's finished rounds, each with its buy and sell fills. */
    fun getGridCompletedList(id: String, callback: ApiCallback): Disposable? =
        subscribe(api.getGridCompletedList(body("id" to id)), callback)
}
