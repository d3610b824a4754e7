/*
 * Save-button click handler that asks through b for write storage permission only and hands the
 * result to SharePermissionCallback, which reads activity and the shared adapter Ref back from
 * this listener.
 */
package com.selvolio.chainup.grid.activity;

import android.view.View;

import g.m.a.b;

import kotlin.jvm.internal.Ref;

final class ShareButtonListener implements View.OnClickListener {
    final GridTradeShareActivity activity;
    final Ref.ObjectRef adapterRef;

    ShareButtonListener(GridTradeShareActivity activity, Ref.ObjectRef adapterRef) {
        this.activity = activity;
        this.adapterRef = adapterRef;
    }

    @Override
    public final void onClick(View view) {
        new b(this.activity)
                .l("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new SharePermissionCallback(this));
    }
}
