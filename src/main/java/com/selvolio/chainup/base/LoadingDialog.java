/*
 * A modal spinner dialog that BaseFragment creates lazily and shows while a page waits.
 */
package com.selvolio.chainup.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The "please wait" dialog of the base screens: a spinner that the user cannot dismiss. */
final class LoadingDialog extends Dialog {
    LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Back presses cannot close it, so only dismiss hides it.
        setCancelable(false);
    }
}
