/*
 * Answer of the borrow-history call; its records are the rows BorrowHistoryAdapter shows.
 */
package com.selvolio.chainup.lend.bean

/** One page of my finished loans. */
class MyBorrowHistoryBean {
    var records: ArrayList<RecordBean> = arrayListOf()

    class RecordBean {
        var orderNum: String = ""
        var loanCoin: String = ""
        var loanAmount: String = ""
        var status: Int = 0
        var ctime: String = ""
    }
}
