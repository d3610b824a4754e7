/*
 * Holds two observable values for contract positions: a raw JSON object and a list of
 * ClContractPositionBean. Neither holds a value until one is set. The getters return the same
 * mutable holders, so callers can both post values to them and observe them.
 */
package com.selvolio.chainup.new_contract.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selvolio.chainup.new_contract.bean.ClContractPositionBean;

import java.util.List;

import org.json.JSONObject;

public final class ContractPositionViewModel  extends ViewModel{

    private MutableLiveData<JSONObject> jsonLiveData = new MutableLiveData<>();

    private MutableLiveData<List<ClContractPositionBean>> positionsLiveData = new MutableLiveData<>();

    public final MutableLiveData<List<ClContractPositionBean>> getPositionsLiveData() {
        return this.positionsLiveData;
    }

    public final MutableLiveData<JSONObject> getJsonLiveData() {
        return this.jsonLiveData;
    }
}
