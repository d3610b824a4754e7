package com.selvolio.chainup.grid.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.selvolio.chainup.grid.bean.TradeGridBean;

import g.a.a.a.c.a;

/**
 * Copies the Serializable "bean" extra into order. A missing extra leaves order null.
 */
public class GridTradeShareActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a.c().g(SerializationService.class);
        GridTradeShareActivity substitute = (GridTradeShareActivity) target;
        substitute.order = (TradeGridBean.OrderBean)substitute.getIntent().getSerializableExtra("bean");
    }
}
