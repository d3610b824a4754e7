// Small stand-in for BaseRecyclerViewAdapterHelper 2.9.x (not served by Maven Central), written from this app's calls.
package com.chad.library.adapter.base.entity;

/** A row that picks its layout by type (see BaseMultiItemQuickAdapter.addItemType). */
public interface MultiItemEntity {
    int getItemType();
}
