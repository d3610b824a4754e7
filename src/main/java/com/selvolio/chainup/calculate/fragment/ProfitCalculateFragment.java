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

import kotlin.jvm.internal.Intrinsics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:
 *    盈亏计算界面
 */
public final class ProfitCalculateFragment extends ContractCalculateFragment {

    /**
     * Returns the view for the id from this fragment's own cache, looking it up in the current
     * view hierarchy only on a miss. Returns null while the fragment has no view, and stores
     * nothing then.
     */
    @Override
    public View findCachedView(int i) {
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
     * Sets the calculator to type 0 before the views are set up, then binds the shared selections
     * to this page.
     */
    @Override
    public void observeViewModel() {
        setCalculateType(0);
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
                    ProfitCalculateFragment.this.updateContractId(str);
                }
            }
        });
        LiveData symbolData = calculateViewModel.getSymbol();
        symbolData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public final void onChanged(String str) {
                if (str != null) {
                    ProfitCalculateFragment.this.updateSymbol(str);
                }
            }
        });
        LiveData crossModeData = calculateViewModel.getCrossMode();
        crossModeData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                ContractCalculateFragment contractCalculateFragment = ProfitCalculateFragment.this;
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
                if (ProfitCalculateFragment.this.isCrossMode()) {
                    ProfitCalculateFragment.this.setCrossLeverage(tabInfo);
                    TextView textView = (TextView) ProfitCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_leverage_value");
                    TabInfo crossLeverage = ProfitCalculateFragment.this.getCrossLeverage();
                    if (crossLeverage != null) {
                        str = crossLeverage.getName();
                    }
                    textView.setText(str);
                    return;
                }
                ProfitCalculateFragment.this.setIsolatedLeverage(tabInfo);
                TextView textView2 = (TextView) ProfitCalculateFragment.this.findCachedView(ViewIds.tv_leverage_value);
                Intrinsics.checkNotNullExpressionValue(textView2, "tv_leverage_value");
                TabInfo isolatedLeverage = ProfitCalculateFragment.this.getIsolatedLeverage();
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
                ProfitCalculateFragment.this.setDirection(tabInfo);
                TextView textView = (TextView) ProfitCalculateFragment.this.findCachedView(ViewIds.tv_direction_value);
                Intrinsics.checkNotNullExpressionValue(textView, "tv_direction_value");
                TabInfo direction = ProfitCalculateFragment.this.getDirection();
                textView.setText(direction != null ? direction.getName() : null);
            }
        });
    }

    /**
     * Both calculator pages inflate this same layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.sl_fragment_contract_calculate_item;
    }

    /**
     * Computes margin, position value, profit from open to close price and profit rate, and shows
     * them in a dialog.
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
        // Margin is taken from the position value as formatted text and the leverage.
        double margin = ContractCalc.calcInitialMargin(decimalFormat.format(positionValue), leverage, getContract());
        ContractOrder contractOrder = new ContractOrder();
        contractOrder.setLeverage(leverage);
        contractOrder.setQty(getVolume());
        contractOrder.setPosition_type(1);
        contractOrder.setPx(getOpenPrice());
        contractOrder.setCategory(1);
        double rawProfit;
        // Only direction 0 is priced as long. Every other index takes the short branch, including
        // values other than 1.
        if (direction == 0) {
            contractOrder.setSide(1);
            String volume = getVolume();
            String openPrice = getOpenPrice();
            String closePrice = getClosePrice();
            Contract contract = getContract();
            Intrinsics.checkNotNull(contract);
            String faceValue = contract.getFace_value();
            Contract contract2 = getContract();
            Intrinsics.checkNotNull(contract2);
            rawProfit = ContractCalc.calcLongProfit(volume, openPrice, closePrice, faceValue, contract2.isReserve());
        } else {
            contractOrder.setSide(4);
            String volume = getVolume();
            String openPrice = getOpenPrice();
            String closePrice = getClosePrice();
            Contract contract = getContract();
            Intrinsics.checkNotNull(contract);
            String faceValue = contract.getFace_value();
            Contract contract2 = getContract();
            Intrinsics.checkNotNull(contract2);
            rawProfit = ContractCalc.calcShortProfit(volume, openPrice, closePrice, faceValue, contract2.isReserve());
        }
        double profit = rawProfit + 0.0d;
        // Profit rate is profit over margin as a percentage, e.g. profit 5 on margin 50 gives 10.
        double profitRate = DoubleUtil.divide(profit, margin) * 100;
        StringBuilder sb = new StringBuilder();
        // The margin is wrapped in a font tag so the dialog can show it highlighted. Unlike the
        // other values it is not rounded to the contract precision first.
        sb.append("<font color=\"#FF9E12\">");
        sb.append(decimalFormat.format(margin));
        sb.append(" </font> ");
        Contract contract = getContract();
        sb.append(contract != null ? contract.getMargin_coin() : null);
        String marginText = sb.toString();
        ArrayList<TabInfo> arrayList = new ArrayList<>();
        String string = getString(R.string.sl_str_take_up_margin);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.sl_str_take_up_margin)");
        arrayList.add(new TabInfo(string, marginText));
        String string2 = getString(R.string.sl_str_position_value);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.sl_str_position_value)");
        StringBuilder sb3 = new StringBuilder();
        Contract contract2 = getContract();
        Intrinsics.checkNotNull(contract2);
        sb3.append(decimalFormat.format(DoubleUtil.round(positionValue, contract2.getValue_index())));
        Contract contract3 = getContract();
        Intrinsics.checkNotNull(contract3);
        sb3.append(contract3.getMargin_coin());
        arrayList.add(new TabInfo(string2, sb3.toString()));
        String string3 = getString(R.string.sl_str_pl);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.sl_str_pl)");
        StringBuilder sb4 = new StringBuilder();
        Contract contract4 = getContract();
        Intrinsics.checkNotNull(contract4);
        sb4.append(decimalFormat.format(DoubleUtil.round(profit, contract4.getValue_index())));
        Contract contract5 = getContract();
        sb4.append(contract5 != null ? contract5.getMargin_coin() : null);
        arrayList.add(new TabInfo(string3, sb4.toString()));
        String string4 = getString(R.string.sl_str_profit_rate1);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.sl_str_profit_rate1)");
        StringBuilder sb5 = new StringBuilder();
        // The rate is rounded to 2 decimals regardless of the contract's precision.
        sb5.append(decimalFormat.format(DoubleUtil.round(profitRate, 2)).toString());
        sb5.append("%");
        arrayList.add(new TabInfo(string4, sb5.toString()));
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
