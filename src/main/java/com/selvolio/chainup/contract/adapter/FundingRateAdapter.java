/*
 * Binds contract funding-rate records to list rows, showing each rate as a percentage, its
 * timestamp as a date-time, and the contract's settlement interval in hours. The adapter holds a
 * time shift, set through setTimeOffset and read again each time a row is bound.
 */
package com.selvolio.chainup.contract.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.DateUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractFundingRate;
import com.selvolio.chainup.kline.cache.ContractManager;

import java.util.ArrayList;

public final class FundingRateAdapter extends BaseQuickAdapter<ContractFundingRate, BaseViewHolder> {
    // Added to each item's timestamp (in seconds) before it is formatted
    private Integer timeOffset = 0;

    public FundingRateAdapter(ArrayList<ContractFundingRate> data) {
        super(R.layout.sl_item_funding_rate, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ContractFundingRate item) {
        if (holder != null) {
            // Scales the rate by 100, so a rate of 0.0001 becomes 0.01 before the percent sign is
            // appended.
            double ratePercent = BigDecimalUtils.multiplyToDouble(item.getRate(), "100");
            TextView rateView = holder.getView(R.id.tv_funding_rate);
            rateView.setText(NumberUtil.getDecimal(4).format(ratePercent) + "%");
            Integer offset = this.timeOffset;
            TextView timeView = holder.getView(R.id.tv_time);
            long timestamp = item.getTimestamp();
            // A null offset, which setTimeOffset accepts, leaves the timestamp unshifted.
            if (offset != null) {
                timestamp += offset;
            }
            // Seconds become milliseconds here, so 1000 seconds is passed as 1,000,000.
            timeView.setText(DateUtils.formatTimestamp(timestamp * 1000, "yyyy-MM-dd  HH:mm:ss"));
            // The interval between settlements of the row's contract (settlement_interval, seconds), in hours.
            Contract contract = ContractManager.getContract(item.getContract_id());
            // For example, 28800 seconds gives 8; an unknown contract id leaves the field blank.
            holder.setText(R.id.tv_funding_interval, contract == null ? "" : mContext.getString(R.string.sl_ui2_funding_interval_hours, contract.getSettlement_interval() / 3600));
        }
    }

    /**
     * Rows already on screen keep their old time until they are bound again.
     */
    public final void setTimeOffset(Integer offset) {
        this.timeOffset = offset;
    }
}
