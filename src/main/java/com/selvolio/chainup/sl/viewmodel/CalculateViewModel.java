/*
 * Five LiveData holders with no logic of their own. The getters hand out the mutable holders
 * themselves, so any page sharing this ViewModel can set a value, and every observer of that
 * holder sees it. Each holder has no value until something sets it.
 */
package com.selvolio.chainup.sl.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selvolio.chainup.contract.data.bean.TabInfo;

/**
 * What the calculator pages of one Activity share: the contract, the margin mode, the leverage and
 * the direction chosen on any of them.
 */
public class CalculateViewModel extends ViewModel {
    private final MutableLiveData<String> contractId = new MutableLiveData<>();
    private final MutableLiveData<String> symbol = new MutableLiveData<>();
    private final MutableLiveData<Boolean> crossMode = new MutableLiveData<>();
    private final MutableLiveData<TabInfo> leverage = new MutableLiveData<>();
    private final MutableLiveData<TabInfo> direction = new MutableLiveData<>();

    public MutableLiveData<String> getContractId() {
        return contractId;
    }

    public MutableLiveData<String> getSymbol() {
        return symbol;
    }

    public MutableLiveData<Boolean> getCrossMode() {
        return crossMode;
    }

    public MutableLiveData<TabInfo> getLeverage() {
        return leverage;
    }

    public MutableLiveData<TabInfo> getDirection() {
        return direction;
    }
}
