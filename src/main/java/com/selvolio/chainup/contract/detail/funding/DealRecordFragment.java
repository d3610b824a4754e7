/*
 * Shows up to 20 recent trades for one contract in a list that is always filled to 20 rows. The
 * contract id comes from the fragment arguments set by the companion factory, or later from
 * setContractId, and every change of id triggers a fresh load from ContractApi. A successful load
 * replaces the shared trades list, refreshes the adapter and subscribes the socket to "Trade" for
 * that id, while addTrades prepends incoming rows and trims back to 20. Views are looked up once
 * and cached until the view is destroyed.
 */
package com.selvolio.chainup.contract.detail.funding;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.contract.data.bean.ContractTrade;
import com.selvolio.chainup.contract.adapter.TradeHistoryAdapter;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.swap.trade.ValueListener;
import com.selvolio.chainup.kline.cache.LogicWebSocket;
import com.selvolio.chainup.wedegit.WrapContentViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DealRecordFragment extends BaseFragment {
    public static final Companion companion = new Companion();
    /**
     * Maps view ids to found views, filled lazily by getCachedView and emptied by clearCache.
     */
    private HashMap<Integer, View> viewCache;
    private TradeHistoryAdapter adapter;
    private Integer contractId = 0;
    private WrapContentViewPager viewPager;
    /**
     * Backing list handed to the adapter; replaced with a new list by addTrades, cleared and
     * refilled by loadTrades.
     */
    private ArrayList<ContractTrade> trades;

    public DealRecordFragment() {
        trades = new ArrayList<>();
    }

    private final void loadTrades() {
        ContractApi.getInstance().getTrades(contractId, new ValueListener<List<? extends ContractTrade>>() {
            @Override
            public void onValueChanged(String code, String message, List<? extends ContractTrade> list) {
                // Any other code or message leaves the current list, adapter and subscription
                // untouched.
                if (!TextUtils.equals(code, "OK") || !TextUtils.equals(message, "Success")) {
                    return;
                }
                DealRecordFragment.this.trades.clear();
                if (list != null && (!list.isEmpty())) {
                    // Only the first 20 entries are kept, so 35 returned trades become 20.
                    DealRecordFragment.this.trades.addAll(list.subList(0, Math.min(20, list.size())));
                }
                // Pad the list with empty rows up to 20 entries
                int size = 20 - DealRecordFragment.this.trades.size();
                // With 13 real trades, size is 7 and the loop appends 7 rows whose px and qty are
                // "0"; the guard stops the do-while from adding a row when 20 or more are already
                // present.
                if (size > 0) {
                    int padded = 0;
                    do {
                        padded++;
                        ContractTrade contractTrade = new ContractTrade();
                        contractTrade.setPx("0");
                        contractTrade.setQty("0");
                        DealRecordFragment.this.trades.add(contractTrade);
                    } while (padded < size);
                }
                TradeHistoryAdapter adapter = DealRecordFragment.this.adapter;
                if (adapter != null) {
                    adapter.setTrades(DealRecordFragment.this.trades);
                    adapter.notifyDataSetChanged();
                }
                // The subscription is only requested after a successful load, and uses whatever
                // contractId is current when the response arrives.
                LogicWebSocket socket = LogicWebSocket.Companion.getInstance();
                if (socket != null) {
                    socket.updateSubscription("subscribe", "Trade", DealRecordFragment.this.contractId);
                }
            }
        });
    }

    @Override
    public void initView() {
        WrapContentViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            // Passes this fragment's root view to the pager for position 0, using the pager given
            // to newInstance.
            viewPager.setObjectForPosition(getView(), 0);
        }
        this.adapter = new TradeHistoryAdapter(requireContext());
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.recycler_deep);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        // Without arguments the id becomes null; with arguments but no "contractId" key it falls
        // back to 1.
        this.contractId = arguments != null ? Integer.valueOf(arguments.getInt("contractId", 1)) : null;
        loadTrades();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sl_fragment_deal_record;
    }

    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null result is stored too, so a missing id is looked up again on the next call.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public final void addTrades(ArrayList<ContractTrade> newTrades) {
        // Newest trades go first; keep at most 20
        this.trades.addAll(0, newTrades);
        // Copying the sublist into a new ArrayList keeps the field from being a view over the
        // longer list.
        this.trades = new ArrayList<>(this.trades.subList(0, Math.min(20, this.trades.size())));
        if (getView() != null) {
            Activity activity = getActivity();
            if (activity != null) {
                // The adapter is refreshed on the UI thread, and only while the fragment still has
                // a view and an activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        TradeHistoryAdapter adapter = DealRecordFragment.this.adapter;
                        if (adapter != null) {
                            adapter.setTrades(DealRecordFragment.this.trades);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    public final void setContractId(int contractId) {
        this.contractId = contractId;
        loadTrades();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views here stops views from a destroyed hierarchy being returned after
        // the view is recreated.
        clearCache();
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final DealRecordFragment newInstance(int contractId, WrapContentViewPager viewPager) {
            DealRecordFragment fragment = new DealRecordFragment();
            // The pager is kept in a field rather than in the arguments bundle, so only contractId
            // is stored in the bundle.
            fragment.viewPager = viewPager;
            Bundle bundle = new Bundle();
            bundle.putInt("contractId", contractId);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
