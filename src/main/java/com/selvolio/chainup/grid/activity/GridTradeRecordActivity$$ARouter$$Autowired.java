/*
 * Fills a GridTradeRecordActivity's fields from the extras of its launch intent.
 */
package com.selvolio.chainup.grid.activity;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.selvolio.chainup.grid.bean.TradeGridBean;

/**
 * Copies the "id" and "coin" extras into gridId and coinName and the Serializable "bean" extra into
 * orderBean. A missing extra leaves the field as it was.
 */
public class GridTradeRecordActivity$$ARouter$$Autowired implements ISyringe {
    @Override
    public void inject(Object target) {
        // Casts target without a check, so it must be a GridTradeRecordActivity.
        GridTradeRecordActivity substitute = (GridTradeRecordActivity) target;
        substitute.gridId = substitute.getIntent().getStringExtra("id") != null ? substitute.getIntent().getStringExtra("id") : substitute.gridId;
        substitute.coinName = substitute.getIntent().getStringExtra("coin") != null ? substitute.getIntent().getStringExtra("coin") : substitute.coinName;
        // Assigned with no null check, unlike the two fields above, so without a "bean" extra
        // orderBean becomes null.
        substitute.orderBean = (TradeGridBean.OrderBean) substitute.getIntent().getSerializableExtra("bean");
    }
}
