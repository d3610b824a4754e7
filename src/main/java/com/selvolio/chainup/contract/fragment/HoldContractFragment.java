/*
 * Lists the logged-in user's open contract positions. initView builds the adapter on the positions
 * list, binds it, shows the loading dialog and calls loadPositions, which runs again whenever the
 * fragment is shown. The positions list is the same instance the adapter holds, so each load
 * clears and refills it in place and then notifies the adapter. Views are looked up through a
 * per-id cache that clearCache empties when the view is destroyed.
 */
package com.selvolio.chainup.contract.fragment;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.contract.adapter.PositionsHistoryAdapter;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.swap.trade.ValueListener;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.contract.widget.MyLinearLayoutManager;
import com.selvolio.chainup.data.service.UserDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class HoldContractFragment extends BaseFragment {
    private PositionsHistoryAdapter adapter;
    private HashMap<Integer, View> viewCache;
    /**
     * Shared with the adapter; replacing the reference instead of clearing it would leave the
     * adapter showing the old list.
     */
    private ArrayList<ContractPosition> positions = new ArrayList<>();

    /**
     * Requests positions only while the fragment is visible, attached and the user is logged in.
     * Otherwise it closes the loading dialog and empties the list at once.
     */
    private final void loadPositions() {
        if (!isHidden() && isAdded() && UserDataService.getInstance().isLogin()) {
            ContractApi.getInstance().getUserPositions(0, 4, 0, 0, new ValueListener() {

                @Override
                public void onValueChanged(String code, String msg, Object data) {
                    // The data is cast, unchecked, to a position list.
                    onPositionsLoaded(code, msg, (List<? extends ContractPosition>) data);
                }

                public final void onPositionsLoaded(String code, String msg, List<? extends ContractPosition> list) {
                    HoldContractFragment.this.closeLoadingDialog();
                    if (adapter != null) {
                        // Turns on the empty view, which initView keeps off so it does not appear
                        // before the first reply.
                        adapter.isUseEmpty(true);
                    }
                    positions.clear();
                    if (list != null && !list.isEmpty()) {
                        Iterator<? extends ContractPosition> it = list.iterator();
                        ArrayList<ContractPosition> knownPositions = new ArrayList<>();
                        while (it.hasNext()) {
                            ContractPosition position = it.next();
                            // Only positions whose instrument id has a cached contract are kept.
                            if (ContractManager.getContract(position.getInstrument_id()) != null) {
                                knownPositions.add(position);
                            }
                        }
                        positions.addAll(knownPositions);
                    }
                    Activity activity = HoldContractFragment.this.getActivity();
                    if (activity != null) {
                        // The refresh is posted to the UI thread. If the activity is gone, the
                        // list still changes but no refresh is posted.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
            return;
        }
        // This branch leaves the empty view as it was, so a first load without login keeps it
        // hidden.
        closeLoadingDialog();
        this.positions.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the view with this id and caches it by id, or null while the fragment has no view. A
     * lookup that finds nothing is stored as null and searched again on the next call.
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

    @Override // com.selvolio.chainup.base.BaseFragment
    protected int getLayoutId() {
        return R.layout.fragment_sl_contract_hold;
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    public void initView() {
        this.adapter = new PositionsHistoryAdapter(this.positions);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.rv_hold_contract);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        recyclerView.setAdapter(this.adapter);
        if (adapter != null) {
            adapter.bindToRecyclerView(recyclerView);
        }
        if (adapter != null) {
            adapter.setEmptyView(R.layout.ly_empty_withdraw_address);
        }
        if (adapter != null) {
            adapter.isUseEmpty(false);
        }
        showLoadingDialog();
        loadPositions();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so a rebuilt view hierarchy is not given the old ones.
        clearCache();
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads on becoming visible; hiding does nothing.
            loadPositions();
        }
    }
}
