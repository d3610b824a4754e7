/*
 * Computes and shows a profit-and-loss estimate for a contract position. It follows the contract,
 * symbol, margin mode, leverage and direction held in an activity-scoped CalculateViewModel, and
 * each update stores the value in the base class and refreshes its label. When asked, it derives
 * the margin taken up, position value, profit and profit rate and lists them in CalculateDialog.
 * observeViewModel registers observers with the view lifecycle owner, so it must run once the view
 * exists. Views come through findCachedView, whose cache is emptied when the view is destroyed.
 */
package com.selvolio.chainup.calculate.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.TabInfo;
import com.selvolio.chainup.contract.widget.CalculateDialog;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;
import com.selvolio.chainup.sl.util.DoubleUtil;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.sl.viewmodel.CalculateViewModel;


import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Description:
 *    盈亏计算界面
 */
public final class ProfitCalculateFragment extends ContractCalculateFragment {

    /**
     * Returns the view with this id from the fragment's current view and remembers each lookup for
     * later updates. Before the view exists it returns null and caches nothing. A lookup that
     * finds nothing stores null, which reads as a miss, so that id is searched again.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        this.viewCache.put(id, found);
        return found;
    }
    /**
     * Maps view ids to views of the current hierarchy. It is created lazily and cleared in
     * clearViewCache so that stale views are never reused.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void observeViewModel() {
        // Type 0 is set for this profit screen; the liquidation screen sets 1.
        setCalculateType(0);
        initViews();
        initListeners();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // Because the provider is scoped to the activity, this fragment shares the
        // CalculateViewModel instance with other fragments of the same activity.
        CalculateViewModel calculateViewModel = new ViewModelProvider(activity).get(CalculateViewModel.class);
        // Observers use this fragment's view as lifecycle owner, so they go with the view and the
        // next view gets the current choices.
        calculateViewModel.getContractId().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                // A null contract id is skipped and the previous one remains.
                if (str != null) {
                    ProfitCalculateFragment.this.updateContractId(str);
                }
            }
        });
        calculateViewModel.getSymbol().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                if (str != null) {
                    ProfitCalculateFragment.this.updateSymbol(str);
                }
            }
        });
        calculateViewModel.getCrossMode().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                // The mode is stored as received, null included. It decides which leverage slot
                // later leverage updates fill.
                ProfitCalculateFragment.this.setCrossMode(bool);
            }
        });
        calculateViewModel.getLeverage().observe(getViewLifecycleOwner(), new Observer<TabInfo>() {
            @Override
            public final void onChanged(TabInfo tabInfo) {
                // An arriving leverage replaces the cross slot in cross mode and the isolated slot
                // otherwise; the untouched slot keeps its earlier tab. The label shows the stored
                // tab's name, or nothing when that tab is null.
                String str = null;
                if (ProfitCalculateFragment.this.isCrossMode()) {
                    ProfitCalculateFragment.this.setCrossLeverage(tabInfo);
                    TextView textView = (TextView) ProfitCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                    TabInfo crossLeverage = ProfitCalculateFragment.this.getCrossLeverage();
                    if (crossLeverage != null) {
                        str = crossLeverage.getName();
                    }
                    textView.setText(str);
                    return;
                }
                ProfitCalculateFragment.this.setIsolatedLeverage(tabInfo);
                TextView textView2 = (TextView) ProfitCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                TabInfo isolatedLeverage = ProfitCalculateFragment.this.getIsolatedLeverage();
                if (isolatedLeverage != null) {
                    str = isolatedLeverage.getName();
                }
                textView2.setText(str);
            }
        });
        calculateViewModel.getDirection().observe(getViewLifecycleOwner(), new Observer<TabInfo>() {
            @Override
            public final void onChanged(TabInfo tabInfo) {
                // Stores the chosen direction and shows its name, or an empty label for null.
                ProfitCalculateFragment.this.setDirection(tabInfo);
                TextView textView = (TextView) ProfitCalculateFragment.this.findCachedView(ViewIds.tv_direction_value);
                TabInfo direction = ProfitCalculateFragment.this.getDirection();
                textView.setText(direction != null ? direction.getName() : null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sl_fragment_contract_calculate_item;
    }

    @Override
    public void showCalculateResult() {
        DecimalFormat decimalFormat = NumberUtil.getDecimal(-1);
        double positionValue = ContractCalc.calcNotional(getVolume(), getOpenPrice(), getContract());
        TabInfo leverageInfo = isCrossMode() ? getCrossLeverage() : getIsolatedLeverage();
        // The index of the selected leverage tab is used as the leverage number. With no leverage
        // or direction selected, this throws before anything is shown.
        int leverage = leverageInfo.getIndex();
        TabInfo directionInfo = getDirection();
        int direction = directionInfo.getIndex();
        // Margin is derived from the position value, passed as formatted text, and the leverage
        // index. It is the divisor of the profit rate below.
        double margin = ContractCalc.calcInitialMargin(decimalFormat.format(positionValue), leverage, getContract());
        ContractOrder contractOrder = new ContractOrder();
        contractOrder.setLeverage(leverage);
        contractOrder.setQty(getVolume());
        contractOrder.setPosition_type(1);
        contractOrder.setPx(getOpenPrice());
        contractOrder.setCategory(1);
        double rawProfit;
        // Direction tab 0 is treated as long, and every other index, not just 1, as short. Profit
        // uses volume, open and close prices, the contract's face value and its isReserve flag.
        if (direction == 0) {
            contractOrder.setSide(1);
            Contract contract = getContract();
            rawProfit = ContractCalc.calcLongProfit(getVolume(), getOpenPrice(), getClosePrice(), contract.getFace_value(), contract.isReserve());
        } else {
            contractOrder.setSide(4);
            Contract contract = getContract();
            rawProfit = ContractCalc.calcShortProfit(getVolume(), getOpenPrice(), getClosePrice(), contract.getFace_value(), contract.isReserve());
        }
        double profit = rawProfit + 0.0d;
        // Profit rate is profit over margin as a percentage. For example, profit 5 on margin 50
        // gives 0.1 × 100 = 10, shown as 10%.
        double profitRate = DoubleUtil.divide(profit, margin) * 100;
        StringBuilder sb = new StringBuilder();
        // The margin is formatted without rounding to the contract's precision, wrapped in a
        // fixed-color font tag and followed by the margin coin.
        sb.append("<font color=\"#FF9E12\">");
        sb.append(decimalFormat.format(margin));
        sb.append(" </font> ");
        Contract contract = getContract();
        sb.append(contract != null ? contract.getMargin_coin() : null);
        String marginText = sb.toString();
        // The rows reach the dialog in this order: margin taken up, position value, profit, profit
        // rate.
        ArrayList<TabInfo> rows = new ArrayList<>();
        rows.add(new TabInfo(getString(R.string.sl_str_take_up_margin), marginText));
        rows.add(new TabInfo(getString(R.string.sl_str_position_value), decimalFormat.format(DoubleUtil.round(positionValue, contract.getValue_index())) + contract.getMargin_coin()));
        // Profit is rounded to the contract's value_index decimals, and the margin coin is
        // appended with no space.
        rows.add(new TabInfo(getString(R.string.sl_str_pl), decimalFormat.format(DoubleUtil.round(profit, contract.getValue_index())) + contract.getMargin_coin()));
        // The rate is always rounded to 2 decimals, whatever the contract's value_index.
        rows.add(new TabInfo(getString(R.string.sl_str_profit_rate1), decimalFormat.format(DoubleUtil.round(profitRate, 2)) + "%"));
        AppCompatActivity hostActivity = getHostActivity();
        Objects.requireNonNull(hostActivity);
        CalculateDialog.INSTANCE.show(hostActivity, rows);
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first, then the cache is emptied so that a recreated view is
        // looked up again.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
