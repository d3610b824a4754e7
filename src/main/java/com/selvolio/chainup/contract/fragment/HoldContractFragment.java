package com.selvolio.chainup.contract.fragment;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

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
    private HashMap viewCache;
    private ArrayList<ContractPosition> positions = new ArrayList<>();

    private final void loadPositions() {
        if (!isHidden() && isAdded() && UserDataService.getInstance().isLogin()) {
            ContractApi.getInstance().getUserPositions(0, 4, 0, 0, new ValueListener() {

                @Override
                public void onValueChanged(String s, String s1, Object o1) {
                    onPositionsLoaded(s, s1, (List<? extends ContractPosition>) o1);
                }

                public final void onPositionsLoaded(String str, String str2, List<? extends ContractPosition> list) {
                    HoldContractFragment.this.closeLoadingDialog();
                    PositionsHistoryAdapter positionsAdapter = adapter;
                    if (positionsAdapter != null) {
                        positionsAdapter.isUseEmpty(true);
                    }
                    positions.clear();
                    if (list != null && !list.isEmpty()) {
                        Iterator<? extends ContractPosition> it = list.iterator();
                        ArrayList<ContractPosition> knownPositions = new ArrayList<>();
                        while (it.hasNext()) {
                            ContractPosition position = it.next();
                            if (ContractManager.getContract(position.getInstrument_id()) != null) {
                                knownPositions.add(position);
                            }
                        }
                        positions.addAll(knownPositions);
                    }
                    Activity activity = HoldContractFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                PositionsHistoryAdapter positionsAdapter2 = adapter;
                                if (positionsAdapter2 != null) {
                                    positionsAdapter2.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
            return;
        }
        closeLoadingDialog();
        this.positions.clear();
        PositionsHistoryAdapter positionsHistoryAdapter = this.adapter;
        if (positionsHistoryAdapter != null) {
            positionsHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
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

    @Override // com.selvolio.chainup.base.BaseFragment
    protected int getLayoutId() {
        return R.layout.fragment_sl_contract_hold;
    }

    @Override // com.selvolio.chainup.base.BaseFragment
    public void initView() {
        this.adapter = new PositionsHistoryAdapter(this.positions);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.rv_hold_contract);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.rv_hold_contract);
        recyclerView2.setAdapter(this.adapter);
        BaseQuickAdapter bVar = this.adapter;
        if (bVar != null) {
            bVar.bindToRecyclerView((RecyclerView) findViewCached(ViewIds.rv_hold_contract));
        }
        BaseQuickAdapter bVar2 = this.adapter;
        if (bVar2 != null) {
            bVar2.setEmptyView(R.layout.ly_empty_withdraw_address);
        }
        BaseQuickAdapter bVar3 = this.adapter;
        if (bVar3 != null) {
            bVar3.isUseEmpty(false);
        }
        showLoadingDialog();
        loadPositions();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        if (!z) {
            loadPositions();
        }
    }
}
