/*
 * Binds insurance fund records to rows of the sl_item_insturance_funding_layout layout, showing
 * the remaining amount in the contract's margin coin and the record time. Each row looks up its
 * contract by instrument id in ContractManager, so that cache must already hold the contract for
 * the row to be filled.
 */
package com.selvolio.chainup.contract.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.DateUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.InsuranceFund;

import java.util.ArrayList;

public final class InsuranceFundAdapter extends BaseQuickAdapter<InsuranceFund, BaseViewHolder> {
    public InsuranceFundAdapter(ArrayList<InsuranceFund> arrayList) {
        super(R.layout.sl_item_insturance_funding_layout, arrayList);
    }

    @Override
    protected void convert(BaseViewHolder helper, InsuranceFund insuranceFund) {
        if (helper != null) {
            Contract contract = ContractManager.getContract(insuranceFund.getInstrument_id());
            // An unknown contract leaves the row's views untouched, so a reused row keeps the text
            // it held before.
            if (contract != null) {
                // vol is rounded to the contract's value_index decimal places before formatting.
                double remainValue = BigDecimalUtils.scale(insuranceFund.getVol(), contract.getValue_index());
                TextView remainView = helper.getView(R.id.tv_remain_value);
                remainView.setText(NumberUtil.getDecimal(-1).format(remainValue) + " " + contract.getMargin_coin());
                TextView timeView = helper.getView(R.id.tv_time_value);
                timeView.setText(DateUtils.formatTimestamp(insuranceFund.getTimestamp(), "yyyy-MM-dd HH:mm:ss"));
            }
        }
    }
}
