/*
 * Binds each current-loan row from MyBorrowBean to the item_my_borrow layout through
 * BaseQuickAdapter's convert.
 */
package com.selvolio.chainup.lend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.lend.bean.MyBorrowBean

/** My current loans: order number (with its copy button), amount borrowed and amount owed. */
class BorrowAdapter(data: ArrayList<MyBorrowBean.LoanListBean>) :
    BaseQuickAdapter<MyBorrowBean.LoanListBean, BaseViewHolder>(R.layout.item_my_borrow, data) {

    override fun convert(helper: BaseViewHolder, item: MyBorrowBean.LoanListBean) {
        // The label resource is followed directly by the order number, and amounts appear as sent
        // with the coin after a space, e.g. "100 USDT". Taps on iv_copy go to the item-child click
        // listener set on this adapter.
        helper.setText(R.id.tv_order_number, mContext.getString(R.string.my_borrow_item_order) + item.orderNum)
            .setText(R.id.tv_loan_amount, item.loanAmount + " " + item.loanCoin)
            .setText(R.id.tv_repay_title, String.format(mContext.getString(R.string.my_borrow_item_repay), item.loanCoin))
            .setText(R.id.tv_repay_value, item.currRepay)
            .addOnClickListener(R.id.iv_copy)
    }
}
