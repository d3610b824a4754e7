package com.selvolio.chainup.gridtrade.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds a grid record's running and finished counts, whether the grid is cancelled, and whether a
 * tab found it cancelled. None has an initial value, so each reads null until something sets it.
 */
public final class TradeGridViewModel extends ViewModel {
    private MutableLiveData<Integer> runningCount = new MutableLiveData<>();
    private MutableLiveData<Integer> finishedCount = new MutableLiveData<>();
    private MutableLiveData<Boolean> cancelled = new MutableLiveData<>();
    private MutableLiveData<Boolean> foundCancelled = new MutableLiveData<>();

    public final MutableLiveData<Integer> getRunningCount() {
        return this.runningCount;
    }

    public final MutableLiveData<Boolean> getFoundCancelled() {
        return this.foundCancelled;
    }

    public final MutableLiveData<Integer> getFinishedCount() {
        return this.finishedCount;
    }

    public final MutableLiveData<Boolean> getCancelled() {
        return this.cancelled;
    }
}
