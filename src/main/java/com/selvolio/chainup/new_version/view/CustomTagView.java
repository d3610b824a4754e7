package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** PROVISIONAL (newc owns new_version.view.CustomTagView): a small text tag. */
public class CustomTagView extends AppCompatTextView {
    public CustomTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextViewContent(String content) {
        setText(content);
    }
}
