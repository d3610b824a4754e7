package com.selvolio.chainup.wedegit

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.chainup.exchange.bikicoin.R

/** The list footer: "loading", "failed" or "no more". */
class DefaultLoadMoreView : LoadMoreView() {
    override fun getLayoutId() = R.layout.view_load_more
    override fun getLoadingViewId() = R.id.load_more_loading
    override fun getLoadFailViewId() = R.id.load_more_fail
    override fun getLoadEndViewId() = R.id.load_more_end
}
