package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's action button: tells its listener of taps while enabled; a disabled one is dimmed. */
public class CommonlyUsedButton extends AppCompatTextView {
    private ButtonActionListener listener;

    public CommonlyUsedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (isEnabled() && listener != null) {
                listener.onAction();
            }
        });
    }

    public void setEnable(boolean enable) {
        setEnable(enable, true);
    }

    public void setEnable(boolean enable, boolean dimWhenDisabled) {
        setEnabled(enable);
        setAlpha(enable || !dimWhenDisabled ? 1f : 0.4f);
    }

    public static void setEnable$default(CommonlyUsedButton button, boolean enable, boolean dimWhenDisabled, int mask, Object handler) {
        button.setEnable(enable, (mask & 2) != 0 || dimWhenDisabled);
    }

    public ButtonActionListener getListener() {
        return listener;
    }

    public void setListener(ButtonActionListener listener) {
        this.listener = listener;
    }

    public void setTextContent(String text) {
        setText(text);
    }

    public interface ButtonActionListener {
        void onAction();
    }
}
