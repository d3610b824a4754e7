/*
 * Shows a contract's insurance-fund balance history as a list under a two-column header. initData
 * reads the contract id from the host activity's intent and starts the request to
 * ContractApi.getRiskReserves. initView builds the RecyclerView and an adapter over the same
 * insuranceFunds list. The callback refills that list and notifies the adapter when one exists, so
 * a reply that comes first is shown once initView wraps the list. Views found by id stay in
 * viewCache until onDestroyView.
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
import com.selvolio.chainup.contract.adapter.InsuranceFundAdapter;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.contract.data.bean.InsuranceFund;
import com.selvolio.chainup.swap.trade.ValueListener;
import com.selvolio.chainup.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InsuranceFundFragment extends BaseFragment {
    /**
     * Null until initView; the callback and addHeaderView test it before use.
     */
    private InsuranceFundAdapter adapter;

    private int contractId;
    /**
     * Handed to the adapter in initView. Each successful load appends to it and then notifies the
     * adapter.
     */
    private ArrayList<InsuranceFund> insuranceFunds = new ArrayList<>();

    /**
     * Only the left and right titles are set; the centre text stays as the inflated layout has it.
     */
    private final void addHeaderView() {
        View headerView = LayoutInflater.from(requireContext()).inflate(R.layout.sl_item_header_layout, (RecyclerView) getCachedView(ViewIds.recycler_fund_layout), false);
        if (this.adapter != null) {
            this.adapter.addHeaderView(headerView);
        }
        ((TextView) headerView.findViewById(R.id.tv_header_left)).setText(R.string.other_time);
        ((TextView) headerView.findViewById(R.id.tv_header_right)).setText(R.string.sl_str_balance_insurance_fund);
    }

    private final void loadInsuranceFunds() {
        ContractApi.getInstance().getRiskReserves(this.contractId, new ValueListener<List<? extends InsuranceFund>>() {
            @Override
            public void onValueChanged(String code, String message, List<? extends InsuranceFund> data) {
                // Both strings must match exactly, "OK" and "Success"; otherwise message is
                // toasted and the rows are kept.
                if (!TextUtils.equals(code, "OK") || !TextUtils.equals(message, "Success")) {
                    ToastUtil.show(ContractManager.context, message);
                } else if (data != null) {
                    // Replaces the rows held, so a view made again does not show them twice.
                    InsuranceFundFragment.this.getInsuranceFunds().clear();
                    InsuranceFundFragment.this.getInsuranceFunds().addAll(data);
                    // A reply before initView leaves the new rows in the list for the adapter
                    // built later.
                    RecyclerView.Adapter adapter = InsuranceFundFragment.this.getAdapter();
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
        // The adapter holds this list itself, so refilling insuranceFunds needs only a notify.
        this.adapter = new InsuranceFundAdapter(this.insuranceFunds);
        this.adapter.bindToRecyclerView(recyclerView);
        this.adapter.setEmptyView(R.layout.ly_empty_withdraw_address);
        recyclerView.setAdapter(this.adapter);
        addHeaderView();
    }

    @Override
    public void initData() {
        Intent intent;
        super.initData();
        Activity activity = getActivity();
        Integer id = null;
        if (activity != null && (intent = activity.getIntent()) != null) {
            // 0 is used when the intent has no "contractId" extra.
            id = Integer.valueOf(intent.getIntExtra("contractId", 0));
        }
        this.contractId = id.intValue();
        ContractManager.getContract(id.intValue());
        loadInsuranceFunds();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sl_fragment_cotract_detail_other_recycler;
    }

    private HashMap<Integer, View> viewCache;

    // Looks up a view by id once and keeps it for later calls.
    public View getCachedView(int id) {
        // Created lazily, which is why clearCache must allow null.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View root = getView();
        // Before the view exists or after it is destroyed, null is returned and nothing is stored.
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        // A null lookup is cached as well, yet get returns null for it, so a missing id is
        // searched again each time.
        this.viewCache.put(id, found);
        return found;
    }

    public final InsuranceFundAdapter getAdapter() {
        return this.adapter;
    }

    public final ArrayList<InsuranceFund> getInsuranceFunds() {
        return this.insuranceFunds;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a recreated view from getting views of the old layout.
        clearCache();
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
