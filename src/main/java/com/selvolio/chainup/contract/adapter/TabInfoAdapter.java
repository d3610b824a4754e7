/*
 * Lists tab names, coloring the entry whose own index equals the selected index in main_blue and
 * every other entry in text_color.
 */
package com.selvolio.chainup.contract.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.TabInfo;

import java.util.ArrayList;

public class TabInfoAdapter extends BaseQuickAdapter<TabInfo, BaseViewHolder> {
    /**
     * This is compared with TabInfo.getIndex(), not with the row position, and it is assigned only
     * in the constructor.
     */
    private int selectedIndex;

    public TabInfoAdapter(ArrayList<TabInfo> arr, int selectedIndex) {
        super(R.layout.item_string_dialog_adapter, arr);
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, TabInfo item) {
        if (helper != null) {
            helper.setText(R.id.tv_content, item != null ? item.getName() : null);
        }
        // A null item shows null text and takes the default color branch, since it can never match
        // selectedIndex.
        if (item != null && selectedIndex == item.getIndex()) {
            if (helper == null) {
                return;
            }
            helper.setTextColor(R.id.tv_content, ContextCompat.getColor(this.mContext, R.color.main_blue));
            return;
        } else {
            if (helper == null) {
                return;
            }
            helper.setTextColor(R.id.tv_content, ContextCompat.getColor(this.mContext, R.color.text_color));
            return;
        }
    }


}
