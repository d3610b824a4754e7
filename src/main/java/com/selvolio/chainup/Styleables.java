/*
 * Exposes the SlTitleBarLayout attribute array from the app's R so code can read it by name.
 */
package com.selvolio.chainup;

import com.chainup.exchange.bikicoin.R;

/** The attribute sets the code reads by name (obtainStyledAttributes). */
public final class Styleables {
    public static final int[] slTitleBarLayout = R.styleable.SlTitleBarLayout;

    private Styleables() {
    }
}
