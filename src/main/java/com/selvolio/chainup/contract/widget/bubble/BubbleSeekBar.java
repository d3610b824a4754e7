/*
 * Wraps a platform SeekBar whose progress runs from 0 to max − min, and shifts every value by min
 * so callers see the range [min, max]. ConfigBuilder collects a float range and start value, then
 * on build rounds them, resizes the inner bar and moves the thumb. The inner bar's callbacks go to
 * one OnProgressChangedListener, each carrying the shifted value as both the int and the float
 * argument. Only user drags reach onProgressChanged.
 */
package com.selvolio.chainup.contract.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar over a whole-number range [min, max] (the leverage pickers). The range and the start
 * value are set through getConfigBuilder()...build(); the listener hears the user's moves.
 */
public class BubbleSeekBar extends FrameLayout {
    private final SeekBar bar;
    private int min = 0;
    private int max = 100;
    /**
     * Created with the field defaults, so an untouched builder starts at min 0, max 100, progress
     * 0. The builder is kept, so values set before an earlier build carry over to the next one.
     */
    private final ConfigBuilder configBuilder = new ConfigBuilder();
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new SeekBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Matches the default range 0 to 100 until build changes it.
        bar.setMax(max - min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out moves made by setProgress and build, so changes made in
                // code never reach the listener.
                if (fromUser && listener != null) listener.onProgressChanged(BubbleSeekBar.this, getProgress(), getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(BubbleSeekBar.this, getProgress(), getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the three end callbacks fire in this fixed order, all with the same
                // settled value.
                if (listener != null) {
                    listener.onStopTrackingTouch(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.onActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.onProgressSettled(BubbleSeekBar.this, getProgress(), getProgress());
                }
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return configBuilder;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to the value, kept within [min, max]; the listener is not called. */
    public void setProgress(float progress) {
        // Clamps, rounds, then shifts: with min 1 and max 125, 130 clamps to 125 and stores 124 in
        // the inner bar, while 2.6 rounds to 3 and stores 2.
        bar.setProgress(Math.round(Math.max(min, Math.min(max, progress))) - min);
    }

    public int getProgress() {
        // Undoes the shift of setProgress, so a stored 124 with min 1 reads back as 125.
        return min + bar.getProgress();
    }

    public final class ConfigBuilder {
        private float min = BubbleSeekBar.this.min, max = BubbleSeekBar.this.max, progress = BubbleSeekBar.this.min;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        /** Applies the range and the start value. */
        public void build() {
            BubbleSeekBar.this.min = Math.round(min);
            // A max below min is raised to min, which leaves a single-value range whose inner bar
            // max is 0.
            BubbleSeekBar.this.max = Math.max(Math.round(max), BubbleSeekBar.this.min);
            bar.setMax(BubbleSeekBar.this.max - BubbleSeekBar.this.min);
            // Runs after the inner bar's max is set, so the start value is clamped against the new
            // range.
            setProgress(progress);
        }
    }

    /** progress is the whole value, progressFloat the same value as a float. */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        default void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onProgressSettled(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }
    }
}
