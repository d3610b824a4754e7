/*
 * Binds ContractTicker items to rows, turning the fractional change_rate into a signed percentage
 * and picking its colour from the sign.
 */
package com.selvolio.chainup.contract.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.util.ColorUtil;

import java.util.ArrayList;

/** One swap ticker per row: name, last price and the 24h change in percent (green for a rise or none). */
public final class ContractTickerAdapter extends BaseQuickAdapter<ContractTicker, BaseViewHolder> {
    public ContractTickerAdapter(ArrayList<ContractTicker> tickers) {
        super(R.layout.sl_item_contract_ticker, tickers);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractTicker ticker) {
        // change_rate is a fraction: "0.0123" becomes 1.23 and prints "+1.23%", and "-0.0045"
        // becomes -0.45 and prints "-0.45%"; exactly 0 prints "+0.00%" in the rise colour.
        double rate = BigDecimalUtils.scale(BigDecimalUtils.multiply(ticker.getChange_rate(), "100").toPlainString(), 2);
        helper.setText(R.id.tv_name, ticker.getDisplayName(mContext));
        helper.setText(R.id.tv_last_price, ticker.getLast_px());
        // The '+' is added by hand because %.2f prints only a minus sign.
        helper.setText(R.id.tv_rose, (rate >= 0 ? "+" : "") + String.format("%.2f%%", rate));
        helper.setTextColor(R.id.tv_rose, ColorUtil.ColorHelper.getRiseFallColor(rate >= 0));
    }
}
