// Small stand-in for TSnackbar (topsnackbar, not served by Maven Central), written from this app's calls.
package com.androidadvance.topsnackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar with one line of text at the top of the screen: show() adds it as the last child of the
 * activity's content frame (or of the topmost view group above the given view), so it is drawn
 * over the content; it is removed again after the duration and the callback is told.
 */
public final class TSnackbar {
    public static final int LENGTH_SHORT = -1;
    private static final int SHORT_MS = 1500;
    private static final int DISMISS_EVENT_TIMEOUT = 2;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;
    private Callback callback;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        TextView textView = new TextView(parent.getContext());
        textView.setId(com.google.android.material.R.id.snackbar_text);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findParent(view), text, duration);
    }

    private static ViewGroup findParent(View view) {
        ViewGroup top = view instanceof ViewGroup ? (ViewGroup) view : null;
        for (View v = view; v != null; ) {
            // TSnackbar would stop first at a CoordinatorLayout; this stub passes over it.
            if (v instanceof FrameLayout && v.getId() == android.R.id.content) return (ViewGroup) v;
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
            if (v instanceof ViewGroup) top = (ViewGroup) v;
        }
        return top;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        if (view.getParent() == null) parent.addView(view);
        // Only LENGTH_SHORT maps to 1500 ms; other values count as milliseconds, so 0 or -2 end
        // the bar at once, while TSnackbar treats them as its long and indefinite lengths.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, duration == LENGTH_SHORT ? SHORT_MS : duration);
    }

    private void dismiss() {
        if (view.getParent() == null) return;
        parent.removeView(view);
        if (callback != null) callback.onDismissed(this, DISMISS_EVENT_TIMEOUT);
    }

    public abstract static class Callback {
        public void onDismissed(TSnackbar snackbar, int event) {
        }
    }
}
