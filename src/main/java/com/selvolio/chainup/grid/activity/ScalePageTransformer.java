/*
 * Fades and shrinks ViewPager pages by distance from the centre: the centred page is opaque and
 * full size, pages a full width or more away sit at 50% alpha and 80% scale, and pages in between
 * are interpolated linearly.
 */
package com.selvolio.chainup.grid.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

final class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final ScalePageTransformer INSTANCE = new ScalePageTransformer();

    ScalePageTransformer() {
    }

    @Override
    public final void transformPage(View page, float position) {
        Objects.requireNonNull(page, "page");
        if ((position < -1) || (position > 1)) {
            page.setAlpha(0.5f);
            page.setScaleX(0.8f);
            page.setScaleY(0.8f);
        } else {
            // result is 1 at the centre and 0 one page away; for example, position 0.25 gives
            // result 0.75, alpha 0.875 and scale 0.95.
            float result = position < 0 ? position + 1.0f : 1.0f - position;
            page.setAlpha(result * (1.0f - 0.5f) + 0.5f);
            float transformValue = (result * (1.0f - 0.8f)) + 0.8f;
            page.setScaleX(transformValue);
            page.setScaleY(transformValue);
        }
    }
}
