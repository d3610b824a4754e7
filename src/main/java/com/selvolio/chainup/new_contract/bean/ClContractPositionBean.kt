/*
 * Serializable so the position list can pass a whole position to the margin and
 * take-profit/stop-loss screens as an intent extra. Prices, volumes and amounts stay strings and
 * are compared or formatted through BigDecimalUtils.
 */
package com.selvolio.chainup.new_contract.bean

import java.io.Serializable

/**
 * A CL contract position as the server sends it. orderSide BUY (long) or SELL (short);
 * positionType 1 cross, 2 isolated; volumes in contracts. openRealizedAmount and returnRate are
 * the unrealized profit and its rate at closePrice, worked out by the position list.
 */
class ClContractPositionBean : Serializable {
    var id: Int = 0
    var contractId: Int = 0
    var orderSide: String = ""
    var leverageLevel: Int = 0
    var positionType: Int = 0
    var openAvgPrice: String = ""
    var reducePrice: String = ""
    var positionVolume: String = ""
    var canCloseVolume: String = ""
    /**
     * Shown on the margin screen as the current margin.
     */
    var holdAmount: String = ""
    /**
     * The trigger prices are nullable, and null means no take-profit or stop-loss is set.
     */
    var profitTriggerPrice: String? = null
    var profitPrice: String? = null
    var lossTriggerPrice: String? = null
    var lossPrice: String? = null
    var currentRiskRate: String = ""
    var indexPrice: String = ""
    var closePrice: String = ""
    /**
     * Defaults to "0" so a position read before the list fills it in still shows zero.
     */
    var openRealizedAmount: String = "0"
    var returnRate: String = "0"
}
