/*
 * Reads the intent's serializable "bean" extra, casts it to an order bean and stores it in the
 * target activity's order field; a missing extra leaves the field null.
 */
package com.selvolio.chainup.grid.activity;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.selvolio.chainup.grid.bean.TradeGridBean;

public class GridTradeShareActivity$$ARouter$$Autowired implements ISyringe {
    @Override
    public void inject(Object target) {
        GridTradeShareActivity substitute = (GridTradeShareActivity) target;
        substitute.order = (TradeGridBean.OrderBean)substitute.getIntent().getSerializableExtra("bean");
    }
}
