// Small stand-in for BaseRecyclerViewAdapterHelper 2.9.x (not served by Maven Central), written from this app's calls.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Each row's layout comes from its item's type (addItemType). An expandable group row
 * (AbstractExpandableItem) shows its sub-items as rows below it while expanded.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return layouts.get(viewType);
    }

    /** position is the adapter position of the group row, as given by the holder. */
    @SuppressWarnings("unchecked")
    public void expand(int position) {
        int index = position - getHeaderLayoutCount();
        T item = getItem(index);
        if (!(item instanceof AbstractExpandableItem)) return;
        AbstractExpandableItem<T> group = (AbstractExpandableItem<T>) item;
        if (group.isExpanded()) return;
        List<T> subItems = group.getSubItems();
        if (subItems != null) mData.addAll(index + 1, subItems);
        group.setExpanded(true);
        notifyDataSetChanged();
    }

    public void collapse(int position) {
        int index = position - getHeaderLayoutCount();
        T item = getItem(index);
        if (!(item instanceof AbstractExpandableItem)) return;
        AbstractExpandableItem<?> group = (AbstractExpandableItem<?>) item;
        if (!group.isExpanded()) return;
        List<?> subItems = group.getSubItems();
        // Only the direct sub-items are removed; the library also collapses expanded sub-items
        // recursively and reports item ranges rather than a full data-set change.
        if (subItems != null) mData.subList(index + 1, index + 1 + subItems.size()).clear();
        group.setExpanded(false);
        notifyDataSetChanged();
    }
}
