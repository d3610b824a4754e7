/*
 * Binds each open contract position to a list row. It looks up the position's contract and ticker
 * from ContractManager, computes floating profit, profit rate and liquidation price through
 * ContractCalc, and writes the formatted values into the row. Each bind attaches new click
 * listeners. These either show a tip dialog or pass the row's position to the
 * PositionActionListener set through setListener, so a click before setListener does nothing.
 * Take-profit and stop-loss prices come from two maps keyed by position id that
 * setProfitLossOrders swaps in. The share button leads through fetchAndShare, which asks the
 * server which contract a share should refer to before opening SlHoldShareActivity.
 */
package com.selvolio.chainup.contract.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.selvolio.chainup.contract.activity.SlHoldShareActivity;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractAccount;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.net.retrofit.ApiObserver;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;
import com.selvolio.chainup.ui.dialog.DialogHelper;
import com.selvolio.chainup.util.ColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class HoldPositionAdapter extends BaseQuickAdapter<ContractPosition, BaseViewHolder> {
    /**
     * Set only by setListener. Every action listener below reads it at click time, so a listener
     * set after binding still receives clicks.
     */
    private PositionActionListener listener;
    /**
     * Host fragment that shows and hides the loading dialog around the share request.
     */
    private BaseFragment fragment;
    /**
     * Take-profit orders keyed by position id (pid). They are replaced wholesale by
     * setProfitLossOrders, and the same holds for lossOrders.
     */
    private HashMap<Long, ContractOrder> profitOrders;
    private HashMap<Long, ContractOrder> lossOrders;
    /**
     * When false, the stop row is hidden and neither map is read.
     */
    private boolean showStopProfitLoss;

    /**
     * The layout passed to the superclass must contain every view id that convert looks up.
     */
    public HoldPositionAdapter(ArrayList<ContractPosition> data, BaseFragment baseFragment) {
        super(com.chainup.exchange.bikicoin.R.layout.sl_item_hold_contract, data);
        this.fragment = baseFragment;
        // Empty maps mean every stop price shows "--" until setProfitLossOrders supplies real
        // ones.
        this.profitOrders = new HashMap();
        this.lossOrders = new HashMap();
    }

    /**
     * Shows the loading dialog, asks the server about the contract id on an IO thread and handles
     * the answer on the main thread. The dialog is closed on both outcomes before anything else.
     * An error ends there with no share screen. A success opens SlHoldShareActivity, either for
     * this position alone or with a second contract attached.
     */
    private void fetchAndShare(String marginCoin, int contractId, long positionId) {
        this.fragment.showLoadingDialog();
        ApiService.getInstance().whetherShareObtainRate(String.valueOf(contractId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Map<String, String>>() {
            @Override
            public void onHandleError(int code, String msg) {
                // The base handler runs first so its own error handling is kept; only then is the
                // dialog dismissed.
                super.onHandleError(code, msg);
                fragment.closeLoadingDialog();
            }

            @Override
            public void onHandleSuccess(Map<String, String> t) {
                handleResponse(t);
            }

            protected void handleResponse(Map<String, String> obj) {
                fragment.closeLoadingDialog();
                // A null or empty answer means there is no other contract to pair with, so the
                // plain share of this position opens.
                if (obj == null || obj.isEmpty()) {
                    Activity activity = (Activity) HoldPositionAdapter.getContext(HoldPositionAdapter.this);
                    // The last four arguments keep their defaults.
                    SlHoldShareActivity.start(activity, false, marginCoin, contractId, positionId);
                    return;
                }
                String target = obj.get("target");
                // A target equal to the position's own contract id also yields the plain share.
                // For example, contractId 5 with target "5" opens the same screen as no target,
                // while target "7" goes on to the lookup below.
                if (target == null || TextUtils.isEmpty(target) || Objects.equals(target, String.valueOf(contractId))) {
                    Activity activity = (Activity) HoldPositionAdapter.getContext(HoldPositionAdapter.this);
                    SlHoldShareActivity.start(activity, false, marginCoin, contractId, positionId);
                    return;
                }
                // The target is read as an int contract id; one not known to ContractManager also
                // gives a plain share, since its margin coin and instrument id are read below.
                Contract contract = ContractManager.getContract(Integer.parseInt(target));
                // The adapter's context is cast to Activity, so the adapter must be created with
                // an Activity for the share screen to start.
                Activity activity2 = (Activity) HoldPositionAdapter.getContext(HoldPositionAdapter.this);
                if (contract == null) {
                    SlHoldShareActivity.start(activity2, false, marginCoin, contractId, positionId);
                    return;
                }
                // Only the last argument keeps its default, so the true flag and the target
                // contract's margin coin and instrument id are used.
                SlHoldShareActivity.start(activity2, false, marginCoin, contractId, positionId,
                        true, contract.getMargin_coin(), contract.getInstrument_id());
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null turns every close, margin and stop action into a
     * no-op.
     */
    public final void setListener(PositionActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractPosition contractPosition) {
        if (helper != null) {
            Contract contractInfo = ContractManager.getContract(contractPosition.getInstrument_id());
            Contract contract = ContractManager.getContract(contractPosition.getInstrument_id());
            if (!(contract == null || contractInfo == null)) {
                // Two formats are used: decimal, built with -1, for prices and values that are
                // scaled first, and volDecimal, with the contract's volume precision, for contract
                // counts.
                DecimalFormat decimal = NumberUtil.getDecimal(-1);
                DecimalFormat volDecimal = NumberUtil.getDecimal(contract.getVol_index());
                ContractTicker ticker = ContractManager.getTicker(contractPosition.getInstrument_id());
                if (ticker != null) {
                    // Price type 0 values the position at the fair price and any other value at
                    // the last price. FloatingGainsPopupListener picks its tip text from the same
                    // setting.
                    int priceType = ConfigHelper.getPnlPriceType(this.mContext);
                    double profit;
                    double profitRate;
                    // Side 1 is shown as a buy-open in green and priced with the long formula, and
                    // side 2 as a sell-open in red with the short formula. Any other side leaves
                    // tv_type untouched and shows zero profit and zero rate.
                    int side = contractPosition.getSide();
                    if (side != 1) {
                        if (side != 2) {
                            profit = 0.0d;
                            profitRate = 0.0d;
                        } else {
                            helper.setText(com.chainup.exchange.bikicoin.R.id.tv_type, this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_sell_open0));
                            helper.setTextColor(com.chainup.exchange.bikicoin.R.id.tv_type, this.mContext.getResources().getColor(com.chainup.exchange.bikicoin.R.color.main_red));
                            profit = 0.0d + ContractCalc.calcShortProfit(contractPosition.getCur_qty(), contractPosition.getAvg_cost_px(), priceType == 0 ? ticker.getFair_px() : ticker.getLast_px(), contract.getFace_value(), contract.isReserve());
                            // Rate = profit / (im + tax × cur_qty / (cur_qty + close_qty)) × 100,
                            // so only the part of the tax that belongs to the still-open quantity
                            // counts as cost. For example, profit 5.1, im 50, tax 2, cur_qty 10
                            // and close_qty 10 give 2 × 10/20 = 1, a base of 51 and a rate of 10.
                            double totalQty = BigDecimalUtils.addToDouble(contractPosition.getCur_qty(), contractPosition.getClose_qty());
                            profitRate = BigDecimalUtils.divide(profit, BigDecimalUtils.add(BigDecimalUtils.scale(contractPosition.getIm()), BigDecimalUtils.multiply(BigDecimalUtils.scale(contractPosition.getTax()), BigDecimalUtils.divide(BigDecimalUtils.scale(contractPosition.getCur_qty()), totalQty)))) * 100;
                        }
                    } else {
                        helper.setText(com.chainup.exchange.bikicoin.R.id.tv_type, this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_buy_open0));
                        helper.setTextColor(com.chainup.exchange.bikicoin.R.id.tv_type, this.mContext.getResources().getColor(com.chainup.exchange.bikicoin.R.color.main_green));
                        profit = 0.0d + ContractCalc.calcLongProfit(contractPosition.getCur_qty(), contractPosition.getAvg_cost_px(), priceType == 0 ? ticker.getFair_px() : ticker.getLast_px(), contract.getFace_value(), contract.isReserve());
                        // Same rate formula as the short branch; only the profit formula, label
                        // and colour differ.
                        double totalQty = BigDecimalUtils.addToDouble(contractPosition.getCur_qty(), contractPosition.getClose_qty());
                        profitRate = BigDecimalUtils.divide(profit, BigDecimalUtils.add(BigDecimalUtils.scale(contractPosition.getIm()), BigDecimalUtils.multiply(BigDecimalUtils.scale(contractPosition.getTax()), BigDecimalUtils.divide(BigDecimalUtils.scale(contractPosition.getCur_qty()), totalQty)))) * 100;
                    }
                    // Looked up by margin coin. Only the type 2 branch needs it, and when it is
                    // null there the liquidation price stays 0.
                    ContractAccount account = ContractApi.getInstance().getAccountByCoin(contract.getMargin_coin());

                    // Stays 0 for any position type other than 1 or 2, and is then shown as a zero
                    // forced-close price.
                    double liquidationPrice = 0.0d;
                    int position_type = contractPosition.getPosition_type();
                    // Type 1 computes liquidation from the position alone, with no account, while
                    // type 2 also needs the margin-coin account. Both put the edit icon on the
                    // margin value, though only a type 1 click acts on it.
                    if (position_type == 1) {
                        helper.setText(com.chainup.exchange.bikicoin.R.id.tv_open_type, this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_gradually_position));
                        liquidationPrice = ContractCalc.calcLiquidationPrice(contractPosition, null, contractInfo);
                        TextView textView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_margins_value);
                        textView.setCompoundDrawables(null, null, this.mContext.getResources().getDrawable(com.chainup.exchange.bikicoin.R.drawable.icon_cl_position_margin_edit), null);
                    } else if (position_type == 2) {
                        helper.setText(com.chainup.exchange.bikicoin.R.id.tv_open_type, this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_full_position));
                        if (account != null) {
                            liquidationPrice = ContractCalc.calcLiquidationPrice(contractPosition, account, contractInfo);
                        }
                        TextView textView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_margins_value);
                        textView.setCompoundDrawables(null, null, this.mContext.getResources().getDrawable(com.chainup.exchange.bikicoin.R.drawable.icon_cl_position_margin_edit), null);
                    }
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_contract_name, contract.getDisplayName(this.mContext));
                    // Prices are scaled with the price precision, while margin, realised gains,
                    // profit, rate and notional use the value precision.
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_open_price_value, decimal.format(BigDecimalUtils.scale(contractPosition.getAvg_cost_px(), contract.getPrice_index())));
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_forced_close_price_value, decimal.format(BigDecimalUtils.scale(liquidationPrice, contract.getPrice_index())));
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_margins_value, decimal.format(BigDecimalUtils.scale(contractPosition.getIm(), contract.getValue_index())) + " " + contract.getMargin_coin());
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_gains_balance_value, decimal.format(BigDecimalUtils.scale(BigDecimalUtils.scale(contractPosition.getEarnings()), contract.getValue_index())));
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_gains_balance, this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_gains_balance) + " ("
                            + contract.getMargin_coin() + ")");
                    // Only a strictly positive profit gets a "+", but the colour test uses >= 0,
                    // so a profit of exactly 0 shows as "0" in the rise colour.
                    String profitText = decimal.format(BigDecimalUtils.scale(profit, contract.getValue_index()));
                    if (profit > 0.0d) {
                        profitText = "+" + profitText;
                    }
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_floating_gains_balance_value, profitText);
                    ColorUtil.ColorHelper colorUtil = ColorUtil.ColorHelper;
                    helper.setTextColor(com.chainup.exchange.bikicoin.R.id.tv_floating_gains_balance_value, colorUtil.getRiseFallColor(profit >= 0.0d));
                    // Same rule as the profit: "+" only above zero and the rise colour from zero
                    // up, with '%' appended after formatting.
                    String profitRateText = decimal.format(BigDecimalUtils.scale(profitRate, contract.getValue_index())) + '%';
                    if (profitRate > 0.0d) {
                        profitRateText = "+" + profitRateText;
                    }
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_floating_gains_balance_value1, profitRateText);
                    helper.setTextColor(com.chainup.exchange.bikicoin.R.id.tv_floating_gains_balance_value1, colorUtil.getRiseFallColor(profitRate >= 0.0d));
                    // The amount that can still be closed is the held quantity minus the frozen
                    // quantity; for example, 10 held with 3 frozen shows 7.
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_amount_can_be_liquidated_value, volDecimal.format(BigDecimalUtils.subtractToDouble(contractPosition.getCur_qty(), contractPosition.getFreeze_qty())) + " " + this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_contracts_unit));
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_holdings_value, volDecimal.format(BigDecimalUtils.scale(contractPosition.getCur_qty())) + " " + this.mContext.getString(com.chainup.exchange.bikicoin.R.string.sl_str_contracts_unit));
                    // Notional is computed at the average cost price, not a ticker price, so it
                    // does not move with the market.
                    helper.setText(com.chainup.exchange.bikicoin.R.id.tv_tag_price_value, decimal.format(BigDecimalUtils.scale(ContractCalc.calcNotional(contractPosition.getCur_qty(), contractPosition.getAvg_cost_px(), contract), contract.getValue_index())) + " " + contract.getMargin_coin());
                    TextView forcedClosePriceView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_forced_close_price);
                    // New listeners are made on every bind. The row-specific ones capture this
                    // row's contract and position, so a reused view acts on the position it last
                    // displayed.
                    forcedClosePriceView.setOnClickListener(new ForcePricePopupListener(this));

                    TextView floatingGainsView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_floating_gains_balance);
                    floatingGainsView.setOnClickListener(new FloatingGainsPopupListener(this));

                    TextView gainsBalanceView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_gains_balance);
                    gainsBalanceView.setOnClickListener(new GainsBalancePopupListener(this));

                    ImageView shareView = helper.getView(com.chainup.exchange.bikicoin.R.id.iv_share);
                    shareView.setOnClickListener(new ShareClickListener(contract, this, contractPosition));

                    TextView marginsValueView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_margins_value);
                    marginsValueView.setOnClickListener(new MarginClickListener(
                            position_type, this, contractPosition));

                    TextView closePositionView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_close_position);
                    closePositionView.setOnClickListener(new PositionClickListener(this, contractPosition));

                    TextView quickCloseView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_quick_close_position);
                    quickCloseView.setOnClickListener(new QuickCloseClickListener(this, contractPosition));

                    TextView stopProfitLossView = helper.getView(com.chainup.exchange.bikicoin.R.id.tv_stop_profit_loss);
                    stopProfitLossView.setOnClickListener(new StopProfitLossClickListener(this, contractPosition));

                    // Margin summary text; built but not shown anywhere.
                    String debugInfo = "im:" + contractPosition.getIm() + "    oim:" + contractPosition.getOim() + "    mm:" + contractPosition.getMm()

                                          + "   \n开仓均价：" + contractPosition.getAvg_open_px() + "  \n持仓均价：" + contractPosition.getAvg_cost_px();


                    // setGone with true makes the stop row visible. Each price falls back to "--"
                    // when there is no order for the position's pid or its price is empty.
                    if (this.showStopProfitLoss) {
                        helper.setGone(com.chainup.exchange.bikicoin.R.id.ll_stop_profit_loss, true);
                        String stopProfitPrice = "--";
                        ContractOrder profitOrder = this.profitOrders.get(contractPosition.getPid());
                        if (!TextUtils.isEmpty(profitOrder != null ? profitOrder.getPx() : null)) {
                            ContractOrder order = this.profitOrders.get(contractPosition.getPid());
                            stopProfitPrice = decimal.format(BigDecimalUtils.scale(order != null ? order.getPx() : null, contract.getPrice_index()));
                        }
                        String stopLossPrice = "--";

                        ContractOrder lossOrder = this.lossOrders.get(contractPosition.getPid());
                        if (!TextUtils.isEmpty(lossOrder != null ? lossOrder.getPx() : null)) {

                            ContractOrder order = this.lossOrders.get(contractPosition.getPid());
                            stopLossPrice = decimal.format(BigDecimalUtils.scale(order != null ? order.getPx() : null, contract.getPrice_index()));

                        }
                        helper.setText(com.chainup.exchange.bikicoin.R.id.tv_stop_rate_value, stopProfitPrice);
                        helper.setText(com.chainup.exchange.bikicoin.R.id.tv_stop_loss_value, stopLossPrice);
                    } else {
                        helper.setGone(com.chainup.exchange.bikicoin.R.id.ll_stop_profit_loss, false);
                    }
                }
            }
        }
    }

    /**
     * Stores the given maps themselves and the flag. Rows already drawn change only when convert
     * runs for them again, so the list must be refreshed to show the new values.
     */
    public final void setProfitLossOrders(HashMap<Long, ContractOrder> profitMap, HashMap<Long, ContractOrder> lossMap, boolean showStopProfitLoss) {
        this.profitOrders = profitMap;
        this.lossOrders = lossMap;
        this.showStopProfitLoss = showStopProfitLoss;
    }

    /**
     * Shows a one-button tip dialog about the forced-close price; it reads only the adapter's
     * context.
     */
    public static final class ForcePricePopupListener implements View.OnClickListener {
        private final HoldPositionAdapter adapter;

        ForcePricePopupListener(HoldPositionAdapter holdPositionAdapter) {
            this.adapter = holdPositionAdapter;
        }

        @Override
        public void onClick(View view) {
            Context context = HoldPositionAdapter.getContext(adapter);
            String message = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_forced_close_price_tips);
            String title = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.common_text_tip);
            String buttonText = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_isee);
            // The dialog's last three arguments keep their defaults.
            DialogHelper.showConfirmDialog(context, message, true, null, title, buttonText);

        }
    }

    /**
     * Tip dialog for the floating profit label, with text that depends on the PnL price setting.
     */
    public static final class FloatingGainsPopupListener implements View.OnClickListener {
        private final HoldPositionAdapter adapter;

        FloatingGainsPopupListener(HoldPositionAdapter holdPositionAdapter) {
            this.adapter = holdPositionAdapter;
        }

        @Override
        public void onClick(View view) {
            String message;
            // The setting is read at click time, so the tip follows a change made after the row
            // was drawn. A value of 1 selects the _1 string, and any other value the default
            // string.
            if (ConfigHelper.getPnlPriceType(HoldPositionAdapter.getContext(adapter)) == 1) {
                message = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_floating_gains_balance_tips_1);
            } else {
                message = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_floating_gains_balance_tips);
            }
            Context context = HoldPositionAdapter.getContext(adapter);
            String title = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.common_text_tip);
            String buttonText = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_isee);
            DialogHelper.showConfirmDialog(context, message, true, null, title, buttonText);

        }
    }


    /**
     * Tip dialog for the realised gains label. Like the other popups, it reads only the adapter's
     * context.
     */
    public static final class GainsBalancePopupListener implements View.OnClickListener {
        private final HoldPositionAdapter adapter;

        GainsBalancePopupListener(HoldPositionAdapter holdPositionAdapter) {
            this.adapter = holdPositionAdapter;
        }

        @Override
        public void onClick(View view) {
            Context context = HoldPositionAdapter.getContext(adapter);
            String message = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_gains_balance_tips);
            String title = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.common_text_tip);
            String buttonText = HoldPositionAdapter.getContext(adapter).getString(com.chainup.exchange.bikicoin.R.string.sl_str_isee);
            DialogHelper.showConfirmDialog(context, message, true, null, title, buttonText);

        }
    }


    /**
     * Ordinary, non-quick close. It goes through doClosePosition, whose mask forces the flag to
     * false, so the listener receives onClosePosition(position, false).
     */
    public static final class PositionClickListener implements View.OnClickListener {
        ContractPosition position;
        HoldPositionAdapter adapter;

        PositionClickListener(HoldPositionAdapter holdPositionAdapter, com.selvolio.chainup.contract.data.bean.ContractPosition position) {
            this.adapter = holdPositionAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Read at click time, not when the row was bound.
            PositionActionListener listener = this.adapter.listener;
            if (listener != null) {
                PositionActionListener.PositionActionDefaults.doClosePosition(listener, this.position, false, 2, null);
            }
        }
    }

    /**
     * Requests a market (quick) close of this row's position. Nothing happens when no listener is set.
     */
    public static final class QuickCloseClickListener implements View.OnClickListener {
        ContractPosition position;
        HoldPositionAdapter adapter;

        QuickCloseClickListener(HoldPositionAdapter holdPositionAdapter, ContractPosition position) {
            this.adapter = holdPositionAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            PositionActionListener listener = this.adapter.listener;
            if (listener != null) {
                listener.onClosePosition(this.position, true);
            }
        }
    }

    /**
     * Passes this row's position to onStopProfitLoss; when no listener is set, the click does
     * nothing.
     */
    public static final class StopProfitLossClickListener implements View.OnClickListener {
        ContractPosition position;
        HoldPositionAdapter adapter;

        StopProfitLossClickListener(HoldPositionAdapter holdPositionAdapter, com.selvolio.chainup.contract.data.bean.ContractPosition position) {
            this.adapter = holdPositionAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            PositionActionListener listener = this.adapter.listener;
            if (listener != null) {
                listener.onStopProfitLoss(this.position);
            }
        }
    }


    /**
     * Static accessors that expose the adapter's private share call, fragment, listener and
     * context to listener classes outside it, such as ShareClickListener and MarginClickListener.
     */
    public static final void callFetchAndShare(HoldPositionAdapter holdPositionAdapter, String marginCoin, int contractId, long positionId) {
        holdPositionAdapter.fetchAndShare(marginCoin, contractId, positionId);
    }

    public static final BaseFragment getFragment(HoldPositionAdapter holdPositionAdapter) {
        return holdPositionAdapter.fragment;
    }

    public static final PositionActionListener getListener(HoldPositionAdapter holdPositionAdapter) {
        return holdPositionAdapter.listener;
    }

    /**
     * Returns the context held by the base adapter. Callers use it for strings and dialogs, or
     * cast it to Activity.
     */
    public static final Context getContext(HoldPositionAdapter holdPositionAdapter) {
        return holdPositionAdapter.mContext;
    }

    /**
     * Callbacks for row actions. The adapter only forwards the row's position and never changes
     * positions itself.
     */
    public interface PositionActionListener {
        /**
         * closeFlag is true for the quick close and false for the ordinary close.
         */
        void onClosePosition(ContractPosition contractPosition, boolean closeFlag);

        void onMarginEdit(ContractPosition contractPosition);

        void onStopProfitLoss(ContractPosition contractPosition);

        final class PositionActionDefaults {
            /**
             * Bit 2 in mask resets closeFlag to false whatever was passed, and a non-null obj
             * throws UnsupportedOperationException. For example, mask 2 with closeFlag true still
             * calls onClosePosition(position, false), while mask 0 passes the flag through.
             */
            public static void doClosePosition(PositionActionListener listener, ContractPosition contractPosition, boolean closeFlag, int mask, Object obj) {
                if (obj != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: doClosePosition");
                } else if ((mask & 2) != 0) {
                    closeFlag = false;
                }
                listener.onClosePosition(contractPosition, closeFlag);
            }
        }
    }


}
