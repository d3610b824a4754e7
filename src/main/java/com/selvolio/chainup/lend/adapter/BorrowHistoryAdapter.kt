/*
 * Binds each finished-loan record to the item_borrow_history layout, one row per RecordBean.
 */
package com.selvolio.chainup.lend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.lend.bean.MyBorrowHistoryBean

/** My finished loans: order number and amount borrowed. */
class BorrowHistoryAdapter(data: ArrayList<MyBorrowHistoryBean.RecordBean>) :
    BaseQuickAdapter<MyBorrowHistoryBean.RecordBean, BaseViewHolder>(R.layout.item_borrow_history, data) {

    override fun convert(helper: BaseViewHolder, item: MyBorrowHistoryBean.RecordBean) {
        // Only the order number and the amount with its coin are shown; the record's status and
        // ctime are not put in the row.
        helper.setText(R.id.tv_order_number, mContext.getString(R.string.my_borrow_item_order) + item.orderNum)
            .setText(R.id.tv_loan_amount, item.loanAmount + " " + item.loanCoin)
    }
}
