/*
 * Lists contract search results, one row per JSON item, showing only the contract name that
 * ConfigHelper resolves from the item's id.
 */
package com.selvolio.chainup.new_contract.adapter;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * 标的搜索列表
 */
public final class ContractSearchAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public ContractSearchAdapter(ArrayList<JSONObject> data) {
        super(R.layout.cl_item_contract_search,data);
        Intrinsics.checkParameterIsNotNull(data,"data");
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        Intrinsics.checkParameterIsNotNull(helper,"helper");
        Intrinsics.checkParameterIsNotNull(item,"item");
        // A missing "id" makes optInt return 0, and that 0 is the id used for the name lookup.
        helper.setText(R.id.tv_name, ConfigHelper.getContractName(mContext, item.optInt("id")));
    }
}
