/*
 * Starts sharing a position when its share icon is tapped. A logged-in user goes through the
 * adapter's fetchAndShare, which calls the server and may attach a second contract. Otherwise,
 * SlHoldShareActivity opens at once for the row's contract and position id, with no request and no
 * loading dialog.
 */
package com.selvolio.chainup.contract.adapter;

import android.app.Activity;
import android.view.View;

import com.selvolio.chainup.contract.activity.SlHoldShareActivity;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.data.service.UserDataService;

final class ShareClickListener implements View.OnClickListener {
    final Contract contract;
    final HoldPositionAdapter adapter;
    final ContractPosition position;

    ShareClickListener(Contract contract, HoldPositionAdapter adapter, ContractPosition position) {
        this.contract = contract;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (UserDataService.getInstance().isLogin()) {
            HoldPositionAdapter.callFetchAndShare(this.adapter, this.contract.getMargin_coin(), this.contract.getInstrument_id(), this.position.getPid());
            return;
        }
        // The adapter's context is cast to Activity, so the adapter must have been built with one.
        Activity activity = (Activity) HoldPositionAdapter.getContext(this.adapter);
        SlHoldShareActivity.start(activity, false, this.contract.getMargin_coin(), this.contract.getInstrument_id(),
                this.position.getPid());
    }
}
