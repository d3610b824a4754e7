package com.selvolio.chainup.new_contract.bean

import java.io.Serializable

/**
 * A second-generation contract position, as the share card reads it. PROVISIONAL (the share card's
 * fields only): the new-contract area's bean replaces this file.
 */
class ClContractPositionBean : Serializable {
    var contractId: Int? = null
    var closePrice: String? = null
    /** "BUY" (long) or "SELL" (short). */
    var orderSide: String? = null
    var returnRate: String? = null
    var openRealizedAmount: String? = null
    var openAvgPrice: String? = null
}
