/*
 * Shows a bare ProgressBar in a dialog; showLoading and closeLoading just show and dismiss it.
 */
package com.selvolio.chainup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/** A "please wait" spinner the user cannot dismiss. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        // Blocks both Back and outside taps, so only closeLoading removes it.
        setCancelable(false);
    }

    public void showLoading() {
        show();
    }

    public void closeLoading() {
        dismiss();
    }
}
