/*
 * Shows recent contract trades as rows with price, volume and local time. setTrades swaps in the
 * list without notifying, so the caller must refresh the adapter afterwards. Each bind looks up
 * the trade's contract in ContractManager to pick the price digits and the volume text, and colors
 * the price by trade side. Trade times arrive as UTC ISO strings, are parsed with the GMT format
 * and printed in the device's default time zone.
 */
package com.selvolio.chainup.contract.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractTrade;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TradeHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ContractTrade> trades = new ArrayList();

    /**
     * Parses the UTC creation time; the constructor sets its zone to GMT.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Has no zone set, so it prints in the device's default time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView priceView;
        TextView timeView;
        TextView volumeView;

        public ViewHolder(View view, int i) {
            super(view);
            this.timeView = view.findViewById(R.id.tv_time_value);
            this.priceView = view.findViewById(R.id.tv_price_value);
            this.volumeView = view.findViewById(R.id.tv_volume_value);
        }
    }

    public TradeHistoryAdapter(Context context) {
        this.context = context;
        this.fullDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Drops the fractional seconds and re-appends Z to fit fullDateFormat: a value ending in
     * T05:06:07.890Z is cut to T05:06:07 plus Z, parsed as 05:06:07 UTC and printed as local time.
     * A parse failure gives an empty string.
     */
    private String formatTime(String time) {
        try {
            return this.timeFormat.format(this.fullDateFormat.parse(time.split("\\.", 2)[0] + "Z"));
        } catch (ParseException unused) {
            return "";
        }
    }

    public void setTrades(List<ContractTrade> list) {
        this.trades = list;
    }

    @Override
    public int getItemCount() {
        return this.trades.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return (long) i;
    }

    @Override
    public int getItemViewType(int i) {
        // Only the first row gets type 0; both types inflate the same sl_item_trade_history
        // layout.
        return i == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int color;
        ViewHolder holder = (ViewHolder) viewHolder;
        // Without a context the row is left exactly as it was.
        if (this.context != null) {
            Contract contract = ContractManager.getContract(this.trades.get(i).getInstrument_id());
            if (contract != null) {
                // The price digit count is the contract's price_index minus one.
                DecimalFormat priceFormat = NumberUtil.getDecimal(contract.getPrice_index() - 1);
                int side = this.trades.get(i).getSide();
                double price = BigDecimalUtils.scale(this.trades.get(i).getPx(), 8);
                double volume = BigDecimalUtils.scale(this.trades.get(i).getQty(), 8);
                // Side values up to 2 color the price green, larger ones red.
                if (side <= 2) {
                    color = this.context.getResources().getColor(R.color.main_green);
                } else {
                    color = this.context.getResources().getColor(R.color.main_red);
                }
                holder.priceView.setTextColor(color);
                holder.priceView.setText(priceFormat.format(price));
                // ContractCalc builds the volume text from the contract together with the trade
                // price.
                holder.volumeView.setText(ContractCalc.formatVolumeValue(contract, volume, price));
                holder.timeView.setText(formatTime(this.trades.get(i).getCreated_at()));
                return;
            }
            // Reached only when the trade's contract is not in ContractManager.
            holder.priceView.setText("--");
            holder.volumeView.setText("--");
            holder.timeView.setText("--");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sl_item_trade_history, viewGroup, false), i);
    }
}
