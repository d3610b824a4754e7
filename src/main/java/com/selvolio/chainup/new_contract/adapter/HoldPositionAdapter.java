/*
 * Renders each open contract position as one list row. Per-contract precisions, units and the
 * symbol come from ConfigHelper, keyed by the position's contract id. Taps on the row's buttons go
 * to the adapter's item-child click listener and are handled by the host. Side and leverage, PnL
 * colour, margin mode, prices, volumes, stop settings and risk level are all derived from
 * ClContractPositionBean. Any checked exception raised while binding is rethrown unchecked.
 */
package com.selvolio.chainup.new_contract.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.common.LanguageUtil;
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.wedegit.ClPositionRiskView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * 新版持仓列表
 */
public final class HoldPositionAdapter extends BaseQuickAdapter<ClContractPositionBean, BaseViewHolder> {

    public HoldPositionAdapter(ArrayList<ClContractPositionBean> data) {
        super(R.layout.cl_item_hold_contract_new,data);
        Intrinsics.checkParameterIsNotNull(data,"data");
    }

    /**
     * A null or blank trigger price gives "--". Otherwise the result is "trigger/price", where a
     * price of "-1" shows the cl_tradeform_mprice string. For example, ("105", "100") gives
     * "105/100", and ("105", "-1") gives "105/" followed by that string.
     */
    private String formatTriggerPrice(String triggerPrice, String price) {
        return (triggerPrice == null || triggerPrice.trim().isEmpty()) ? "--" : triggerPrice + "/" + (TextUtils.equals(price, "-1") ? mContext.getString(R.string.cl_tradeform_mprice) : price);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClContractPositionBean item) {
        // The try exists only so that JSONException from getInt and getString can leave convert,
        // which cannot declare checked exceptions. Every throwable is rethrown unchanged.
        try {
            Intrinsics.checkParameterIsNotNull(helper,"helper");
            Intrinsics.checkParameterIsNotNull(item,"item");
            // Registering child ids routes their taps to the adapter's item-child click listener.
            // tv_margins_value is registered further down, and only for positionType 2.
            helper.addOnClickListener(R.id.tv_adjust_margins);
            helper.addOnClickListener(R.id.tv_close_position);
            helper.addOnClickListener(R.id.iv_share);
            helper.addOnClickListener(R.id.tv_stop_profit_loss);
            helper.addOnClickListener(R.id.tv_forced_close_price);
            helper.addOnClickListener(R.id.tv_quick_close_position);
            helper.addOnClickListener(R.id.tv_floating_gains_balance_key);
            helper.addOnClickListener(R.id.tv_repair);
            helper.addOnClickListener(R.id.tv_change_long_and_short);
            helper.addOnClickListener(R.id.cprv_view);
            JSONObject contractInfo = ConfigHelper.getContractInfo(mContext, item.getContractId());
            int pricePrecision = ConfigHelper.getPricePrecision(mContext, item.getContractId());
            int coinPrecision = ConfigHelper.getCoinPrecision(mContext, item.getContractId());
            String contractVal = ConfigHelper.getSymbol(mContext, item.getContractId());
            int volumePrecision = ConfigHelper.getVolumePrecision(mContext, item.getContractId());
            String contractUnit = ConfigHelper.getUnit(mContext, item.getContractId());
            // Sets the side label with leverage, for example the BUY string followed by "10X". An
            // order side other than BUY or SELL sets no label or colours here.
            switch (item.getOrderSide()) {
                case "BUY":
                    helper.setText(R.id.tv_type, mContext.getResources().getString(R.string.cl_calculator_text17)+item.getLeverageLevel()+"X");
                    helper.setTextColor(R.id.tv_type, mContext.getResources().getColor(R.color.main_green));
                    helper.setTextColor(R.id.tv_profit_loss_value, mContext.getResources().getColor(R.color.main_green));
                    helper.setTextColor(R.id.tv_floating_gains_value, mContext.getResources().getColor(R.color.main_green));
                    break;
                case "SELL":
                    helper.setText(R.id.tv_type, mContext.getResources().getString(R.string.cl_calculator_text18)+item.getLeverageLevel()+"X");
                    helper.setTextColor(R.id.tv_type, mContext.getResources().getColor(R.color.main_red));
                    helper.setTextColor(R.id.tv_profit_loss_value,  mContext.getResources().getColor(R.color.main_red));
                    helper.setTextColor(R.id.tv_floating_gains_value,  mContext.getResources().getColor(R.color.main_red));
                    break;
            }
            // This overrides the side colours set just above, so the PnL and return-rate colours
            // depend only on whether the realized amount is strictly above zero. The check runs on
            // the value already formatted to coinPrecision. An amount that formats to zero
            // therefore fails the check and shows red.
            if (BigDecimalUtils.compareTo(BigDecimalUtils.toFixedString(item.getOpenRealizedAmount(), coinPrecision),"0")==1){
                helper.setTextColor(R.id.tv_profit_loss_value,  mContext.getResources().getColor(R.color.main_green));
                helper.setTextColor(R.id.tv_floating_gains_value,  mContext.getResources().getColor(R.color.main_green));
            }else {
                helper.setTextColor(R.id.tv_profit_loss_value,  mContext.getResources().getColor(R.color.main_red));
                helper.setTextColor(R.id.tv_floating_gains_value,  mContext.getResources().getColor(R.color.main_red));
            }
            // Type 1 clears the margin edit icon, and type 2 shows it and makes the margin value
            // tappable. Any other type sets neither the label nor the icon.
            switch (item.getPositionType()) {
                case 1:
                    helper.setText(R.id.tv_open_type, LanguageUtil.getLocalString(mContext, "sl_str_full_position"));
                    ((TextView) helper.getView(R.id.tv_margins_value)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 2:
                    helper.setText(R.id.tv_open_type, LanguageUtil.getLocalString(mContext, "sl_str_gradually_position"));
                    ((TextView) helper.getView(R.id.tv_margins_value)).setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.icon_cl_position_margin_edit), null);
                    helper.addOnClickListener(R.id.tv_margins_value);
                    break;
            }
            helper.setText(R.id.tv_contract_name, ConfigHelper.getContractName(mContext, item.getContractId()));
            helper.setText(R.id.tv_open_price_value, BigDecimalUtils.toFixedString(item.getOpenAvgPrice(), pricePrecision));
            helper.setText(R.id.tv_profit_loss_value, BigDecimalUtils.toFixedString(item.getOpenRealizedAmount(), coinPrecision));
            helper.setText(R.id.tv_floating_gains_balance_key, mContext.getString(R.string.cl_orderlist_c_columns_8) + "(" + ConfigHelper.getCoinUnit(mContext, item.getContractId()) + ")");
            // A reduce price of zero or below shows "--".
            helper.setText(R.id.tv_forced_close_price_value, BigDecimalUtils.compareTo(item.getReducePrice(), "0")==1 ? BigDecimalUtils.toFixedString(item.getReducePrice(), pricePrecision) : "--");
            // The return rate is multiplied by 100, scaled to 2 places and given a "%". For
            // example, "0.1234" becomes "12.34%".
            helper.setText(R.id.tv_floating_gains_value, NumberUtil.getDecimal(2).format(BigDecimalUtils.scale(BigDecimalUtils.multiplyToDouble(item.getReturnRate(), "100"),2)).toString() + "%");
            // When contract status is 0, raw volumes are shown in contract units. Otherwise each
            // volume is multiplied by contractUnit at volumePrecision. For example, volume 10 with
            // unit "0.01" gives 0.1, and the key on the next line then shows the contract symbol
            // instead of the contracts-unit string.
            helper.setText(R.id.tv_total_position_value, ConfigHelper.getContractStatus(mContext)==0 ?
                     item.getPositionVolume() + "/" + item.getCanCloseVolume() :
                     BigDecimalUtils.mulStr(item.getPositionVolume(), contractUnit, volumePrecision) + "/" + BigDecimalUtils.mulStr(item.getCanCloseVolume(), contractUnit, volumePrecision)
            );
            helper.setText(R.id.tv_total_position_key, mContext.getString(R.string.cl_total_positions_str) + "/" + mContext.getString(R.string.cl_available_position_str) + "(" + (ConfigHelper.getContractStatus(mContext)==0 ? mContext.getString(R.string.sl_str_contracts_unit): contractVal) + ")");
            helper.setText(R.id.tv_margins_value, BigDecimalUtils.toFixedString(item.getHoldAmount(), ConfigHelper.getCoinPrecision(mContext, item.getContractId())));
            helper.setText(R.id.tv_margins_key, mContext.getString(R.string.cl_margin_str) + "(" + ConfigHelper.getCoinUnit(mContext, item.getContractId()) + ")");
            // num is the position volume divided by the contract unit.
            String num = BigDecimalUtils.divide(item.getPositionVolume(), contractUnit).toPlainString();
            BigDecimalUtils.mulStr(num, item.getOpenAvgPrice(), pricePrecision);
            // getInt and getString throw JSONException when a key is missing, and that exception
            // reaches the catch below.
            int contractSide = contractInfo.getInt("contractSide");
            String contractType = contractInfo.getString("contractType");
            if (contractSide==0 && TextUtils.equals(contractType, "E")) {
                BigDecimalUtils.calculateReturn(num, item.getOpenAvgPrice(), pricePrecision);
            }
            helper.setText(R.id.tv_stop_profit, formatTriggerPrice(item.getProfitTriggerPrice(), item.getProfitPrice()));
            helper.setText(R.id.tv_stop_loss, formatTriggerPrice(item.getLossTriggerPrice(), item.getLossPrice()));
            ((ClPositionRiskView) helper.getView(R.id.cprv_view)).setRiskValue(item.getCurrentRiskRate());
        } catch (Throwable throwable) {
            // The call never returns normally, and the leading throw lets the compiler treat this
            // path as ending here.
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows a checked exception (such as JSONException) without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
