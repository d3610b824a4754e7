package com.selvolio.chainup.grid.adapter;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.grid.bean.TradeGridBeingAdapterBean;
import com.selvolio.chainup.util.ColorUtil;
import com.selvolio.chainup.util.NullSafeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * Binds one grid row that pairs a buy price with a sell price. Each side is filled or cleared on
 * its own.
 */
public class TradeGridBeingAdapter extends BaseQuickAdapter<TradeGridBeingAdapterBean, BaseViewHolder> {

    public TradeGridBeingAdapter(final ArrayList<TradeGridBeingAdapterBean> DATA) {
        super(R.layout.item_trade_grid_being, DATA);
    }

    @Override
    protected void convert(BaseViewHolder helper, final TradeGridBeingAdapterBean ITEM) {
        final BaseViewHolder VIEW_HOLDER = helper;
        // Clearing when a price is null keeps a reused row from showing text left by an earlier
        // item.
        NullSafeUtils.ifNotNull(
                ITEM.getBuyPrice(),
                new BuyPriceFiller(VIEW_HOLDER, ITEM, VIEW_HOLDER),
                new BuyPriceClearer(VIEW_HOLDER)
        );
        NullSafeUtils.ifNotNull(
                ITEM.getSellPrice(),
                new SellPriceFiller(VIEW_HOLDER, ITEM, VIEW_HOLDER),
                new SellPriceClearer(VIEW_HOLDER)
        );

        // Colours are set on every bind, even for cleared fields. Buy uses the default colour and
        // sell uses the fall colour.
        VIEW_HOLDER.setTextColor(
                R.id.tv_buy_price,
                ColorUtil.ColorHelper.getDefaultColor(false)
        );
        VIEW_HOLDER.setTextColor(
                R.id.tv_sell_price,
                ColorUtil.ColorHelper.getRiseFallColor(false)
        );
    }
}
