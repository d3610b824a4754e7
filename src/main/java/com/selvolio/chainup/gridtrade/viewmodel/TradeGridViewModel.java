package com.selvolio.chainup.gridtrade.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the pager position, count, loading and visibility. None has an initial value, so each
 * reads null until something sets it.
 */
public final class TradeGridViewModel extends ViewModel {
    private MutableLiveData<Integer> position = new MutableLiveData<>();
    private MutableLiveData<Integer> count = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> visible = new MutableLiveData<>();

    public final MutableLiveData<Integer> getPosition() {
        return this.position;
    }

    public final MutableLiveData<Boolean> getVisible() {
        return this.visible;
    }

    public final MutableLiveData<Integer> getCount() {
        return this.count;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }
}
