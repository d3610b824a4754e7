/*
 * A centred text button with one click listener. That listener passes a tap on to the
 * ButtonActionListener only when the button is enabled, not loading, and has a listener. setEnable
 * changes the enabled state and the dimming together, and setStyle swaps the main and background
 * colours between fill and text. showLoading and hideLoading only guard the tap.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.chainup.exchange.bikicoin.R;

/** The app's action button: tells its listener of taps while enabled; a disabled one is dimmed. */
public class CommonlyUsedButton extends AppCompatTextView {
    private ButtonActionListener listener;
    private boolean loading;

    public CommonlyUsedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // All three checks run on each tap, and any one failing drops the tap silently. If
        // onAction calls showLoading, a second tap before hideLoading never reaches the listener.
        setOnClickListener(v -> {
            if (isEnabled() && !loading && listener != null) {
                listener.onAction();
            }
        });
    }

    public void setEnable(boolean enable) {
        setEnable(enable, true);
    }

    public void setEnable(boolean enable, boolean dimWhenDisabled) {
        setEnabled(enable);
        // Alpha is 0.4 only when disabled and dimming is asked for. For example, setEnable(false,
        // false) keeps alpha at 1, while isEnabled still blocks taps.
        setAlpha(enable || !dimWhenDisabled ? 1f : 0.4f);
    }

    /** true: plain, the main colour on the page's background; false: filled with the main colour. */
    public void setStyle(boolean plain) {
        int main = ContextCompat.getColor(getContext(), R.color.main_color);
        int background = ContextCompat.getColor(getContext(), R.color.bg_color);
        setBackgroundColor(plain ? background : main);
        setTextColor(plain ? main : background);
    }

    public ButtonActionListener getListener() {
        return listener;
    }

    public void setListener(ButtonActionListener listener) {
        this.listener = listener;
    }

    /** While loading (a request is on its way) taps are not passed on. */
    public void showLoading() {
        // Only the flag changes, so nothing on screen shows that a request is on its way.
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    public void setTextContent(String text) {
        setText(text);
    }

    public interface ButtonActionListener {
        void onAction();
    }
}
