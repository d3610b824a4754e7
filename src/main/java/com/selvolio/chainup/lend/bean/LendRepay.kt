/*
 * Answer of both the repay-info and collateral-info calls. Amounts are strings, while currRisk
 * here is an Int, unlike the string currRisk of a loan row.
 */
package com.selvolio.chainup.lend.bean

/** What is owed on a loan and its collateral, with the balance to pay from and a suggested amount. */
class LendRepay {
    var loanCoin: String = ""
    var mortCoin: String = ""
    var currRisk: Int = 0
    var balance: String = ""
    var suggestAmount: String = ""
    var currRepay: String = ""
    var mortAmount: String = ""
    var loanPrice: String = ""
    var loanAmount: String = ""
    var cumulativeInterest: String = ""
    var cumulativeRepay: String = ""
}
