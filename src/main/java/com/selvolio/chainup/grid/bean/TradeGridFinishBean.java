/*
 * Parent row in an expandable list of finished grid runs: it holds a profit figure and a display
 * time as strings plus a list of per-trade record beans, and tells the adapter library it is item
 * type 1 at level 0.
 */
package com.selvolio.chainup.grid.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class TradeGridFinishBean extends AbstractExpandableItem<TradeGridFinishDescBean> implements MultiItemEntity, Serializable {
    private final int type = 1;

    private String profit = "";

    private String showTime = "";

    /**
     * This list is separate from the base class's sub-item list, and nothing here copies records
     * into it, so setting records alone gives the row no children to expand.
     */
    private List<TradeGridFinishDescBean> records = new ArrayList();

    @Override
    public int getItemType() {
        return type;
    }

    public int getLevel() {
        return 0;
    }

    public final String getProfit() {
        return profit;
    }

    public final List<TradeGridFinishDescBean> getRecords() {
        return records;
    }

    public final String getShowTime() {
        return showTime;
    }

    public final int getType() {
        return type;
    }

    public final void setProfit(String profit) {
        this.profit = profit;
    }

    public final void setRecords(List<TradeGridFinishDescBean> records) {
        this.records = records;
    }

    public final void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
