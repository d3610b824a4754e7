// Small stand-in for SuperTextView (not served by Maven Central), written from this app's calls.
package com.coorchice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app only uses it as a TextView (text, colours, background, clicks). */
public class SuperTextView extends TextView {
    public SuperTextView(Context context) {
        super(context);
    }

    /**
     * Corner and stroke attributes are ignored here, unlike SuperTextView.
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
