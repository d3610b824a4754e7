/*
 * Binds the rows of running grid levels with the item_trade_grid_being layout, which
 * BaseQuickAdapter applies to each item through convert. For the buy side and the sell side in
 * turn, NullSafeUtils.ifNotNull receives the price, a filler that writes the number and price, and
 * a clearer that blanks them. Text colours for both price fields are then set on every bind.
 */
package com.selvolio.chainup.grid.adapter;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.grid.bean.TradeGridBeingAdapterBean;
import com.selvolio.chainup.util.ColorUtil;
import com.selvolio.chainup.util.NullSafeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class TradeGridBeingAdapter extends BaseQuickAdapter<TradeGridBeingAdapterBean, BaseViewHolder> {

    /**
     * The given list becomes the adapter's data, and every row uses the same layout.
     */
    public TradeGridBeingAdapter(final ArrayList<TradeGridBeingAdapterBean> data) {
        super(R.layout.item_trade_grid_being, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final TradeGridBeingAdapterBean item) {
        NullSafeUtils.ifNotNull(
                item.getBuyPrice(),
                new BuyPriceFiller(helper, item, helper),
                new BuyPriceClearer(helper)
        );
        NullSafeUtils.ifNotNull(
                item.getSellPrice(),
                new SellPriceFiller(helper, item, helper),
                new SellPriceClearer(helper)
        );

        // Both colours are set on each bind, whichever of filler or clearer ran for that side.
        helper.setTextColor(
                R.id.tv_buy_price,
                ColorUtil.ColorHelper.getDefaultColor(false)
        );
        helper.setTextColor(
                R.id.tv_sell_price,
                ColorUtil.ColorHelper.getRiseFallColor(false)
        );
    }
}
