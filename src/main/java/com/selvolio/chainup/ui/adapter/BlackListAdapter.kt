/*
 * Binds each Relationship into item_black_list, showing only its userId in tv_content.
 * BaseQuickAdapter inflates the layout and calls convert for every row.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.new_version.bean.BlackListData

/** The black-listed users, one row each. */
class BlackListAdapter(data: ArrayList<BlackListData.Relationship>) :
    BaseQuickAdapter<BlackListData.Relationship, BaseViewHolder>(R.layout.item_black_list, data) {

    override fun convert(helper: BaseViewHolder, item: BlackListData.Relationship) {
        helper.setText(R.id.tv_content, item.userId)
    }
}
