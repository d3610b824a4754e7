/*
 * Tells the list adapter's load-more footer which layout to inflate and which child in it stands
 * for the loading, failed and finished states; each ID must exist in view_load_more.
 */
package com.selvolio.chainup.wedegit;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chainup.exchange.bikicoin.R;

/** The list footer: a spinner while a page loads, a line to tap when it failed, a line at the end of the list. */
public final class DefaultLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
