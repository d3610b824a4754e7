package com.selvolio.chainup.ui.dialog.helper;

/** PROVISIONAL (lend owns the dialog helpers): what a dialog's buttons report. */
public interface ConfirmCallback {
    /** The confirm (right) button was pressed. */
    default void onConfirm() {
    }

    /** The dialog went away without a confirm. */
    default void onDismiss() {
    }
}
