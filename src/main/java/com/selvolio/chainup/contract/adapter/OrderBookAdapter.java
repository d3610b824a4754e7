package com.selvolio.chainup.contract.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.DepthData;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows asks and bids side by side. Row i pairs the i-th ask with the i-th bid, each with a depth
 * bar scaled to that side's largest volume.
 */
public final class OrderBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Contract contract;
    private int contractId;
    /**
     * These defaults apply until a known contract supplies its own scales.
     */
    private int volScale = 2;
    private final ArrayList<DepthData> buys;
    private double maxBuyVolume;
    private double maxSellVolume;
    private int priceScale = 8;
    private final ArrayList<DepthData> sells;

    public static final class OrderBookViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar askVolumeBar;
        private TextView askVolumeText;
        private TextView askPriceText;

        private ProgressBar bidVolumeBar;
        private TextView bidVolumeText;
        private TextView bidPriceText;

        public OrderBookViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.pb_bid_volume);
            this.bidVolumeBar = (ProgressBar) findViewById;
            View findViewById2 = view.findViewById(R.id.tv_bid_volume);
            this.bidVolumeText = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.tv_bid_price);
            this.bidPriceText = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.pb_ask_volume);
            this.askVolumeBar = (ProgressBar) findViewById4;
            View findViewById5 = view.findViewById(R.id.tv_ask_volume);
            this.askVolumeText = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.tv_ask_price);
            this.askPriceText = (TextView) findViewById6;
        }

        public final ProgressBar getAskVolumeBar() {
            return this.askVolumeBar;
        }

        public final ProgressBar getBidVolumeBar() {
            return this.bidVolumeBar;
        }

        public final TextView getAskPriceText() {
            return this.askPriceText;
        }

        public final TextView getAskVolumeText() {
            return this.askVolumeText;
        }

        public final TextView getBidPriceText() {
            return this.bidPriceText;
        }

        public final TextView getBidVolumeText() {
            return this.bidVolumeText;
        }
    }

    public OrderBookAdapter(Context context) {
        this.sells = new ArrayList<>();
        this.buys = new ArrayList<>();
    }

    /**
     * Ignored entirely when contractId is not positive. Levels with an empty volume are skipped
     * and do not count toward the 20-level limit. After a full run both lists hold exactly 20
     * entries, so the book always shows 20 rows. Any exception is printed and swallowed, which can
     * leave a list partly filled.
     */
    public final void updateData(List<? extends DepthData> asks, List<? extends DepthData> bids, int contractId) {
        if (contractId > 0) {
            try {
                this.contractId = contractId;
                this.contract = ContractManager.getContract(contractId);
                if (this.contract != null) {
                    // One decimal fewer than price_index: a price_index of 4 gives 3 price
                    // decimals. If the contract is not found, the scales from the previous call
                    // remain.
                    this.priceScale = this.contract.getPrice_index() - 1;
                    this.volScale = this.contract.getVol_index();
                }
                this.sells.clear();
                // A null side is still cleared, but its previous maximum volume is kept.
                if (asks != null) {
                    this.maxSellVolume = 0.0;
                    int size = asks.size();
                    int count = 0;
                    for (int i1 = 0; i1 < size; i1++) {
                        if (!TextUtils.isEmpty(asks.get(i1).getVol())) {
                            // at most 20 levels are shown
                            if (count >= 20) {
                                break;
                            }
                            this.sells.add(asks.get(i1));
                            count++;
                            // The largest volume kept on each side becomes the 100% mark for that
                            // side's bars.
                            if (BigDecimalUtils.scale(asks.get(i1).getVol()) > this.maxSellVolume) {
                                this.maxSellVolume = BigDecimalUtils.scale(asks.get(i1).getVol());
                            }
                        }
                    }
                }
                this.buys.clear();
                if (bids != null) {
                    this.maxBuyVolume = 0.0;
                    int size = bids.size();
                    int count = 0;
                    for (int i1 = 0; i1 < size; i1++) {
                        if (!TextUtils.isEmpty(bids.get(i1).getVol())) {
                            if (count >= 20) {
                                break;
                            }
                            count++;
                            this.buys.add(bids.get(i1));
                            if (BigDecimalUtils.scale(bids.get(i1).getVol()) > this.maxBuyVolume) {
                                this.maxBuyVolume = BigDecimalUtils.scale(bids.get(i1).getVol());
                            }
                        }
                    }
                }
                // pad both sides with empty levels up to 20 rows
                int h2 = 20 - this.sells.size();
                if (h2 > 0) {
                    int i1 = 0;
                    while (i1 < h2) {
                        DepthData depthData = new DepthData();
                        depthData.setPrice("0");
                        depthData.setVol("0");
                        this.sells.add(depthData);
                        i1++;
                    }
                }
                int h3 = 20 - this.buys.size();
                if (h3 > 0) {
                    int i1 = 0;
                    while (i1 < h3) {
                        DepthData depthData2 = new DepthData();
                        depthData2.setPrice("0");
                        depthData2.setVol("0");
                        this.buys.add(depthData2);
                        i1++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero until the first accepted update; afterwards 20.
        return Math.max(this.sells.size(), this.buys.size());
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions.
        return (long) i;
    }

    @Override
    public int getItemViewType(int i) {
        // Row 0 gets its own view type, yet every type inflates the same layout.
        return i == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OrderBookViewHolder orderBookViewHolder = (OrderBookViewHolder) viewHolder;
        DecimalFormat decimal = NumberUtil.getDecimal(this.volScale);
        DecimalFormat decimal2 = NumberUtil.getDecimal(this.priceScale);

        double d;
        double d2;
        if (this.buys.size() > i) {
            DepthData depthData = this.buys.get(i);
            // This is a string comparison: only the exact text "0", as written by the padding,
            // marks an empty level.
            if (depthData.getVol().compareTo("0") == 0) {
                orderBookViewHolder.getBidVolumeText().setText("--");
                orderBookViewHolder.getBidPriceText().setText("--");
                // Empty bid rows use progress 100 and empty ask rows use 0, matching the inverted
                // bid formula below.
                orderBookViewHolder.getBidVolumeBar().setProgress(100);
            } else {
                DepthData depthData2 = this.buys.get(i);
                d2 = BigDecimalUtils.scale(depthData2.getVol(), this.volScale);
                DepthData depthData3 = this.buys.get(i);
                d = BigDecimalUtils.scale(depthData3.getPrice(), this.priceScale);
                orderBookViewHolder.getBidVolumeText().setText(decimal.format(d2));
                orderBookViewHolder.getBidPriceText().setText(decimal2.format(d));
                // The bid bar is inverted. With volume 5 and a maximum of 20, the ask formula
                // would give 25, so the bid bar gets 100 − 25 = 75.
                orderBookViewHolder.getBidVolumeBar().setProgress(100 - ((int) ((((double) 100) * d2) / this.maxBuyVolume)));
                if (this.contractId > 0 && this.contract != null) {
                    // With a known contract, the plain volume text is replaced by ContractCalc's
                    // formatting of volume and price.
                    orderBookViewHolder.getBidVolumeText().setText(ContractCalc.formatVolumeValue(this.contract, d2, d));
                }
            }
        } else {
            orderBookViewHolder.getBidVolumeText().setText("--");
            orderBookViewHolder.getBidPriceText().setText("--");
            orderBookViewHolder.getBidVolumeBar().setProgress(100);
        }
        if (this.sells.size() > i) {
            DepthData depthData4 = this.sells.get(i);
            if (depthData4.getVol().compareTo("0") != 0) {
                DepthData depthData5 = this.sells.get(i);
                d2 = BigDecimalUtils.scale(depthData5.getVol(), this.volScale);
                DepthData depthData6 = this.sells.get(i);
                d = BigDecimalUtils.scale(depthData6.getPrice(), this.priceScale);
                orderBookViewHolder.getAskVolumeText().setText(decimal.format(d2));
                orderBookViewHolder.getAskPriceText().setText(decimal2.format(d));
                double d4 = (double) 100;
                orderBookViewHolder.getAskVolumeBar().setProgress((int) ((d4 * d2) / this.maxSellVolume));
                if (this.contractId > 0 && this.contract != null) {
                    orderBookViewHolder.getAskVolumeText().setText(ContractCalc.formatVolumeValue(this.contract, d2, d));
                    return;
                }
                return;
            }
        }
        // Reached when this row has no ask or its volume is "0".
        orderBookViewHolder.getAskVolumeText().setText("--");
        orderBookViewHolder.getAskPriceText().setText("--");
        orderBookViewHolder.getAskVolumeBar().setProgress(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sl_item_order_book, viewGroup, false);
        return new OrderBookViewHolder(inflate);
    }
}
