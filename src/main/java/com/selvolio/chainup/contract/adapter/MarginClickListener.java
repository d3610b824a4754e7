/*
 * Forwards a click on the margin value to the adapter's listener as a margin edit, but only for
 * positions of type 1. For any other type, or when no listener is set, the click does nothing. The
 * listener is looked up through HoldPositionAdapter.getListener at click time.
 */
package com.selvolio.chainup.contract.adapter;

import android.view.View;

import com.selvolio.chainup.contract.data.bean.ContractPosition;

final class MarginClickListener implements View.OnClickListener {
    final int positionType;
    final HoldPositionAdapter adapter;
    final ContractPosition position;

    MarginClickListener(int positionType, HoldPositionAdapter adapter, ContractPosition position) {
        this.positionType = positionType;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (this.positionType == 1) {
            HoldPositionAdapter.PositionActionListener listener = HoldPositionAdapter.getListener(this.adapter);
            if (listener != null) {
                listener.onMarginEdit(this.position);
            }
        }
    }
}
