package com.selvolio.chainup.calculate.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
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

import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:
 *    平仓计算界面
 */
public final class LiquidationCalculateFragment extends ContractCalculateFragment {

    /**
     * Returns the view for the id from this fragment's own cache, looking it up in the current
     * view hierarchy only on a miss. Returns null while the fragment has no view, and stores
     * nothing then.
     */
    @Override
    public View findCachedView(int i) {
        // The map is created on first use and only emptied, never dropped, by clearViewCache.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A lookup that found nothing is stored as null, so that id is looked up again on every
        // call.
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
    private HashMap viewCache;

    /**
     * Sets the calculator to type 1 before the views are set up, then binds the shared selections
     * to this page.
     */
    @Override
    public void observeViewModel() {
        setCalculateType(1);
        initViews();
        initListeners();
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        // Scoped to the activity, so every calculator page under it reads the same contract, mode,
        // leverage and direction.
        ViewModel viewModel = new ViewModelProvider(activity).get(CalculateViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(activi\u2026(SlViewModel::class.java)");
        CalculateViewModel calculateViewModel = (CalculateViewModel) viewModel;
        LiveData contractIdData = calculateViewModel.getContractId();
        // Observers use this fragment's view as lifecycle owner, so they go with the view and the
        // next view gets the current choices.
        contractIdData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                if (str != null) {
                    LiquidationCalculateFragment.this.updateContractId(str);
                }
            }
        });
        LiveData symbolData = calculateViewModel.getSymbol();
        symbolData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                if (str != null) {
                    LiquidationCalculateFragment.this.updateSymbol(str);
                }
            }
        });
        LiveData crossModeData = calculateViewModel.getCrossMode();
        crossModeData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                ContractCalculateFragment contractCalculateFragment = LiquidationCalculateFragment.this;
                // A null mode value throws here instead of being read as false.
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                contractCalculateFragment.setCrossMode(bool.booleanValue());
            }
        });
        LiveData leverageData = calculateViewModel.getLeverage();
        leverageData.observe(getViewLifecycleOwner(), new Observer<TabInfo>() {
            @Override
            public final void onChanged(TabInfo tabInfo) {
                String str = null;
                if (LiquidationCalculateFragment.this.isCrossMode()) {
                    LiquidationCalculateFragment.this.setCrossLeverage(tabInfo);
                    TextView textView = (TextView) LiquidationCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_leverage_value");
                    TabInfo crossLeverage = LiquidationCalculateFragment.this.getCrossLeverage();
                    if (crossLeverage != null) {
                        str = crossLeverage.getName();
                    }
                    textView.setText(str);
                    return;
                }
                LiquidationCalculateFragment.this.setIsolatedLeverage(tabInfo);
                TextView textView2 = (TextView) LiquidationCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                Intrinsics.checkNotNullExpressionValue(textView2, "tv_leverage_value");
                TabInfo isolatedLeverage = LiquidationCalculateFragment.this.getIsolatedLeverage();
                if (isolatedLeverage != null) {
                    str = isolatedLeverage.getName();
                }
                textView2.setText(str);
            }
        });
        LiveData directionData = calculateViewModel.getDirection();
        directionData.observe(getViewLifecycleOwner(), new Observer<TabInfo>() {
            @Override
            public final void onChanged(TabInfo tabInfo) {
                LiquidationCalculateFragment.this.setDirection(tabInfo);
                TextView textView = (TextView) LiquidationCalculateFragment.this.findCachedView(ViewIds.tv_direction_value);
                Intrinsics.checkNotNullExpressionValue(textView, "tv_direction_value");
                TabInfo direction = LiquidationCalculateFragment.this.getDirection();
                textView.setText(direction != null ? direction.getName() : null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sl_fragment_contract_calculate_item;
    }

    /**
     * Builds a one-way, open-position order from the entered volume and open price and shows
     * liquidation price, position value and both margin rates in a dialog.
     */
    @Override
    public void showCalculateResult() {
        DecimalFormat decimalFormat = NumberUtil.getDecimal(-1);
        Intrinsics.checkNotNullExpressionValue(decimalFormat, "NumberUtil.getDecimal(-1)");
        double positionValue = ContractCalc.calcNotional(getVolume(), getOpenPrice(), getContract());
        TabInfo leverageInfo = isCrossMode() ? getCrossLeverage() : getIsolatedLeverage();
        // The index of the selected leverage tab is used as the leverage number. With no leverage
        // or direction selected, the null check throws before anything is shown.
        Integer leverageIndex = leverageInfo != null ? leverageInfo.getIndex() : null;
        Intrinsics.checkNotNull(leverageIndex);
        int leverage = leverageIndex.intValue();
        TabInfo directionInfo = getDirection();
        Integer directionIndex = directionInfo != null ? directionInfo.getIndex() : null;
        Intrinsics.checkNotNull(directionIndex);
        int direction = directionIndex.intValue();
        ContractOrder contractOrder = new ContractOrder();
        contractOrder.setInstrument_id(getContractId());
        contractOrder.setLeverage(leverage);
        contractOrder.setQty(getVolume());
        contractOrder.setPosition_type(1);
        contractOrder.setPx(getOpenPrice());
        contractOrder.setCategory(1);
        // Direction 0 maps to side 1 and direction 1 to side 4. Any other index leaves the side
        // unset.
        if (direction == 0) {
            contractOrder.setSide(1);
        } else if (direction == 1) {
            contractOrder.setSide(4);
        }
        double liquidationPrice = ContractCalc.calculateLiquidationPrice(contractOrder, null, getContract());
        // Initial margin rate is 1 / leverage as a percentage with 2 decimals, e.g. leverage 20
        // gives 0.05, shown as 5.00%.
        BigDecimal initialMarginRate = BigDecimalUtils.multiply(BigDecimalUtils.divide("1", String.valueOf(leverage)).toPlainString(), "100", 2);
        // The maintenance rate is looked up from the position value as formatted text, so it uses
        // the same rounding as the displayed value.
        BigDecimal maintenanceMarginRate = BigDecimalUtils.multiply(String.valueOf(ContractCalc.calcMmrRate(decimalFormat.format(positionValue), getContract())), "100", 2);
        StringBuilder sb = new StringBuilder();
        // The price is wrapped in a font tag so the dialog can show it highlighted, rounded to the
        // contract's price precision.
        sb.append("<font color=\"#FF9E12\">");
        Contract contract = getContract();
        Intrinsics.checkNotNull(contract);
        sb.append(decimalFormat.format(DoubleUtil.round(liquidationPrice, contract.getPrice_index())));
        sb.append(" </font> ");
        Contract contract2 = getContract();
        sb.append(contract2 != null ? contract2.getQuote_coin() : null);
        String liquidationPriceText = sb.toString();
        ArrayList<TabInfo> arrayList = new ArrayList<>();
        String string = getString(R.string.sl_str_forced_close_price);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.sl_str_forced_close_price)");
        arrayList.add(new TabInfo(string, liquidationPriceText));
        String string2 = getString(R.string.sl_str_position_value);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.sl_str_position_value)");
        StringBuilder sb3 = new StringBuilder();
        Contract contract3 = getContract();
        Intrinsics.checkNotNull(contract3);
        sb3.append(decimalFormat.format(DoubleUtil.round(positionValue, contract3.getValue_index())));
        Contract contract4 = getContract();
        Intrinsics.checkNotNull(contract4);
        sb3.append(contract4.getMargin_coin());
        arrayList.add(new TabInfo(string2, sb3.toString()));
        String string3 = getString(R.string.sl_str_initial_margin_rate);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.sl_str_initial_margin_rate)");
        arrayList.add(new TabInfo(string3, initialMarginRate + "%"));
        String string4 = getString(R.string.sl_str_maintenance_margin_rate);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.sl_str_maintenance_margin_rate)");
        arrayList.add(new TabInfo(string4, maintenanceMarginRate + "%"));
        CalculateDialog calculateDialog = CalculateDialog.INSTANCE;
        AppCompatActivity hostActivity = getHostActivity();
        Intrinsics.checkNotNull(hostActivity);
        calculateDialog.show(hostActivity, arrayList);
    }

    /**
     * The cache is emptied with the view, so views from a destroyed hierarchy are not handed out
     * after it is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
