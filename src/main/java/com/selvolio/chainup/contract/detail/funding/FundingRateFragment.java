/*
 * Shows a contract's funding-rate history as a list under a three-column header. initData reads
 * the contract id from the host activity's intent, looks the contract up in ContractManager and
 * starts the request. initView builds the RecyclerView and an adapter over the same fundingRates
 * list. The request callback fills that list and notifies the adapter, so rows that arrive before
 * the adapter exists still appear once initView wraps the list. Views found by id are kept in
 * viewCache until the view is destroyed.
 */
package com.selvolio.chainup.contract.detail.funding;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.contract.adapter.FundingRateAdapter;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractFundingRate;
import com.selvolio.chainup.swap.trade.ValueListener;
import com.selvolio.chainup.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FundingRateFragment extends BaseFragment {
    /**
     * Null until initView runs, so the load callback and addHeaderView both check it before use.
     */
    private FundingRateAdapter adapter;

    private int contractId;
    /**
     * Set in initData and read by initView for the adapter's time offset.
     */
    private Contract contract;
    /**
     * Handed to the adapter in initView. Loaded rows are appended here before the adapter is
     * notified.
     */
    private ArrayList<ContractFundingRate> fundingRates = new ArrayList<>();

    /**
     * The RecyclerView is passed as parent only for layout params (attachToRoot false), so the
     * adapter places the header itself; the titles are set even when no adapter exists yet.
     */
    private final void addHeaderView() {
        View headerView = LayoutInflater.from(requireContext()).inflate(R.layout.sl_item_header_layout, (RecyclerView) getCachedView(ViewIds.recycler_fund_layout), false);
        if (this.adapter != null) {
            this.adapter.addHeaderView(headerView);
        }
        ((TextView) headerView.findViewById(R.id.tv_header_left)).setText(R.string.other_time);
        ((TextView) headerView.findViewById(R.id.tv_header_right)).setText(R.string.sl_str_funds_rate);
        ((TextView) headerView.findViewById(R.id.tv_header_center)).setText(R.string.sl_str_funds_rate_interval);
    }

    private final void loadFundingRates() {
        ContractApi.getInstance().getFundingRates(this.contractId, new ValueListener<List<? extends ContractFundingRate>>() {
            @Override
            public void onValueChanged(String code, String message, List<? extends ContractFundingRate> data) {
                // A reply counts as success only when code is exactly "OK" and message exactly
                // "Success"; any other pair, such as "OK" with "Fail", only shows message in a
                // toast and leaves the rows unchanged.
                if (!TextUtils.equals(code, "OK") || !TextUtils.equals(message, "Success")) {
                    ToastUtil.show(ContractManager.context, message);
                } else if (data != null) {
                    // Replaces the rows held, so a view made again does not show them twice.
                    FundingRateFragment.this.getFundingRates().clear();
                    FundingRateFragment.this.getFundingRates().addAll(data);
                    // The null check covers a reply that lands before initView; the rows then stay
                    // in the list and show when the adapter is built on it.
                    RecyclerView.Adapter adapter = FundingRateFragment.this.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.recycler_fund_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter is given this list itself, so later changes to fundingRates show after a
        // notify.
        this.adapter = new FundingRateAdapter(this.fundingRates);
        this.adapter.bindToRecyclerView(recyclerView);
        this.adapter.setEmptyView(R.layout.ly_empty_withdraw_address);
        recyclerView.setAdapter(this.adapter);
        Contract contract = this.contract;
        // Passes null when contract is not set yet or no contract was found for the id; otherwise
        // the contract's settlement interval, boxed.
        this.adapter.setTimeOffset(contract != null ? Integer.valueOf(contract.getSettlement_interval()) : null);
        addHeaderView();
    }

    @Override
    public void initData() {
        Intent intent;
        super.initData();
        Activity activity = getActivity();
        Integer id = null;
        if (activity != null && (intent = activity.getIntent()) != null) {
            // getIntExtra yields 0 when the intent carries no "contractId" extra.
            id = Integer.valueOf(intent.getIntExtra("contractId", 0));
        }
        this.contractId = id.intValue();
        this.contract = ContractManager.getContract(id.intValue());
        loadFundingRates();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sl_fragment_cotract_detail_other_recycler;
    }

    private HashMap<Integer, View> viewCache;

    // Looks up a view by id once and keeps it for later calls.
    public View getCachedView(int id) {
        // The map is created on first use, so clearCache may find it still null.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View root = getView();
        // With no view, for example after onDestroyView, nothing is looked up or cached.
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        // A null result is stored too, but get then returns null again, so an id that is not found
        // is searched for on every call.
        this.viewCache.put(id, found);
        return found;
    }

    public final FundingRateAdapter getAdapter() {
        return this.adapter;
    }

    public final ArrayList<ContractFundingRate> getFundingRates() {
        return this.fundingRates;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache keeps a later view from being handed views of the destroyed layout.
        clearCache();
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
