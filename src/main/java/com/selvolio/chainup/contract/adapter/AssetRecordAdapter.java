/*
 * Binds each contract cash-book entry to one list row. The amount, fee and resulting balance each
 * pass through BigDecimalUtils.scale with the contract's value_index before formatting, and the
 * creation time is rendered with a fixed pattern. The numeric action code becomes a localized
 * label and a green or red text color. The contract is looked up in ContractManager for every row.
 */
package com.selvolio.chainup.contract.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractCashBook;
import com.selvolio.chainup.common.DateUtils;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.kline.cache.ContractManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class AssetRecordAdapter extends BaseQuickAdapter<ContractCashBook, BaseViewHolder> {
    public AssetRecordAdapter(ArrayList<ContractCashBook> list) {
        super(R.layout.sl_item_asset_record, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractCashBook item) {
        if (helper != null) {
            // The lookup runs on every bind. When the instrument is not in ContractManager, the
            // scale falls back to 6 instead of failing.
            Contract contract = ContractManager.getContract(item.getInstrument_id());
            int valueIndex = contract != null ? contract.getValue_index() : 6;
            // One formatter serves all three numeric columns. Each value is scaled with valueIndex
            // first, so under a contract whose value_index is 4 the fee is scaled with 4 before
            // formatting.
            DecimalFormat decimal = NumberUtil.getDecimal(-1);
            helper.setText(R.id.tv_amount_value, decimal.format(BigDecimalUtils.scale(item.getDeal_count(), valueIndex)));
            helper.setText(R.id.tv_fee_value, decimal.format(BigDecimalUtils.scale(item.getFee(), valueIndex)));
            helper.setText(R.id.tv_balance_value, decimal.format(BigDecimalUtils.scale(item.getLast_assets(), valueIndex)));
            helper.setText(R.id.tv_time_value, DateUtils.formatIsoDate(item.getCreated_at(), "yyyy-MM-dd HH:mm:ss"));
            int action = item.getAction();
            // An action that no case labels keeps "--", and red stays unless a case switches it to
            // green.
            String label = "--";
            int colorRes = R.color.main_red;
            TextView textView = helper.getView(R.id.tv_type_value);
            // Green marks cases 1, 2, 5, 7, 10, 20, 21 and every code reaching default, while red
            // stays for 3, 4, 6, 8, 9 and 11. The pairs 5/7 and 6/8 each share a label.
            switch (action) {
                case 1:
                    label = this.mContext.getString(R.string.sl_str_buy_open);
                    colorRes = R.color.main_green;
                    break;
                case 2:
                    label = this.mContext.getString(R.string.sl_str_buy_close);
                    colorRes = R.color.main_green;
                    break;
                case 3:
                    label = this.mContext.getString(R.string.sl_str_sell_close);
                    break;
                case 4:
                    label = this.mContext.getString(R.string.sl_str_sell_open);
                    break;
                case 5:
                case 7:
                    label = this.mContext.getString(R.string.sl_str_transfer_bb2contract);
                    colorRes = R.color.main_green;
                    break;
                case 6:
                case 8:
                    label = this.mContext.getString(R.string.sl_str_transfer_contract2bb);
                    break;
                case 9:
                    label = this.mContext.getString(R.string.sl_str_transferim_position2contract);
                    break;
                case 10:
                    label = this.mContext.getString(R.string.sl_str_transferim_contract2position);
                    colorRes = R.color.main_green;
                    break;
                case 11:
                    label = this.mContext.getString(R.string.sl_str_funds_rate);
                    break;
                // Codes 12 to 19 and any unlisted code get no label, so they show "--" in green.
                // Cases 20 and 21 sit after default but still match, because Java selects case
                // labels by value, not by their order.
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                default:
                    colorRes = R.color.main_green;
                    break;
                case 20:
                    label = this.mContext.getString(R.string.sl_str_transferim_fee_tenths);
                    colorRes = R.color.main_green;
                    break;
                case 21:
                    label = this.mContext.getString(R.string.sl_str_transferim_airdrop);
                    colorRes = R.color.main_green;
                    break;
            }
            textView.setText(label);
            // Resources.getColor(int) expects a color resource id, so colorRes must stay an
            // R.color value.
            textView.setTextColor(this.mContext.getResources().getColor(colorRes));
        }
    }

}
