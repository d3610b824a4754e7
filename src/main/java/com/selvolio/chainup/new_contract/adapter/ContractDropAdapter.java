/*
 * Fills the contract drop-down on the trading screen from ticker JSON. Each row shows the contract
 * name looked up by id and a signed, coloured change percentage. Tapping a row stores that id
 * through ConfigHelper and then posts event 401 carrying the ticker.
 */
package com.selvolio.chainup.new_contract.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.event.bus.EventBusUtil;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.util.ColorUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * 交易界面-标的下拉列表
 */
public final class ContractDropAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ContractDropAdapter(ArrayList<JSONObject> data) {
        super(R.layout.sl_item_contract_drop,data);
        Intrinsics.checkParameterIsNotNull(data,"data");
    }

    @Override protected void convert(final BaseViewHolder helper, final JSONObject ticker) {
        Intrinsics.checkParameterIsNotNull(helper, "helper");
        Intrinsics.checkParameterIsNotNull(ticker,"ticker");
        DecimalFormat decimal = NumberUtil.getDecimal(2);
        helper.setText(R.id.tv_contract_name, ConfigHelper.getContractName(mContext, ticker.optInt("id")));
        // With no usable "rose" value, the change text and its colour are not set for this row.
        if (!ticker.isNull("rose")) {
            // "rose" is divided by 100 at scale 2. For example, "250" becomes 2.50 and "-150"
            // becomes -1.50.
            double riseFallRate = BigDecimalUtils.divideScale(ticker.optString("rose"), "100", 2).doubleValue();
            final TextView tv = helper.getView(R.id.tv_contract_chg);
            if (tv != null){
                // Only non-negative values get an explicit "+", because the formatter already
                // writes the minus sign. Zero therefore shows as "+" and uses the rise colour.
                tv.setText(riseFallRate >= 0 ? "+" + decimal.format(riseFallRate) + "%" : decimal.format(riseFallRate) + "%");
                boolean riseFall;
                if (riseFallRate >=0){
                    riseFall = true;
                } else {
                    riseFall = false;
                }
                tv.setTextColor(ColorUtil.ColorHelper.getChangeColor(riseFall));

            }
        }

        RelativeLayout contentView = helper.getView(R.id.rl_content);
        if (contentView != null){
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is saved before the post, so a listener that reads the stored
                    // contract id sees the new one.
                    ConfigHelper.saveContractId(mContext,ticker.optInt("id"));
                    // notify listeners of the newly selected contract
                    EventMessage msg = new EventMessage(401);
                    msg.setData(ticker);
                    EventBusUtil.post(msg);
                }
            });
        }
    }
}
