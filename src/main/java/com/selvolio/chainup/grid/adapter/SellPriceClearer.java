/*
 * Blanks the sell level number and sell price of a grid row and returns the same holder;
 * TradeGridBeingAdapter passes it to NullSafeUtils.ifNotNull alongside SellPriceFiller.
 */
package com.selvolio.chainup.grid.adapter;

import com.chainup.exchange.bikicoin.R;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SellPriceClearer extends Lambda<BaseViewHolder> implements Function0<BaseViewHolder> {
    final BaseViewHolder helper;

    SellPriceClearer(BaseViewHolder helper) {
        super(0);
        this.helper = helper;
    }

    @Override
    public final BaseViewHolder invoke() {
        this.helper.setText(R.id.tv_sell_id, "");
        this.helper.setText(R.id.tv_sell_price, "");
        return this.helper;
    }
}
