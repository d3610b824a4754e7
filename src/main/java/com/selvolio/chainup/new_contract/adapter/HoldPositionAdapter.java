package com.selvolio.chainup.new_contract.adapter;

import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.common.LanguageUtil;
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean;
import com.selvolio.chainup.util.BigDecimalUtils;
import com.selvolio.chainup.wedegit.ClPositionRiskView;
import g.c.a.c.a.b;
import g.c.a.c.a.c;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

/**
 * 新版持仓列表
 */
public final class HoldPositionAdapter extends b<ClContractPositionBean,c> {

    public HoldPositionAdapter(ArrayList<ClContractPositionBean> data) {
        super(R.layout.cl_item_hold_contract_new,data);
        Intrinsics.checkParameterIsNotNull(data,"data");
    }

    /**
     * Gives "--" when the trigger price is null or blank, otherwise "trigger/price", e.g.
     * ("100.5", "99") gives "100.5/99"; a price of "-1" is replaced by the cl_tradeform_mprice
     * string.
     */
    private String formatTriggerPrice(String mString1, String mString2) {
        return (mString1 == null || Intrinsics.areEqual((Object) StringsKt.trim((CharSequence) mString1).toString(), (Object) "")) ? "--" : new StringBuilder().append(mString1).append("/").append(Intrinsics.areEqual((Object) mString2, (Object) "-1") ? A.getString(R.string.cl_tradeform_mprice) : mString2).toString();
    }

    @Override
    protected void t(c helper, ClContractPositionBean item) {
        // JSONObject getInt and getString throw the checked JSONException; the catch rethrows it
        // and anything else unchanged through sneakyThrow.
        try {
            Intrinsics.checkParameterIsNotNull(helper,"helper");
            Intrinsics.checkParameterIsNotNull(item,"item");
            helper.c(R.id.tv_adjust_margins);
            helper.c(R.id.tv_close_position);
            helper.c(R.id.iv_share);
            helper.c(R.id.tv_stop_profit_loss);
            helper.c(R.id.tv_forced_close_price);
            helper.c(R.id.tv_quick_close_position);
            helper.c(R.id.tv_floating_gains_balance_key);
            helper.c(R.id.tv_repair);
            helper.c(R.id.tv_change_long_and_short);
            helper.c(R.id.cprv_view);
            JSONObject contractInfo = ConfigHelper.getContractInfo(A, item.getContractId());
            int pricePrecision = ConfigHelper.getPricePrecision(A, item.getContractId());
            int coinPrecision = ConfigHelper.getCoinPrecision(A, item.getContractId());
            String contractVal = ConfigHelper.getSymbol(A, item.getContractId());
            int volumePrecision = ConfigHelper.getVolumePrecision(A, item.getContractId());
            String contractUnit = ConfigHelper.getUnit(A, item.getContractId());
            // A side other than BUY or SELL leaves the type label as it was; a null side throws
            // NullPointerException.
            switch (item.getOrderSide()) {
                case "BUY":
                    helper.k(R.id.tv_type, A.getResources().getString(R.string.cl_calculator_text17)+String.valueOf(item.getLeverageLevel())+"X");
                    helper.l(R.id.tv_type, A.getResources().getColor(R.color.main_green));
                    helper.l(R.id.tv_profit_loss_value, A.getResources().getColor(R.color.main_green));
                    helper.l(R.id.tv_floating_gains_value, A.getResources().getColor(R.color.main_green));
                    break;
                case "SELL":
                    helper.k(R.id.tv_type, A.getResources().getString(R.string.cl_calculator_text18)+String.valueOf(item.getLeverageLevel())+"X");
                    helper.l(R.id.tv_type, A.getResources().getColor(R.color.main_red));
                    helper.l(R.id.tv_profit_loss_value,  A.getResources().getColor(R.color.main_red));
                    helper.l(R.id.tv_floating_gains_value,  A.getResources().getColor(R.color.main_red));
                    break;
            }
            // This overrides the side colors set above for both values: green only when the
            // realized amount, fixed to coinPrecision, is above zero, red otherwise, zero
            // included.
            if (BigDecimalUtils.compareTo(BigDecimalUtils.toFixedString(item.getOpenRealizedAmount(), coinPrecision),"0")==1){
                helper.l(R.id.tv_profit_loss_value,  A.getResources().getColor(R.color.main_green));
                helper.l(R.id.tv_floating_gains_value,  A.getResources().getColor(R.color.main_green));
            }else {
                helper.l(R.id.tv_profit_loss_value,  A.getResources().getColor(R.color.main_red));
                helper.l(R.id.tv_floating_gains_value,  A.getResources().getColor(R.color.main_red));
            }
            // Position types other than 1 and 2 leave the open-type label and margin icon as they
            // were.
            switch (item.getPositionType()) {
                case 1:
                    helper.k(R.id.tv_open_type, LanguageUtil.getLocalString(A, "sl_str_full_position"));
                    ((TextView) helper.e(R.id.tv_margins_value)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 2:
                    helper.k(R.id.tv_open_type, LanguageUtil.getLocalString(A, "sl_str_gradually_position"));
                    ((TextView) helper.e(R.id.tv_margins_value)).setCompoundDrawablesWithIntrinsicBounds(null, null, A.getDrawable(R.drawable.icon_cl_position_margin_edit), null);
                    helper.c(R.id.tv_margins_value);
                    break;
            }
            helper.k(R.id.tv_contract_name, ConfigHelper.getContractName(A, item.getContractId()));
            helper.k(R.id.tv_open_price_value, BigDecimalUtils.toFixedString(item.getOpenAvgPrice(), pricePrecision));
            helper.k(R.id.tv_profit_loss_value, BigDecimalUtils.toFixedString(item.getOpenRealizedAmount(), coinPrecision));
            helper.k(R.id.tv_floating_gains_balance_key, A.getString(R.string.cl_orderlist_c_columns_8) + "(" + ConfigHelper.getCoinUnit(A, item.getContractId()) + ")");
            // A forced close price of zero or below is shown as "--".
            helper.k(R.id.tv_forced_close_price_value, BigDecimalUtils.compareTo(item.getReducePrice(), "0")==1 ? BigDecimalUtils.toFixedString(item.getReducePrice(), pricePrecision) : "--");
            helper.k(R.id.tv_floating_gains_value, g.d.a.e.e_2.a(2).format(g.d.a.e.d.d(g.d.a.e.d.c(item.getReturnRate(), "100"),2)).toString() + "%");
            // Hold mode 0 shows raw volumes; any other mode multiplies by the contract unit at
            // volumePrecision, e.g. "10" times "0.01" at 2 gives "0.10".
            helper.k(R.id.tv_total_position_value, ConfigHelper.getHoldMode(A)==0 ?
                     item.getPositionVolume() + "/" + item.getCanCloseVolume() :
                     BigDecimalUtils.multiplyScale(item.getPositionVolume(), contractUnit, volumePrecision) + "/" + BigDecimalUtils.multiplyScale(item.getCanCloseVolume(), contractUnit, volumePrecision)
            );
            // The unit label follows the same mode test as the volumes above.
            helper.k(R.id.tv_total_position_key, A.getString(R.string.cl_total_positions_str) + "/" + A.getString(R.string.cl_available_position_str) + "(" + (ConfigHelper.getHoldMode(A)==0 ? A.getString(R.string.sl_str_contracts_unit): contractVal) + ")");
            helper.k(R.id.tv_margins_value, BigDecimalUtils.toFixedString(item.getHoldAmount(), ConfigHelper.getCoinPrecision(A, item.getContractId())));
            helper.k(R.id.tv_margins_key, A.getString(R.string.cl_margin_str) + "(" + ConfigHelper.getCoinUnit(A, item.getContractId()) + ")");
            String num = BigDecimalUtils.divide(item.getPositionVolume(), contractUnit).toPlainString();
            BigDecimalUtils.multiplyScale(num, item.getOpenAvgPrice(), pricePrecision);
            // A missing contractSide or contractType key throws JSONException here.
            int contractSide = contractInfo.getInt("contractSide");
            String contractType = contractInfo.getString("contractType");
            Intrinsics.checkExpressionValueIsNotNull(contractType,"contractInfo.getString(\"contractType\")");
            if (contractSide==0 && Intrinsics.areEqual((Object) contractType, (Object) "E")) {
                BigDecimalUtils.calculateReturn(num, item.getOpenAvgPrice(), pricePrecision);
            }
            helper.k(R.id.tv_stop_profit, formatTriggerPrice(item.getProfitTriggerPrice(), item.getProfitPrice()));
            helper.k(R.id.tv_stop_loss, formatTriggerPrice(item.getLossTriggerPrice(), item.getLossPrice()));
            ((ClPositionRiskView) helper.e(R.id.cprv_view)).setRiskValue(item.getCurrentRiskRate());
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows a checked exception (such as JSONException) without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is not checked and the original throwable leaves as is.
        throw (T) thrown;
    }
}
