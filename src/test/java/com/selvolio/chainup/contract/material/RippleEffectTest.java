/*
 * Drives a RippleEffect with synthetic touches at (50, 60) on a 300 by 400 area and records what
 * it paints. The canvas keeps the last circle drawn and the lowest paint alpha seen. The view's
 * invalidate calls straight back into ripple.draw, so every frame the ripple asks for is captured
 * without any real layout. idle advances the main looper by two seconds, which lets each animation
 * run to its end before the next assertion.
 */
package com.selvolio.chainup.contract.material;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The press ripple, drawn at each invalidate: it grows from the touch, fades after a tap, and is gone once a tap during the fade is released. */
@RunWith(RobolectricTestRunner.class)
public class RippleEffectTest {
    private RippleEffect ripple;
    private float[] circle;
    /**
     * Starts fully opaque and can only fall, so a value of 0 proves that at least one frame was
     * painted fully transparent.
     */
    private int minAlpha = 255;
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circle = new float[]{cx, cy, radius};
            minAlpha = Math.min(minAlpha, Color.alpha(paint.getColor()));
        }
    };

    @Test
    public void growsFromTheTouchFadesAndEnds() {
        View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                // The null check matters because the constructor may invalidate before ripple is
                // assigned.
                if (ripple != null) ripple.draw(canvas);
            }
        };
        ripple = new RippleEffect(view.getContext(), view, null, 0);
        ripple.setSize(300, 400);
        touch(MotionEvent.ACTION_DOWN);
        idle();
        // After two idle seconds the grown circle sits on the touch point with radius 250.
        assertArrayEquals(new float[]{50, 60, 250}, circle, 0);
        touch(MotionEvent.ACTION_UP);

        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        idle();
        assertEquals(0, minAlpha);

        // A second tap lands while the first tap's fade is still running; once both are released,
        // nothing should remain to draw.
        for (int tap = 0; tap < 2; tap++) {
            touch(MotionEvent.ACTION_DOWN);
            touch(MotionEvent.ACTION_UP);
        }
        idle();
        // Cleared so that the assertion below proves this direct draw call painted no circle at
        // all.
        circle = null;
        ripple.draw(canvas);
        assertNull(circle);
    }

    private void touch(int action) {
        ripple.handleTouch(MotionEvent.obtain(0, 0, action, 50, 60, 0), false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
