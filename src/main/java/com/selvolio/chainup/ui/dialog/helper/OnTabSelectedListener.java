package com.selvolio.chainup.ui.dialog.helper;

/** The row picked in a TabInfo selector dialog (its position in the list shown). */
public interface OnTabSelectedListener {
    void onSelected(int position);
}
