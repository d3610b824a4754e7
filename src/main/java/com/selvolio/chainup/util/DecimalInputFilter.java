/*
 * Input filter that vets each edit of a number field.
 */
package com.selvolio.chainup.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps a number field to digits and one point with at most the given number of decimals. */
public class DecimalInputFilter implements InputFilter {
    private final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the full text the edit would produce and checks all of it, not just the inserted
        // part.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        String pattern = decimals > 0 ? "\\d*(\\.\\d{0," + decimals + "})?" : "\\d*";
        // null accepts the edit, and returning the replaced span keeps the old text. With 2
        // decimals, typing "4" after "1.23" is refused; ".5" is accepted.
        return result.matches(pattern) ? null : dest.subSequence(dstart, dend);
    }
}
