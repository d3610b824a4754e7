package com.selvolio.chainup.contract.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A seek bar over a range of whole values [min, max], set up through its config builder. */
public class BubbleSeekBar extends SeekBar {
    private float min = 0f;
    private float max = 100f;
    private OnProgressChangedListener listener;
    private final ConfigBuilder configBuilder = new ConfigBuilder();

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onProgressSettled(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    public final class ConfigBuilder {
        private float min = 0f;
        private float max = 100f;
        private float progress = 0f;

        public ConfigBuilder min(float value) {
            min = value;
            return this;
        }

        public ConfigBuilder max(float value) {
            max = value;
            return this;
        }

        public ConfigBuilder progress(float value) {
            progress = value;
            return this;
        }

        /** Applies the range and the progress. */
        public void build() {
            BubbleSeekBar.this.min = min;
            BubbleSeekBar.this.max = Math.max(min, max);
            BubbleSeekBar.this.setMax(Math.round(BubbleSeekBar.this.max - min));
            BubbleSeekBar.this.setProgress(progress);
        }
    }

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) listener.onProgressChanged(BubbleSeekBar.this, value(), value());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onActionUp(BubbleSeekBar.this, value(), value());
                    listener.onProgressSettled(BubbleSeekBar.this, value(), value());
                }
            }
        });
    }

    private int value() {
        return Math.round(min + getProgress());
    }

    public ConfigBuilder getConfigBuilder() {
        return configBuilder;
    }

    /** Moves to value (kept within the range) without telling the listener. */
    public void setProgress(float value) {
        setProgress(Math.round(Math.min(max, Math.max(min, value)) - min));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
