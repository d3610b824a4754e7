/*
 * Draws a progress ring with a gradient arc, the percentage and a caption. Each setter stores its
 * value and calls update, which refreshes the accessibility text and asks for a redraw; onDraw
 * derives every size from the view's smaller side.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to the progress (0 to 100) in a gradient, the percentage in its centre and a
 * caption under it. The view describes itself as "percentage caption".
 */
public class RoundProgressBar extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int startColor = Color.GREEN;
    private int endColor = Color.GREEN;
    private int secondTextColor = Color.DKGRAY;
    private String thirdText = "";

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentProgress(int progress) {
        // Clamped: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        update();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        update();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        update();
    }

    public void setSecondTextColor(int color) {
        secondTextColor = color;
        update();
    }

    public void setThirdText(String caption) {
        thirdText = caption == null ? "" : caption;
        update();
    }

    private void update() {
        // No content description is set until some setter has run.
        setContentDescription(progress + "% " + thirdText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 240 by 240 view the stroke is 20 and the oval spans 20 to 220 on both axes; the
        // stroke is centred on that path, leaving a 10 pixel margin.
        float size = Math.min(getWidth(), getHeight()), stroke = size / 12, cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
        ring.setStrokeWidth(stroke);
        // The shared paint has to drop the last frame's gradient before the grey track is drawn.
        ring.setShader(null);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setShader(new SweepGradient(cx, cy, startColor, endColor));
        // The arc starts at the top (-90 degrees) and runs clockwise, so progress 45 sweeps 162
        // degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, ring);
        text.setColor(secondTextColor);
        text.setTextSize(size / 5);
        canvas.drawText(progress + "%", cx, cy, text);
        text.setColor(Color.GRAY);
        text.setTextSize(size / 10);
        // The percentage's baseline is the centre; the caption sits a sixth of the size lower at
        // half the text size.
        canvas.drawText(thirdText, cx, cy + size / 6, text);
    }
}
