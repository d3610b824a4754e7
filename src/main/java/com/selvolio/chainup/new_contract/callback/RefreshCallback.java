/*
 * Declares a single no-argument callback, onRefresh, for callers to implement.
 */
package com.selvolio.chainup.new_contract.callback;

public interface RefreshCallback {
    void onRefresh();
}
