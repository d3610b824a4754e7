/*
 * Shows one tab of online contract tickers, chosen by the cur_index argument, and filters it by a
 * search keyword. loadTickers copies the matching tickers from ContractManager.tickers into two
 * lists: localTickers keeps the whole tab, and tickers is what the adapter shows. Keyword events
 * from EventCenter rebuild tickers from localTickers, so a search never reads ContractManager
 * again. Instances must come from newInstance, because initView reads cur_index from the
 * arguments.
 */
package com.selvolio.chainup.contract.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.contract.adapter.ContractTickerAdapter;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.event.bus.EventCenter;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SearchCoinFragment extends BaseFragment {
    /**
     * Holds the factory; the static newInstance only forwards to it.
     */
    public static final Companion Companion = new Companion();
    /**
     * Tab index from the arguments: 0, 1 or 2 select tickers, and any other value matches none.
     */
    private int curIndex;
    private ContractTickerAdapter adapter;
    private HashMap<Integer, View> viewCache;
    /**
     * The list handed to the adapter; searches clear and refill it in place.
     */
    private final ArrayList<ContractTicker> tickers = new ArrayList<>();
    /**
     * The full tab contents, which every search filters from.
     */
    private final ArrayList<ContractTicker> localTickers = new ArrayList<>();

    public static final SearchCoinFragment newInstance(int index) {
        return Companion.newInstance(index);
    }

    private final void loadTickers() {
        // Read once per call, so later changes to ContractManager.tickers show up only when
        // loadTickers runs again.
        List<ContractTicker> contractTickers = ContractManager.tickers;
        // The view may be created again (the pager rebuilds it): the rows are loaded afresh.
        tickers.clear();
        localTickers.clear();
        if (contractTickers != null) {
            int size = contractTickers.size();
            for (int i = 0; i < size; i++) {
                ContractTicker ticker = contractTickers.get(i);
                // Offline tickers are skipped in every tab.
                if (ticker.isOnline()) {
                    int index = this.curIndex;
                    // 0: USDT contracts of block 1, 1: blocks 2 and 3, 2: block 4 or mixed contracts
                    boolean matched;
                    if (index == 0) {
                        matched = ticker.getBlock() == 1 && ticker.isUsdt();
                    } else if (index == 1) {
                        matched = ticker.getBlock() == 2 || ticker.getBlock() == 3;
                    } else {
                        // A USDT mixed contract in block 1 matches both tab 0 and tab 2, so it is
                        // listed in both.
                        matched = index == 2 && (ticker.getBlock() == 4 || ticker.isMixContract());
                    }
                    if (matched) {
                        tickers.add(ticker);
                        localTickers.add(ticker);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    public void initView() {
        Bundle arguments = getArguments();
        // Throws if the fragment has no arguments, which is the case when it is not built through
        // newInstance.
        this.curIndex = arguments.getInt("cur_index");
        this.adapter = new ContractTickerAdapter(this.tickers);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.rv_search_coin);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter != null) {
            adapter.bindToRecyclerView(recyclerView);
        }
        if (adapter != null) {
            adapter.setEmptyView(R.layout.item_new_empty);
        }
        recyclerView.setAdapter(this.adapter);
        loadTickers();
        EventCenter.observe(getViewLifecycleOwner(), new Observer<EventMessage>() {
            @Override
            public final void onChanged(EventMessage message) {
                // type 8 carries the search keyword
                if (message != null && 8 == message.getType()) {
                    Object data = message.getData();
                    if (data instanceof String) {
                        String keyword = (String) data;
                        // Matching is a case-insensitive contains on the display name, e.g. "btc"
                        // matches a ticker shown as "BTCUSDT". An empty keyword restores the full
                        // tab.
                        if (StringUtil.isNotEmpty(keyword)) {
                            tickers.clear();
                            int size = localTickers.size();
                            for (int i = 0; i < size; i++) {
                                // The display name is resolved with the current activity.
                                String displayName = localTickers.get(i).getDisplayName(getActivity()).toUpperCase();
                                String upperKeyword = keyword.toUpperCase();
                                if (displayName.contains(upperKeyword)) {
                                    tickers.add(localTickers.get(i));
                                }
                            }
                        } else {
                            tickers.clear();
                            tickers.addAll(localTickers);
                        }
                        // The return only ends this callback when no adapter exists.
                        if (adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    protected int getLayoutId() {
        return R.layout.fragment_sl_search_coin;
    }

    /**
     * Looks up a view by id under the fragment's root and caches it. It returns null before the
     * view exists, and a null result is looked up again on the next call.
     */
    public View findViewCached(int id) {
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

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so views from the destroyed hierarchy are not returned after the view
        // is recreated.
        clearCache();
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the index under "cur_index", the key initView reads.
         */
        public final SearchCoinFragment newInstance(int index) {
            SearchCoinFragment fragment = new SearchCoinFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("cur_index", index);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
