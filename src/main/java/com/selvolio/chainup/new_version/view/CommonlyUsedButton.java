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
        setEnabled(enable);
        setAlpha(enable ? 1f : 0.4f);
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
