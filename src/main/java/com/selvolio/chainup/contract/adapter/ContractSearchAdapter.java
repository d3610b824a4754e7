package com.selvolio.chainup.contract.adapter;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;

import java.util.ArrayList;

public final class ContractSearchAdapter extends g.c.a.c.a.b<Contract, g.c.a.c.a.c> {
    public ContractSearchAdapter(ArrayList<Contract> arrayList) {
        super(R.layout.sl_item_contract_search, arrayList);
    }

    @Override // g.c.a.c.a.b
    protected void t(g.c.a.c.a.c helper, Contract contract) {
        if (helper != null) {
            helper.k(R.id.tv_name, contract != null ? contract.getDisplayName(A) : null);
        }
    }
}
