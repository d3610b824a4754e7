/*
 * Computes and shows a liquidation estimate for a contract position. It follows the contract,
 * symbol, margin mode, leverage and direction held in an activity-scoped CalculateViewModel, and
 * each update stores the value in the base class and refreshes its label. When asked, it derives
 * the liquidation price, position value and initial and maintenance margin rates and lists them in
 * CalculateDialog. observeViewModel registers observers with the view lifecycle owner, so it must
 * run once the view exists. Leverage is kept apart for cross and isolated modes, and the result
 * reads the slot for the current mode.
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
import com.selvolio.chainup.common.BigDecimalUtils;


import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Description:
 *    平仓计算界面
 */
public final class LiquidationCalculateFragment extends ContractCalculateFragment {

    /**
     * Returns the view with this id from the fragment's current view and remembers each lookup, so
     * repeated observer updates skip findViewById. Before the view exists it returns null and
     * caches nothing. A lookup that finds nothing stores null, which reads as a miss, so that id
     * is searched again next time.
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
     * Maps view ids to views of the current view hierarchy. It is created on first lookup and
     * emptied in clearViewCache, so views of a destroyed hierarchy are not handed out again.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void observeViewModel() {
        // Type 1 is set for this liquidation screen; the profit screen sets 0.
        setCalculateType(1);
        initViews();
        initListeners();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // The provider is scoped to the activity, so this fragment reads the same
        // CalculateViewModel instance as any other fragment of that activity that asks for it.
        CalculateViewModel calculateViewModel = new ViewModelProvider(activity).get(CalculateViewModel.class);
        // Observers use this fragment's view as lifecycle owner, so they go with the view and the
        // next view gets the current choices.
        calculateViewModel.getContractId().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                // A null contract id is ignored and the previous one stays in effect.
                if (str != null) {
                    LiquidationCalculateFragment.this.updateContractId(str);
                }
            }
        });
        calculateViewModel.getSymbol().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                if (str != null) {
                    LiquidationCalculateFragment.this.updateSymbol(str);
                }
            }
        });
        calculateViewModel.getCrossMode().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                // The value is passed through as is, including null.
                LiquidationCalculateFragment.this.setCrossMode(bool);
            }
        });
        calculateViewModel.getLeverage().observe(getViewLifecycleOwner(), new Observer<TabInfo>() {
            @Override
            public final void onChanged(TabInfo tabInfo) {
                // The new leverage goes to the slot of the mode in effect when it arrives: cross
                // mode replaces the cross leverage, otherwise the isolated one is replaced, and
                // the other slot keeps its old value. The label shows the stored tab's name, or is
                // cleared when that tab is null.
                String str = null;
                if (LiquidationCalculateFragment.this.isCrossMode()) {
                    LiquidationCalculateFragment.this.setCrossLeverage(tabInfo);
                    TextView textView = (TextView) LiquidationCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                    TabInfo crossLeverage = LiquidationCalculateFragment.this.getCrossLeverage();
                    if (crossLeverage != null) {
                        str = crossLeverage.getName();
                    }
                    textView.setText(str);
                    return;
                }
                LiquidationCalculateFragment.this.setIsolatedLeverage(tabInfo);
                TextView textView2 = (TextView) LiquidationCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                TabInfo isolatedLeverage = LiquidationCalculateFragment.this.getIsolatedLeverage();
                if (isolatedLeverage != null) {
                    str = isolatedLeverage.getName();
                }
                textView2.setText(str);
            }
        });
        calculateViewModel.getDirection().observe(getViewLifecycleOwner(), new Observer<TabInfo>() {
            @Override
            public final void onChanged(TabInfo tabInfo) {
                LiquidationCalculateFragment.this.setDirection(tabInfo);
                // Stores the chosen direction and shows its name, or clears the label when it is
                // null.
                TextView textView = (TextView) LiquidationCalculateFragment.this.findCachedView(ViewIds.tv_direction_value);
                TabInfo direction = LiquidationCalculateFragment.this.getDirection();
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
        // The order carries contract id, leverage, quantity and price so ContractCalc can derive
        // the liquidation price of this position.
        ContractOrder contractOrder = new ContractOrder();
        contractOrder.setInstrument_id(getContractId());
        contractOrder.setLeverage(leverage);
        contractOrder.setQty(getVolume());
        contractOrder.setPosition_type(1);
        contractOrder.setPx(getOpenPrice());
        contractOrder.setCategory(1);
        // Direction tab 0 maps to side 1 and tab 1 to side 4. Any other index leaves the side
        // unset.
        if (direction == 0) {
            contractOrder.setSide(1);
        } else if (direction == 1) {
            contractOrder.setSide(4);
        }
        double liquidationPrice = ContractCalc.calculateLiquidationPrice(contractOrder, null, getContract());
        // Initial margin rate is 100 / leverage as a percentage with 2 places. For example,
        // leverage 20 gives 1 / 20 = 0.05, and 0.05 × 100 = 5.00.
        BigDecimal initialMarginRate = BigDecimalUtils.multiply(BigDecimalUtils.divide("1", String.valueOf(leverage)).toPlainString(), "100", 2);
        // The maintenance margin rate comes from ContractCalc for the position value, passed as
        // formatted text, and is then scaled to a percentage with 2 places.
        BigDecimal maintenanceMarginRate = BigDecimalUtils.multiply(String.valueOf(ContractCalc.calcMmrRate(decimalFormat.format(positionValue), getContract())), "100", 2);
        StringBuilder sb = new StringBuilder();
        // The liquidation price is rounded to the contract's price_index decimals, wrapped in a
        // font tag with a fixed color and followed by the quote coin.
        sb.append("<font color=\"#FF9E12\">");
        Contract contract = getContract();
        sb.append(decimalFormat.format(DoubleUtil.round(liquidationPrice, contract.getPrice_index())));
        sb.append(" </font> ");
        sb.append(contract.getQuote_coin());
        String liquidationPriceText = sb.toString();
        // Each row is a label and value pair. The rows reach the dialog in this order: liquidation
        // price, position value, initial margin rate, maintenance margin rate.
        ArrayList<TabInfo> rows = new ArrayList<>();
        rows.add(new TabInfo(getString(R.string.sl_str_forced_close_price), liquidationPriceText));
        // Position value is rounded to value_index decimals, and the margin coin is appended with
        // no space.
        rows.add(new TabInfo(getString(R.string.sl_str_position_value), decimalFormat.format(DoubleUtil.round(positionValue, contract.getValue_index())) + contract.getMargin_coin()));
        rows.add(new TabInfo(getString(R.string.sl_str_initial_margin_rate), initialMarginRate + "%"));
        rows.add(new TabInfo(getString(R.string.sl_str_maintenance_margin_rate), maintenanceMarginRate + "%"));
        AppCompatActivity hostActivity = getHostActivity();
        Objects.requireNonNull(hostActivity);
        CalculateDialog.INSTANCE.show(hostActivity, rows);
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first; the cache is then emptied so that a recreated view is
        // searched afresh.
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
