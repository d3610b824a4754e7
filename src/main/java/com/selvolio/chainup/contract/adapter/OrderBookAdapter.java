/*
 * Shows an order book as a list in which row i pairs the i-th bid with the i-th ask. updateData
 * copies up to 20 non-empty levels per side into the adapter's own lists and records each side's
 * largest volume. It then pads both sides with "0" placeholder levels, so after a successful call
 * each side holds exactly 20 entries. onBindViewHolder formats price and volume with the
 * contract's scales, sizes each volume bar against its side's largest volume, and shows "--" for
 * placeholders. updateData sends no change notification, so new levels appear only after the
 * caller notifies the adapter.
 */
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

public final class OrderBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the contract found for contractId during the last updateData. When it is non-null,
     * ContractCalc produces the volume text instead of the plain formatter.
     */
    private Contract contract;
    private int contractId;
    /**
     * These default scales apply until updateData finds the contract. After that, prices use
     * price_index minus one and volumes use vol_index.
     */
    private int volScale = 2;
    private final ArrayList<DepthData> buys;
    /**
     * This is the largest volume kept on each side, and the bars divide by it, so the side's
     * largest level gets a full share of 100.
     */
    private double maxBuyVolume;
    private double maxSellVolume;
    private int priceScale = 8;
    private final ArrayList<DepthData> sells;

    /**
     * Holds the six views of one row: a volume bar, volume text and price text for the bid side,
     * and the same three for the ask side.
     */
    public static final class OrderBookViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar askVolumeBar;
        private TextView askVolumeText;
        private TextView askPriceText;

        private ProgressBar bidVolumeBar;
        private TextView bidVolumeText;
        private TextView bidPriceText;

        public OrderBookViewHolder(View view) {
            super(view);
            this.bidVolumeBar = view.findViewById(R.id.pb_bid_volume);
            this.bidVolumeText = view.findViewById(R.id.tv_bid_volume);
            this.bidPriceText = view.findViewById(R.id.tv_bid_price);
            this.askVolumeBar = view.findViewById(R.id.pb_ask_volume);
            this.askVolumeText = view.findViewById(R.id.tv_ask_volume);
            this.askPriceText = view.findViewById(R.id.tv_ask_price);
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
     * A contractId of zero or less leaves all state untouched. Any exception is printed and
     * swallowed, which can leave the lists partly refilled.
     */
    public final void updateData(List<? extends DepthData> asks, List<? extends DepthData> bids, int contractId) {
        if (contractId > 0) {
            try {
                this.contractId = contractId;
                this.contract = ContractManager.getContract(contractId);
                if (this.contract != null) {
                    // For example, a price_index of 3 gives prices a scale of 2.
                    this.priceScale = this.contract.getPrice_index() - 1;
                    this.volScale = this.contract.getVol_index();
                }
                this.sells.clear();
                // The maximum is reset only when a new ask list is given. A null list clears the
                // levels but keeps the previous maximum.
                if (asks != null) {
                    this.maxSellVolume = 0.0;
                    int size = asks.size();
                    int count = 0;
                    for (int i1 = 0; i1 < size; i1++) {
                        // Levels with a null or empty vol are skipped and do not count toward the
                        // 20, so the kept levels are the first 20 non-empty ones in the given
                        // order.
                        if (!TextUtils.isEmpty(asks.get(i1).getVol())) {
                            // at most 20 levels are shown
                            if (count >= 20) {
                                break;
                            }
                            this.sells.add(asks.get(i1));
                            count++;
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
                int missingSells = 20 - this.sells.size();
                if (missingSells > 0) {
                    int i1 = 0;
                    while (i1 < missingSells) {
                        DepthData emptyLevel = new DepthData();
                        // onBindViewHolder checks for this literal "0" volume to recognize a
                        // placeholder.
                        emptyLevel.setPrice("0");
                        emptyLevel.setVol("0");
                        this.sells.add(emptyLevel);
                        i1++;
                    }
                }
                int missingBuys = 20 - this.buys.size();
                if (missingBuys > 0) {
                    int i1 = 0;
                    while (i1 < missingBuys) {
                        DepthData emptyLevel = new DepthData();
                        emptyLevel.setPrice("0");
                        emptyLevel.setVol("0");
                        this.buys.add(emptyLevel);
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
        // updateData pads both sides to 20, so this returns 20 after a successful update and 0
        // before the first one.
        return Math.max(this.sells.size(), this.buys.size());
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public int getItemViewType(int i) {
        // The first row gets type 0 and all others type 1, and onCreateViewHolder inflates the
        // same layout for both types.
        return i == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OrderBookViewHolder holder = (OrderBookViewHolder) viewHolder;
        DecimalFormat volFormat = NumberUtil.getDecimal(this.volScale);
        DecimalFormat priceFormat = NumberUtil.getDecimal(this.priceScale);

        double price;
        double volume;
        if (this.buys.size() > i) {
            DepthData depthData = this.buys.get(i);
            // This is a string comparison, so only a vol of exactly "0", as set for placeholders,
            // counts as empty. A vol of "0.00" is formatted as a real level.
            if (depthData.getVol().compareTo("0") == 0) {
                holder.getBidVolumeText().setText("--");
                holder.getBidPriceText().setText("--");
                holder.getBidVolumeBar().setProgress(100);
            } else {
                volume = BigDecimalUtils.scale(depthData.getVol(), this.volScale);
                price = BigDecimalUtils.scale(depthData.getPrice(), this.priceScale);
                holder.getBidVolumeText().setText(volFormat.format(volume));
                holder.getBidPriceText().setText(priceFormat.format(price));
                // The bid bar stores the complement of the share. Volume 5 with maxBuyVolume 20 is
                // a 25 percent share, set as progress 75, and empty bids get 100, the same as a
                // zero share.
                holder.getBidVolumeBar().setProgress(100 - ((int) ((100.0 * volume) / this.maxBuyVolume)));
                if (this.contractId > 0 && this.contract != null) {
                    // With a known contract, ContractCalc's formatting of volume and price
                    // replaces the plain volume text just set.
                    holder.getBidVolumeText().setText(ContractCalc.formatVolumeValue(this.contract, volume, price));
                }
            }
        } else {
            holder.getBidVolumeText().setText("--");
            holder.getBidPriceText().setText("--");
            holder.getBidVolumeBar().setProgress(100);
        }
        if (this.sells.size() > i) {
            DepthData depthData = this.sells.get(i);
            if (depthData.getVol().compareTo("0") != 0) {
                volume = BigDecimalUtils.scale(depthData.getVol(), this.volScale);
                price = BigDecimalUtils.scale(depthData.getPrice(), this.priceScale);
                holder.getAskVolumeText().setText(volFormat.format(volume));
                holder.getAskPriceText().setText(priceFormat.format(price));
                // Unlike bids, the ask bar stores the share directly. Volume 5 with maxSellVolume
                // 20 gives progress 25, and empty asks get 0.
                holder.getAskVolumeBar().setProgress((int) ((100.0 * volume) / this.maxSellVolume));
                if (this.contractId > 0 && this.contract != null) {
                    holder.getAskVolumeText().setText(ContractCalc.formatVolumeValue(this.contract, volume, price));
                    // Both paths return here, so the "--" reset below runs only for placeholder
                    // asks or rows past the end of the ask list.
                    return;
                }
                return;
            }
        }
        holder.getAskVolumeText().setText("--");
        holder.getAskPriceText().setText("--");
        holder.getAskVolumeBar().setProgress(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OrderBookViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sl_item_order_book, viewGroup, false));
    }
}
