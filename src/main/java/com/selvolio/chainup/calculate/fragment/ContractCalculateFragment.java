/*
 * Base for the contract calculator pages. It shows the inputs of its page type and seeds the
 * Activity-scoped CalculateViewModel with a first contract, margin mode, leverage and direction
 * when none is set yet. Its pickers write the user's choices back into that view model. The public
 * update and set methods copy values into this class's fields, which the pickers and the input
 * check read.
 */
package com.selvolio.chainup.calculate.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.TabInfo;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.sl.viewmodel.CalculateViewModel;
import com.selvolio.chainup.ui.dialog.DialogHelper;
import com.selvolio.chainup.util.ToastUtil;

import java.util.ArrayList;

/**
 * The calculator pages: quantity, open price and (profit page) close price are typed; the contract,
 * margin mode, leverage and direction are kept in the Activity's CalculateViewModel, so every
 * calculator page of the Activity shows the same choice. The subclass binds those in
 * observeViewModel() and computes in showCalculateResult(), run by the calculate button once the
 * inputs are complete.
 */
public abstract class ContractCalculateFragment extends BaseFragment {
    /** Leverages offered, kept within the contract's range. */
    private static final int[] LEVERAGES = {1, 2, 3, 5, 10, 20, 25, 50, 75, 100, 125};

    /**
     * Set through setCalculateType before the view exists; initViews reads it to show or hide the
     * close-price row, and missingInput reads it to decide whether a close price is needed.
     */
    private int calculateType;
    private int contractId;
    private Contract contract;
    /**
     * crossMode, the two leverages and direction are local copies filled through the setters
     * below; the pickers read them to preselect an entry.
     */
    private boolean crossMode;
    private TabInfo crossLeverage;
    private TabInfo isolatedLeverage;
    private TabInfo direction;
    private CalculateViewModel viewModel;
    private g.n.a.b dialog;

    public abstract View findCachedView(int id);

    public abstract void clearViewCache();

    public abstract void observeViewModel();

    public abstract void showCalculateResult();

    @Override
    protected void initView() {
        // Runs from initView, before initViews assigns viewModel.
        observeViewModel();
    }

    /** 0 the profit page, 1 the liquidation page (no close price). */
    public void setCalculateType(int type) {
        calculateType = type;
    }

    /**
     * Shows the inputs of the page's type and gives the shared choices their first values: the
     * contract of the Activity's "contractId" extra (1 without it), isolated margin, 10X (within
     * the contract's range) and long.
     */
    public void initViews() {
        // Scoped to the Activity, so every calculator page in it shares one instance and one set
        // of choices.
        viewModel = new ViewModelProvider(requireActivity()).get(CalculateViewModel.class);
        findCachedView(R.id.ll_close_price).setVisibility(calculateType == 0 ? View.VISIBLE : View.GONE);
        // A contract id is already present when another page or an earlier view has seeded the
        // choices, so they are kept.
        if (viewModel.getContractId().getValue() != null) return;
        int id = requireActivity().getIntent().getIntExtra("contractId", 1);
        if (ContractManager.getContract(id) != null) chooseFirst(ContractManager.getContract(id));
        else ContractApi.getInstance().getContracts(0, (code, msg, list) -> {
            // Skips seeding if the view is gone, another page has seeded meanwhile, or the
            // contract is still unknown.
            if (getView() != null && viewModel.getContractId().getValue() == null && ContractManager.getContract(id) != null)
                chooseFirst(ContractManager.getContract(id));
        });
    }

    private void chooseFirst(Contract c) {
        ArrayList<TabInfo> leverages = leverages(c);
        viewModel.getContractId().setValue(String.valueOf(c.getInstrument_id()));
        viewModel.getSymbol().setValue(c.getSymbol());
        viewModel.getCrossMode().setValue(false);
        // Aims for 10X within the offered range: for tabs 20X to 125X, max(20, min(10, 125)) gives
        // 20X; for 1X to 5X, max(1, min(10, 5)) gives 5X.
        viewModel.getLeverage().setValue(leverageTab(Math.max(leverages.get(0).getIndex(), Math.min(10, leverages.get(leverages.size() - 1).getIndex()))));
        viewModel.getDirection().setValue(directions().get(0));
    }

    /** The leverage, direction and margin-mode pickers and the calculate button. */
    public void initListeners() {
        findCachedView(R.id.rl_leverage).setOnClickListener(v -> {
            // Ignored until updateContractId finds a cached contract, because the options depend
            // on its leverage bounds.
            if (contract == null) return;
            ArrayList<TabInfo> tabs = leverages(contract);
            // Preselects the leverage kept for the current margin mode, or entry 0 when none is
            // kept.
            TabInfo current = crossMode ? crossLeverage : isolatedLeverage;
            dialog = DialogHelper.showTabDialog(requireActivity(), tabs, current == null ? 0 : current.getIndex(), position -> {
                dialog.dismiss();
                // The pick goes to the shared view model, not to the local fields.
                viewModel.getLeverage().setValue(tabs.get(position));
            });
        });
        findCachedView(R.id.rl_direction).setOnClickListener(v -> {
            ArrayList<TabInfo> tabs = directions();
            dialog = DialogHelper.showTabDialog(requireActivity(), tabs, direction == null ? 0 : direction.getIndex(), position -> {
                dialog.dismiss();
                viewModel.getDirection().setValue(tabs.get(position));
            });
        });
        ((RadioGroup) findCachedView(R.id.rg_position)).setOnCheckedChangeListener((group, id) -> viewModel.getCrossMode().setValue(id == R.id.rb_full_position));
        findCachedView(R.id.btn_calculate).setOnClickListener(v -> {
            String missing = missingInput();
            if (missing != null) ToastUtil.show(requireContext(), missing);
            else showCalculateResult();
        });
    }

    /** The message for the first input that is missing or not above zero, or null when all are given. */
    private String missingInput() {
        if (contract == null) return getString(R.string.sl_ui2_no_contract);
        // An empty field reads as "0" through text(), so it fails here just as a typed zero does.
        if (BigDecimalUtils.scale(getVolume()) <= 0) return getString(R.string.sl_ui2_input_volume);
        if (BigDecimalUtils.scale(getOpenPrice()) <= 0) return getString(R.string.cl_input_the_open_price_str);
        // The liquidation page (type 1) skips the close price.
        if (calculateType == 0 && BigDecimalUtils.scale(getClosePrice()) <= 0) return getString(R.string.sl_ui2_input_close_price);
        return null;
    }

    private ArrayList<TabInfo> leverages(Contract c) {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        int min = (int) BigDecimalUtils.scale(c.getMin_leverage()), max = (int) BigDecimalUtils.scale(c.getMax_leverage());
        // Keeps the preset leverages inside the contract's bounds in ascending order: bounds 1 and
        // 20 give 1X, 2X, 3X, 5X, 10X and 20X.
        for (int l : LEVERAGES) if (l >= min && l <= max) tabs.add(leverageTab(l));
        // When no preset fits, as with bounds 150 and 200, the single tab is the lower bound,
        // 150X; a lower bound under 1 gives 1X. The list is never empty, so chooseFirst can read
        // its first and last entries.
        if (tabs.isEmpty()) tabs.add(leverageTab(Math.max(min, 1)));
        return tabs;
    }

    private TabInfo leverageTab(int leverage) {
        // The tab's index is the leverage value itself, not its position in the list.
        return new TabInfo(leverage + "X", leverage);
    }

    private ArrayList<TabInfo> directions() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(getString(R.string.sl_str_open_long), 0));
        tabs.add(new TabInfo(getString(R.string.sl_str_open_short), 1));
        return tabs;
    }

    public void updateContractId(String id) {
        // Throws NumberFormatException on text that is not an integer.
        contractId = Integer.parseInt(id);
        contract = ContractManager.getContract(contractId);
        // A contract missing from ContractManager leaves the unit labels unchanged and contract
        // null. The leverage picker then stays inert and calculate reports no contract.
        if (contract != null) {
            ((TextView) findCachedView(R.id.tv_price_unit)).setText(contract.getQuote_coin());
            ((TextView) findCachedView(R.id.tv_close_price_unit)).setText(contract.getQuote_coin());
        }
    }

    public void updateSymbol(String symbol) {
        ((TextView) findCachedView(R.id.tv_contract_value)).setText(symbol);
    }

    /** The leverage kept for the other mode serves this one until one is picked for it. */
    public void setCrossMode(boolean crossMode) {
        this.crossMode = crossMode;
        ((RadioGroup) findCachedView(R.id.rg_position)).check(crossMode ? R.id.rb_full_position : R.id.rb_gradually_position);
        // Example: with isolated at 20X and no cross leverage yet, switching to cross makes cross
        // 20X as well.
        if (crossMode && crossLeverage == null) crossLeverage = isolatedLeverage;
        if (!crossMode && isolatedLeverage == null) isolatedLeverage = crossLeverage;
    }

    public boolean isCrossMode() {
        return crossMode;
    }

    public TabInfo getCrossLeverage() {
        return crossLeverage;
    }

    public void setCrossLeverage(TabInfo crossLeverage) {
        this.crossLeverage = crossLeverage;
    }

    public TabInfo getIsolatedLeverage() {
        return isolatedLeverage;
    }

    public void setIsolatedLeverage(TabInfo isolatedLeverage) {
        this.isolatedLeverage = isolatedLeverage;
    }

    public TabInfo getDirection() {
        return direction;
    }

    public void setDirection(TabInfo direction) {
        this.direction = direction;
    }

    public String getVolume() {
        return text(R.id.et_volume);
    }

    public String getOpenPrice() {
        return text(R.id.et_open_price);
    }

    public String getClosePrice() {
        return text(R.id.et_close_price);
    }

    private String text(int id) {
        String s = ((EditText) findCachedView(id)).getText().toString().trim();
        // Trimmed; an empty field yields "0", so callers never get an empty string.
        return TextUtils.isEmpty(s) ? "0" : s;
    }

    public Contract getContract() {
        return contract;
    }

    public int getContractId() {
        return contractId;
    }

    public AppCompatActivity getHostActivity() {
        // The cast throws ClassCastException if the host is not an AppCompatActivity; returns null
        // while detached.
        return (AppCompatActivity) getActivity();
    }
}
