/*
 * Binds each contract in a search result list to one row of the sl_item_contract_search layout,
 * writing only its display name into tv_name.
 */
package com.selvolio.chainup.contract.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;

import java.util.ArrayList;

public final class ContractSearchAdapter extends BaseQuickAdapter<Contract, BaseViewHolder> {
    public ContractSearchAdapter(ArrayList<Contract> arrayList) {
        super(R.layout.sl_item_contract_search, arrayList);
    }

    @Override
    protected void convert(BaseViewHolder helper, Contract contract) {
        if (helper != null) {
            // A null contract passes null to setText, which clears tv_name instead of skipping the
            // row.
            helper.setText(R.id.tv_name, contract != null ? contract.getDisplayName(mContext) : null);
        }
    }
}
