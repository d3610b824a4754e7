/*
 * Writes a grid row's buy level number and buy price into the holder and returns it;
 * TradeGridBeingAdapter hands it to NullSafeUtils.ifNotNull together with the buy price.
 */
package com.selvolio.chainup.grid.adapter;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.grid.bean.TradeGridBeingAdapterBean;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.math.BigDecimal;

final class BuyPriceFiller extends Lambda<BaseViewHolder> implements Function0<BaseViewHolder> {
    final BaseViewHolder helper;
    final TradeGridBeingAdapterBean item;
    final BaseViewHolder viewHolder;

    BuyPriceFiller(BaseViewHolder helper, TradeGridBeingAdapterBean item, BaseViewHolder viewHolder) {
        super(0);
        this.helper = helper;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public final BaseViewHolder invoke() {
        // The number is the adapter position plus one, read when invoke runs, so position 0 shows
        // 1. The price "1E-8" shows as 0.00000001, and text the BigDecimal constructor cannot
        // parse makes it throw NumberFormatException.
        this.helper.setText(R.id.tv_buy_id, String.valueOf(this.viewHolder.getAdapterPosition() + 1));
        // Plain digits, also for very small or very large values.
        this.helper.setText(R.id.tv_buy_price, new BigDecimal(this.item.getBuyPrice()).toPlainString());
        return this.helper;
    }
}
