/*
 * Fills one list row per contract order, using one of two layouts: a regular-order layout for
 * ordinary orders and a plan layout for trigger orders. For each item, convert looks up the
 * contract's settings in ConfigHelper by its numeric contract id and works out the volume text,
 * either in contracts or in coin through the multiplier. It then maps the side, type, status and
 * time-in-force codes to resource strings, fills one layout and hides the other. The `current`
 * flag, changed through setCurrent, switches rows between open-order rendering with cancel buttons
 * and reduce-only text, and history rendering with status, realized P/L and trigger time. Child
 * click listeners on the cancel, status, reason and tip views pass taps to the host.
 */
package com.selvolio.chainup.new_contract.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.widget.ContractUpDownItemLayout;
import com.selvolio.chainup.common.DateUtils;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.new_contract.bean.ClCurrentOrderBean;
import com.selvolio.chainup.new_version.view.CustomTagView;
import com.selvolio.chainup.common.BigDecimalUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The two row shapes share one layout resource, and convert toggles its ll_common and ll_plan
 * sections.
 */
public final class OrderListAdapter extends BaseQuickAdapter<ClCurrentOrderBean, BaseViewHolder> {
    /**
     * True renders rows as open orders, false renders them as history; only setCurrent changes it
     * after construction.
     */
    private boolean current;
    /**
     * Re-read from ConfigHelper.getContractStatus on every bind; 0 shows volumes in contracts, any
     * other value converts them to multiplier-coin amounts.
     */
    private int settleMode;
    /**
     * Label caches assigned from resources at the start of every convert call, so they hold the
     * strings of the most recent bind's context; the initial empty strings are never shown.
     */
    private String triggerPriceLabel = "";
    private String contractsUnitLabel = "";
    private String marketPriceLabel = "";
    private String triggerTimeLabel = "";
    private String orderPriceLabel = "";
    private String orderVolumeLabel = "";
    private String openValueLabel = "";
    private String averagePriceLabel = "";
    private String reduceOnlyLabel = "";
    private String waitingLabel = "";
    private String statusTextTwo = "";
    private String statusTextFour = "";
    private String plLabel = "";
    private String expirationLabel = "";
    private String dealNumLabel = "";

    /**
     * Rows start in open-order mode until setCurrent(false) is called.
     */
    public OrderListAdapter(Context ctx, ArrayList<ClCurrentOrderBean> data) {
        super(R.layout.cl_item_contract_price_entrust_new, data);
        this.current = true;
    }

    /**
     * Puts the average-price cell back to "--" in the default text colour, clearing whatever
     * convert set earlier in the same bind.
     */
    private final void resetEntrustValue(BaseViewHolder holder) {
        ContractUpDownItemLayout itemEntrustValueCommon = holder.getView(R.id.item_entrust_value_common);
        itemEntrustValueCommon.setContent("--");
        itemEntrustValueCommon.setContentTextColor(ContextCompat.getColor(this.mContext, R.color.text_color));
    }

    /**
     * Clears the reduce-only / P&L value to "--" and undoes the green or red colour chosen for
     * realized P/L, which matters because holders are reused across items.
     */
    private final void resetReduceOnlyValue(BaseViewHolder holder) {
        TextView valueView = holder.getView(R.id.tv_only_reduce_position_common_value);
        valueView.setText("--");
        valueView.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color));
    }

    @Override
    protected void convert(BaseViewHolder helper, ClCurrentOrderBean item) {
        // Registering child clicks on every bind is needed because the holder may be recycled from
        // another item; the host tells the views apart by id.
        helper.addOnClickListener(R.id.tv_cancel_common);
        helper.addOnClickListener(R.id.tv_cancel_plan);
        helper.addOnClickListener(R.id.tv_order_type_common);
        helper.addOnClickListener(R.id.tv_cancel_reason);
        this.mContext.getString(R.string.sl_str_buy_open0);
        this.mContext.getString(R.string.sl_str_sell_open0);
        this.mContext.getString(R.string.contract_flat_short);
        this.mContext.getString(R.string.contract_flat_long);
        this.mContext.getString(R.string.sl_str_latest_price_simple);
        this.mContext.getString(R.string.sl_str_fair_price_simple);
        this.mContext.getString(R.string.sl_str_index_price_simple);
        // Only some of these lookups are kept in fields; the fields are refreshed here so later
        // text building uses the current resources.
        this.triggerPriceLabel = this.mContext.getString(R.string.sl_str_trigger_price);
        this.mContext.getString(R.string.sl_str_execution_price);
        this.mContext.getString(R.string.sl_str_execution_volume);
        this.contractsUnitLabel = this.mContext.getString(R.string.sl_str_contracts_unit);
        this.marketPriceLabel = this.mContext.getString(R.string.sl_str_market_price_simple);
        this.mContext.getString(R.string.sl_str_deadline);
        this.triggerTimeLabel = this.mContext.getString(R.string.sl_str_trigger_time);
        this.mContext.getString(R.string.sl_str_cancel_order);
        this.mContext.getString(R.string.sl_str_order_complete);
        this.mContext.getString(R.string.sl_str_user_canceled);
        this.mContext.getString(R.string.sl_str_order_timeout);
        this.mContext.getString(R.string.sl_str_trigger_failed);
        this.orderPriceLabel = this.mContext.getString(R.string.cl_order_price_str);
        this.orderVolumeLabel = this.mContext.getString(R.string.cl_order_volume_str);
        this.openValueLabel = this.mContext.getString(R.string.cl_open_value_str);
        this.averagePriceLabel = this.mContext.getString(R.string.cl_average_price_str);
        this.mContext.getString(R.string.cl_limit_order_str);
        this.mContext.getString(R.string.cl_market_order_str);
        this.dealNumLabel = this.mContext.getString(R.string.transaction_text_dealNum);
        this.reduceOnlyLabel = this.mContext.getString(R.string.cl_reduce_only_str);
        this.plLabel = this.mContext.getString(R.string.sl_str_pl);
        this.expirationLabel = this.mContext.getString(R.string.cl_expration_date_str);
        this.waitingLabel = this.mContext.getString(R.string.contract_text_orderWaitInHandicap);
        this.statusTextTwo = this.mContext.getString(R.string.cl_order_statustext2);
        this.mContext.getString(R.string.cl_order_statustext3);
        this.statusTextFour = this.mContext.getString(R.string.cl_order_statustext4);
        // The settle mode is read before the volumes below, since it decides both their unit and
        // their title.
        this.settleMode = ConfigHelper.getContractStatus(this.mContext);
        // getContractId must be a decimal integer string, otherwise Integer.parseInt throws and
        // the row is not bound.
        String marginCoin = ConfigHelper.getCoinUnit(this.mContext, Integer.parseInt(item.getContractId()));
        int marginCoinPrecision = ConfigHelper.getMarginCoinPrecision(this.mContext, Integer.parseInt(item.getContractId()));
        String multiplier = ConfigHelper.getUnit(this.mContext, Integer.parseInt(item.getContractId()));
        String multiplierCoin = ConfigHelper.getMultiplierCoin(this.mContext, Integer.parseInt(item.getContractId()));
        // new BigDecimal throws on a null or non-numeric multiplier. toPlainString keeps "10" as
        // "10" rather than the "1E+1" that stripTrailingZeros alone would print, so whole
        // multipliers reach the no-dot branch.
        String multiplierBuff = new BigDecimal(multiplier).stripTrailingZeros().toPlainString();
        String contractName = ConfigHelper.getContractName(this.mContext, Integer.parseInt(item.getContractId()));
        int contractSide = ConfigHelper.getContractType(this.mContext, Integer.parseInt(item.getContractId()));
        // number of decimal places of the contract multiplier
        int multiplierPrecision;
        // Derives the rounding scale for volume conversion. "0.0100" strips to "0.01", so the dot
        // index is 1 and the precision is 4 - 1 - 1 = 2. With no dot (a whole number) it is 0.
        if (multiplierBuff.contains(".")) {
            int dotIndex = multiplierBuff.indexOf(".");
            multiplierPrecision = dotIndex < 0 ? 0 : multiplierBuff.length() - dotIndex - 1;
        } else {
            multiplierPrecision = 0;
        }
        // Title of the ordered-volume cell, e.g. "label(contracts)" in settle mode 0 or
        // "label(BTC)" with the multiplier coin otherwise.
        StringBuilder volumeTitleBuilder = new StringBuilder();
        volumeTitleBuilder.append(this.orderVolumeLabel);
        volumeTitleBuilder.append('(');
        volumeTitleBuilder.append(this.settleMode == 0 ? this.contractsUnitLabel : multiplierCoin);
        String volumeTitle = volumeTitleBuilder.append(')').toString();
        StringBuilder dealTitleBuilder = new StringBuilder();
        dealTitleBuilder.append(this.dealNumLabel);
        dealTitleBuilder.append('(');
        dealTitleBuilder.append(this.settleMode == 0 ? this.contractsUnitLabel : multiplierCoin);
        dealTitleBuilder.append(')').toString();
        String dealVolumeTitle;
        String dealVolume;
        String volume;
        // In mode 0 the raw contract counts are shown; otherwise both counts are multiplied by the
        // contract multiplier at multiplierPrecision scale, so a multiplier of "0.01" uses two
        // decimals.
        if (this.settleMode == 0) {
            dealVolume = item.getDealVolume();
            volume = item.getVolume();
            dealVolumeTitle = this.dealNumLabel + "(" + this.contractsUnitLabel + ")";
        } else {
            dealVolume = BigDecimalUtils.mulStr(item.getDealVolume(), multiplier, multiplierPrecision);
            volume = BigDecimalUtils.mulStr(item.getVolume(), multiplier, multiplierPrecision);
            dealVolumeTitle = this.dealNumLabel + "(" + multiplierCoin + ")";
        }
        // A market opening order keeps its raw volume even in coin mode, because its title is
        // switched to the open value in the value coin further down rather than a contract or coin
        // count.
        if (TextUtils.equals(item.getType(), "2") && TextUtils.equals(item.getOpen(), "OPEN")) {
            volume = item.getVolume();
        }
        String open = item.getOpen();
        String side = item.getSide();
        // Defaults to "no"; only CLOSE orders become reduce-only "yes" below.
        String reduceOnlyText = this.mContext.getString(R.string.cl_no_str);
        String sideText;
        // OPEN/CLOSE combined with BUY/SELL picks one of four side labels; any other combination,
        // including nulls, leaves the side text empty.
        if (TextUtils.equals(open, "OPEN") && TextUtils.equals(side, "BUY")) {
            sideText = this.mContext.getString(R.string.sl_str_buy_open);
        } else if (TextUtils.equals(open, "OPEN") && TextUtils.equals(side, "SELL")) {
            sideText = this.mContext.getString(R.string.sl_str_sell_open);
        } else if (TextUtils.equals(open, "CLOSE") && TextUtils.equals(side, "BUY")) {
            sideText = this.mContext.getString(R.string.sl_str_buy_close);
        } else if (TextUtils.equals(open, "CLOSE") && TextUtils.equals(side, "SELL")) {
            sideText = this.mContext.getString(R.string.sl_str_sell_close);
        } else {
            sideText = "";
        }
        if (TextUtils.equals(open, "CLOSE")) {
            reduceOnlyText = this.mContext.getString(R.string.cl_yes_str);
        }
        // Regular orders take this branch and return from inside it, so the plan code below runs
        // only for plan orders.
        if (!item.isPlan()) {
            String statusText = "";
            helper.setGone(R.id.ll_plan, false);
            helper.setGone(R.id.ll_common, true);
            // 66150 is "BUY".hashCode() and 2541394 is "SELL".hashCode(); the equals calls confirm
            // the match. side must be non-null here, unlike in the TextUtils checks above. Other
            // sides leave the colour as the holder had it.
            int hashCode = side.hashCode();
            if (hashCode != 66150) {
                if (hashCode == 2541394 && side.equals("SELL")) {
                    helper.setTextColor(R.id.tv_type_common, this.mContext.getResources().getColor(R.color.main_red));
                }
            } else if (side.equals("BUY")) {
                helper.setTextColor(R.id.tv_type_common, this.mContext.getResources().getColor(R.color.main_green));
            }
            // Type codes "1" to "6" map to limit, market and four other order-type labels by hash
            // of the single digit ("1" is 49); unknown codes give an empty label.
            String type = item.getType();
            String orderTypeText;
            switch (type.hashCode()) {
                case 49:
                    if (type.equals("1")) {
                        orderTypeText = this.mContext.getString(R.string.cl_limit_order_str);
                        break;
                    }
                    orderTypeText = "";
                    break;
                case 50:
                    if (type.equals("2")) {
                        orderTypeText = this.mContext.getString(R.string.cl_market_order_str);
                        break;
                    }
                    orderTypeText = "";
                    break;
                case 51:
                    if (type.equals("3")) {
                        orderTypeText = this.mContext.getString(R.string.cl_order_ordertype4);
                        break;
                    }
                    orderTypeText = "";
                    break;
                case 52:
                    if (type.equals("4")) {
                        orderTypeText = this.mContext.getString(R.string.cl_order_ordertype5);
                        break;
                    }
                    orderTypeText = "";
                    break;
                case 53:
                    if (type.equals("5")) {
                        orderTypeText = this.mContext.getString(R.string.cl_order_ordertype3);
                        break;
                    }
                    orderTypeText = "";
                    break;
                case 54:
                    if (type.equals("6")) {
                        orderTypeText = this.mContext.getString(R.string.cl_orderlist_typestatus4);
                        break;
                    }
                    orderTypeText = "";
                    break;
                default:
                    orderTypeText = "";
                    break;
            }
            // Only statuses "2" to "6" get text; any other code, such as "0" or "1", leaves
            // statusText empty. A null status throws here.
            String status = item.getStatus();
            switch (status.hashCode()) {
                case 50:
                    if (status.equals("2")) {
                        statusText = this.mContext.getString(R.string.cl_full_filled_str);
                        break;
                    }
                    break;
                case 51:
                    if (status.equals("3")) {
                        statusText = this.mContext.getString(R.string.cl_partial_filled_str);
                        break;
                    }
                    break;
                case 52:
                    if (status.equals("4")) {
                        statusText = this.mContext.getString(R.string.cl_cancelled_str);
                        break;
                    }
                    break;
                case 53:
                    if (status.equals("5")) {
                        statusText = this.mContext.getString(R.string.cl_cancelling_str);
                        break;
                    }
                    break;
                case 54:
                    if (status.equals("6")) {
                        statusText = this.mContext.getString(R.string.cl_abnormal_order_str);
                        break;
                    }
                    break;
            }
            helper.setText(R.id.tv_type_common, sideText);
            helper.setText(R.id.tv_contract_name_common, contractName);
            // ctime is parsed as a long epoch value; a missing or non-numeric ctime throws
            // NumberFormatException.
            helper.setText(R.id.tv_time_common, DateUtils.formatTimestamp(Long.parseLong(item.getCtime()), "yyyy-MM-dd  HH:mm:ss"));
            ContractUpDownItemLayout entrustPriceLayout = helper.getView(R.id.item_entrust_price_common);
            String entrustPrice;
            // Market orders ("2") have no limit price, so the market-price label is shown instead
            // of a number.
            if (TextUtils.equals(item.getType(), "2")) {
                entrustPrice = this.marketPriceLabel;
            } else {
                entrustPrice = BigDecimalUtils.showSNormal(item.getPrice(), item.getPricePrecision());
            }
            entrustPriceLayout.setContent(entrustPrice);
            ((ContractUpDownItemLayout) helper.getView(R.id.item_entrust_price_common)).setTitle(this.orderPriceLabel + "(" + item.getQuote() + ")");
            String valueCoin;
            // Contract type 1 takes the quote coin as the value unit; every other type takes the
            // base coin.
            if (contractSide == 1) {
                valueCoin = item.getQuote();
            } else {
                valueCoin = item.getBase();
            }
            ContractUpDownItemLayout entrustVolumeLayout = helper.getView(R.id.item_entrust_volume_common);
            String entrustVolumeTitle;
            if (TextUtils.equals(item.getType(), "2") && TextUtils.equals(open, "OPEN")) {
                entrustVolumeTitle = this.openValueLabel + "(" + valueCoin + ")";
            } else {
                entrustVolumeTitle = volumeTitle;
            }
            entrustVolumeLayout.setTitle(entrustVolumeTitle);
            ((ContractUpDownItemLayout) helper.getView(R.id.item_entrust_volume_common)).setContent(volume);
            // Open rows show the reduce-only key and yes/no; history rows reuse the same two views
            // for realized P/L with the margin coin in the key.
            helper.setText(R.id.tv_only_reduce_position_common_key, this.current ? this.reduceOnlyLabel : this.plLabel + "(" + marginCoin + ")");
            // Green only when the formatted realized amount compares as 1 against "0"; zero and
            // losses are red. For example "0.00" gives red and "1.25" gives green.
            int realizedColor = BigDecimalUtils.compareTo(BigDecimalUtils.showSNormal(item.getRealizedAmount(), marginCoinPrecision), "0") == 1 ? R.color.main_green : R.color.main_red;
            helper.setTextColor(R.id.tv_only_reduce_position_common_value, ContextCompat.getColor(this.mContext, this.current ? R.color.text_color : realizedColor));
            helper.setText(R.id.tv_only_reduce_position_common_value, this.current ? reduceOnlyText : BigDecimalUtils.showSNormal(item.getRealizedAmount(), marginCoinPrecision));
            ContractUpDownItemLayout entrustValueLayout = helper.getView(R.id.item_entrust_value_common);
            String averagePrice;
            // An average price equal to zero means nothing has filled yet, so "--" is shown
            // instead of a formatted 0.
            if (BigDecimalUtils.compareTo(item.getAvgPrice(), "0") == 0) {
                averagePrice = "--";
            } else {
                averagePrice = BigDecimalUtils.showSNormal(item.getAvgPrice(), item.getPricePrecision());
            }
            entrustValueLayout.setContent(averagePrice);
            ((ContractUpDownItemLayout) helper.getView(R.id.item_entrust_value_common)).setTitle(this.averagePriceLabel + "(" + item.getQuote() + ")");
            ((ContractUpDownItemLayout) helper.getView(R.id.item_volume_value_common)).setContent(dealVolume);
            ((ContractUpDownItemLayout) helper.getView(R.id.item_volume_value_common)).setTitle(dealVolumeTitle);
            ((ContractUpDownItemLayout) helper.getView(R.id.item_order_type_common)).setContent(orderTypeText);
            // Open rows offer the cancel button, while history rows show the status text in
            // tv_order_type_common instead.
            helper.setVisible(R.id.tv_cancel_common, this.current);
            boolean showCancelReason = false;
            helper.setVisible(R.id.tv_order_type_common, !this.current);
            helper.setText(R.id.tv_order_type_common, statusText);
            // A cancel-reason link appears for cancelled orders (status "4") and for type "6"
            // orders, which get the force-close details text below.
            if (TextUtils.equals(item.getStatus(), "4") || TextUtils.equals(item.getType(), "6")) {
                showCancelReason = true;
            }
            helper.setVisible(R.id.tv_cancel_reason, showCancelReason);
            // Type "6" rows blank the average price and the P&L value after they were filled
            // above, keeping only the details link.
            if (TextUtils.equals(item.getType(), "6")) {
                resetEntrustValue(helper);
                resetReduceOnlyValue(helper);
                helper.setText(R.id.tv_cancel_reason, this.mContext.getString(R.string.sl_str_force_close_details));
            }
            // A history opening order has no realized P/L to show, so the value is blanked.
            if (!this.current && TextUtils.equals(open, "OPEN")) {
                resetReduceOnlyValue(helper);
            }
            // Cancelled history rows also blank P/L, and their reason link is relabelled as the
            // cancel reason.
            if (!this.current && TextUtils.equals(item.getStatus(), "4")) {
                resetReduceOnlyValue(helper);
                helper.setText(R.id.tv_cancel_reason, this.mContext.getString(R.string.sl_str_cancel_reason));
            }
            // The tip icon is first made visible and clickable, then hidden again for open rows or
            // when the P&L value reads "--". It therefore only stays visible beside a real
            // realized P/L in history.
            helper.getView(R.id.tv_only_reduce_position_tips).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.tv_only_reduce_position_tips);
            if (this.current || Objects.equals(((TextView) helper.getView(R.id.tv_only_reduce_position_common_value)).getText(), "--")) {
                helper.getView(R.id.tv_only_reduce_position_tips).setVisibility(View.GONE);
                return;
            }
            return;
        }
        // plan (trigger) order
        helper.setGone(R.id.ll_plan, true);
        helper.setGone(R.id.ll_common, false);
        int planHashCode = side.hashCode();
        if (planHashCode != 66150) {
            if (planHashCode == 2541394 && side.equals("SELL")) {
                helper.setTextColor(R.id.tv_type_plan, this.mContext.getResources().getColor(R.color.main_red));
            }
        } else if (side.equals("BUY")) {
            helper.setTextColor(R.id.tv_type_plan, this.mContext.getResources().getColor(R.color.main_green));
        }
        if (TextUtils.equals(open, "CLOSE")) {
            reduceOnlyText = this.mContext.getString(R.string.cl_yes_str);
        }
        // Time-in-force codes "1" to "5" map to order-type labels; "3" to "5" reuse the same
        // strings as regular types "3" to "5". A null value throws at hashCode.
        String timeInForce = item.getTimeInForce();
        String timeInForceText;
        switch (timeInForce.hashCode()) {
            case 49:
                if (timeInForce.equals("1")) {
                    timeInForceText = this.mContext.getString(R.string.cl_order_ordertype1);
                    break;
                }
                timeInForceText = "";
                break;
            case 50:
                if (timeInForce.equals("2")) {
                    timeInForceText = this.mContext.getString(R.string.cl_order_ordertype2);
                    break;
                }
                timeInForceText = "";
                break;
            case 51:
                if (timeInForce.equals("3")) {
                    timeInForceText = this.mContext.getString(R.string.cl_order_ordertype4);
                    break;
                }
                timeInForceText = "";
                break;
            case 52:
                if (timeInForce.equals("4")) {
                    timeInForceText = this.mContext.getString(R.string.cl_order_ordertype5);
                    break;
                }
                timeInForceText = "";
                break;
            case 53:
                if (timeInForce.equals("5")) {
                    timeInForceText = this.mContext.getString(R.string.cl_order_ordertype3);
                    break;
                }
                timeInForceText = "";
                break;
            default:
                timeInForceText = "";
                break;
        }
        // Plan status "0" is waiting, "1" and "3" use the cached status texts, "2" is complete and
        // "4" is cancelled; anything else is empty.
        String planStatus = item.getStatus();
        String planStatusText;
        switch (planStatus.hashCode()) {
            case 48:
                if (planStatus.equals("0")) {
                    planStatusText = this.waitingLabel;
                    break;
                }
                planStatusText = "";
                break;
            case 49:
                if (planStatus.equals("1")) {
                    planStatusText = this.statusTextTwo;
                    break;
                }
                planStatusText = "";
                break;
            case 50:
                if (planStatus.equals("2")) {
                    planStatusText = this.mContext.getString(R.string.sl_str_plan_order_complete);
                    break;
                }
                planStatusText = "";
                break;
            case 51:
                if (planStatus.equals("3")) {
                    planStatusText = this.statusTextFour;
                    break;
                }
                planStatusText = "";
                break;
            case 52:
                if (planStatus.equals("4")) {
                    planStatusText = this.mContext.getString(R.string.filter_otc_cancel);
                    break;
                }
                planStatusText = "";
                break;
            default:
                planStatusText = "";
                break;
        }
        helper.setText(R.id.tv_type_plan, sideText);
        helper.setText(R.id.tv_contract_name_plan, contractName);
        helper.setText(R.id.tv_time_plan, DateUtils.formatTimestamp(Long.parseLong(item.getCtime()), "yyyy-MM-dd  HH:mm:ss"));
        // The trigger price uses the same price precision as the order price.
        helper.setText(R.id.tv_hold_value_1_plan, BigDecimalUtils.showSNormal(item.getTriggerPrice(), item.getPricePrecision()));
        helper.setText(R.id.tv_trigger_price, this.triggerPriceLabel + "(" + item.getQuote() + ")");
        String planPrice = this.marketPriceLabel;
        // Time-in-force "2" is shown as a market-price plan with no limit price.
        if (!item.getTimeInForce().equals("2")) {
            planPrice = BigDecimalUtils.showSNormal(item.getPrice(), item.getPricePrecision());
        }
        helper.setText(R.id.tv_hold_value_2_plan, planPrice);
        helper.setText(R.id.tv_hold_2, this.orderPriceLabel + "(" + item.getQuote() + ")");
        String planValueCoin;
        if (contractSide == 1) {
            planValueCoin = item.getQuote();
        } else {
            planValueCoin = item.getBase();
        }
        // The volume title switches to open value in the value coin only for a time-in-force "2"
        // opening plan; every other plan uses the contract or coin volume title.
        helper.setText(R.id.tv_hold_3_plan, (!TextUtils.equals(item.getTimeInForce(), "2") || !TextUtils.equals(open, "OPEN")) ? volumeTitle : this.openValueLabel + "(" + planValueCoin + ")");
        helper.setText(R.id.tv_hold_value_3_plan, volume);
        helper.setText(R.id.tv_hold_value_4_plan, reduceOnlyText);
        helper.setText(R.id.tv_hold_value_5_plan, timeInForceText);
        // Modification time is the default for the time cell; the block below replaces it
        // according to the mode and status.
        helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getMtime()), "MM-dd  HH:mm"));
        helper.setText(R.id.tv_status_plan, planStatusText);
        helper.setVisible(R.id.tv_status_plan, (TextUtils.equals(item.getStatus(), "0") || TextUtils.equals(item.getStatus(), "1")) ? false : true);
        helper.setVisible(R.id.tv_cancel_plan, this.current);
        helper.setVisible(R.id.tv_status_plan, !this.current);
        // Open plans always show their expiry time. In history, only status "2" (complete) shows
        // the trigger time from mtime; every other status falls back to the expiry. expireTime
        // must parse as a long in both paths.
        if (this.current) {
            helper.setText(R.id.tv_time, this.expirationLabel);
            helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getExpireTime()), "MM-dd  HH:mm"));
        } else {
            String timeStatus = item.getStatus();
            switch (timeStatus.hashCode()) {
                case 49:
                    timeStatus.equals("1");
                    helper.setText(R.id.tv_time, this.expirationLabel);
                    helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getExpireTime()), "MM-dd  HH:mm"));
                    break;
                case 50:
                    if (timeStatus.equals("2")) {
                        helper.setText(R.id.tv_time, this.triggerTimeLabel);
                        helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getMtime()), "MM-dd  HH:mm"));
                        break;
                    }
                    helper.setText(R.id.tv_time, this.expirationLabel);
                    helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getExpireTime()), "MM-dd  HH:mm"));
                    break;
                case 51:
                    timeStatus.equals("3");
                    helper.setText(R.id.tv_time, this.expirationLabel);
                    helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getExpireTime()), "MM-dd  HH:mm"));
                    break;
                default:
                    helper.setText(R.id.tv_time, this.expirationLabel);
                    helper.setText(R.id.tv_hold_value_6_plan, DateUtils.formatTimestamp(Long.parseLong(item.getExpireTime()), "MM-dd  HH:mm"));
                    break;
            }
        }
        // Trigger type 1 shows the loss tag and 2 the profit tag. Any other type hides the tag and
        // returns, so only types 1 and 2 reach the final line.
        int triggerType = item.getTriggerType();
        if (triggerType != 1) {
            if (triggerType != 2) {
                helper.setGone(R.id.ctv_content, false);
                return;
            } else {
                helper.setVisible(R.id.ctv_content, true);
                CustomTagView profitTagView = helper.getView(R.id.ctv_content);
                profitTagView.setTextViewContent(this.mContext.getString(R.string.sl_str_plan_item_profit));
            }
        } else {
            helper.setVisible(R.id.ctv_content, true);
            CustomTagView lossTagView = helper.getView(R.id.ctv_content);
            lossTagView.setTextViewContent(this.mContext.getString(R.string.sl_str_plan_item_loss));
        }
        // For stop-loss and take-profit plans the volume cell is overwritten with "100%" instead
        // of the computed volume set earlier.
        helper.setText(R.id.tv_hold_value_3_plan, "100%");
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their old rendering
     * until the host rebinds them.
     */
    public final void setCurrent(boolean current) {
        this.current = current;
    }
}
