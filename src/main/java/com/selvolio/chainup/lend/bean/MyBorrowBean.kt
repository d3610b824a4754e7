/*
 * Holds the my-borrow answer; its loanList rows are what BorrowAdapter shows.
 */
package com.selvolio.chainup.lend.bean

/** My current loans: one page of them, and the totals owed and pledged per coin. */
class MyBorrowBean {
    var loanList: ArrayList<LoanListBean> = arrayListOf()
    var loanCoin: String = ""
    var loanCoinList: ArrayList<LoanCoinBean> = arrayListOf()
    /**
     * Unlike the other lists, this one has no empty default and may stay null, so readers must
     * check it before iterating.
     */
    var mortgaged: ArrayList<MortgagedBean>? = null

    class LoanListBean {
        var orderNum: String = ""
        var loanCoin: String = ""
        var loanAmount: String = ""
        var currRepay: String = ""
        var currRisk: String = ""
    }

    class LoanCoinBean {
        var loanAmount: String = ""
        var loanCoin: String = ""
    }

    class MortgagedBean {
        var mortAmount: String = ""
        var mortCoin: String = ""
    }
}
