/*
 * Holds a loan-order detail answer: the order's figures, plus the trades that LendOrderAdapter
 * lists.
 */
package com.selvolio.chainup.lend.bean

/** One loan order and a page of its trades (repayments, added collateral). */
class LendOrderBean {
    var order: OrderBean = OrderBean()
    /**
     * Starts as an empty list before any answer fills it.
     */
    var trades: ArrayList<TradeBean> = arrayListOf()

    /** status 0 ongoing, 1 closed by liquidation, 2 repaid; riskLevel 1 to 3 rising. */
    class OrderBean {
        var status: Int = 0
        var riskLevel: Int = 0
        var loanCoin: String = ""
        // Amounts, prices and risks are strings, keeping the server's decimal text as sent.
        var currRepay: String = ""
        var mortAmount: String = ""
        var mortCoin: String = ""
        var price: String = ""
        var orderNum: String = ""
        var loanAmount: String = ""
        var cumulativeInterest: String = ""
        var cumulativeRepay: String = ""
        var currRisk: String = ""
        var loanRisk: String = ""
    }

    class TradeBean {
        var type: String = ""
        var amount: String = ""
        var coin: String = ""
        var ctime: String = ""
    }
}
