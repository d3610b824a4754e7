/*
 * Binds each JSON record of the contract asset list to one row, showing amount, time, type and
 * contract name. Every value is read with opt* calls, so a missing key yields "" or 0 rather than
 * an exception.
 */
package com.selvolio.chainup.new_contract.adapter;

import android.content.Context;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 *合约-资金记录
 */
public final class AssetRecordAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public AssetRecordAdapter(Context ctx, ArrayList<JSONObject> data) {
        super(R.layout.cl_item_asset_record,data);
        Intrinsics.checkParameterIsNotNull(ctx,"ctx");
        Intrinsics.checkParameterIsNotNull(data,"data");
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        Intrinsics.checkParameterIsNotNull(helper,"helper");
        Intrinsics.checkParameterIsNotNull(item,"item");
        // The amount is formatted to the record's own mMarginCoinPrecision. When that key is
        // absent, optInt returns 0 and the amount is formatted with precision 0.
        helper.setText(R.id.tv_amount_value, BigDecimalUtils.toFixedString(item.optString("amount"),item.optInt("mMarginCoinPrecision")) );
        helper.setText(R.id.tv_time_value, item.optString("ctime") );
        helper.setText(R.id.tv_type_value, item.optString("type") );
        helper.setText(R.id.tv_symbol_name, item.optString("contractName") );
    }
}
