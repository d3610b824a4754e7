/*
 * Sizes a ViewPager to its current page's height. Callers register each page's view by position;
 * onMeasure measures the current one with an unconstrained height and fixes the pager to that
 * height.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/** A pager as tall as the current page's view. */
public class WrapContentViewPager extends ViewPager {
    /**
     * Page views by position; registering the same position again replaces the entry.
     */
    private final Map<Integer, View> pages = new HashMap<>();

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Records the view shown at a position, whose height the pager takes. */
    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pages.get(getCurrentItem());
        // Without a registered page the incoming height spec is used unchanged.
        if (page != null) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
