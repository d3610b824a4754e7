package com.selvolio.chainup.grid.adapter;

import com.chainup.exchange.bikicoin.R;

import g.c.a.c.a.BaseViewHolder;

import i.d0.c.Function0;
import i.d0.d.Lambda;

/**
 * Empties both buy fields so a reused row keeps no text from an earlier item.
 */
final class BuyPriceClearer extends Lambda<BaseViewHolder> implements Function0<BaseViewHolder> {
    final BaseViewHolder helper;

    BuyPriceClearer(BaseViewHolder helper) {
        super(0);
        this.helper = helper;
    }

    @Override
    public final BaseViewHolder invoke() {
        this.helper.k(R.id.tv_buy_id, "");
        this.helper.k(R.id.tv_buy_price, "");
        return this.helper;
    }
}
