/*
 * Shows a fixed number of rows, depthCount, from a copied list of book levels. Rows that have a
 * level show its price rounded to the contract's price precision and its volume formatted by
 * ContractCalc. Rows beyond the list show placeholders. setData swaps in the levels, side and
 * contract together, and each bound row's tap handler captures that row's level and formatted
 * price.
 */
package com.selvolio.chainup.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.DepthData;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;

import java.util.ArrayList;
import java.util.List;

/**
 * The first depthCount levels of one side of a book, price and volume per row ("--" past the
 * last level). Tapping a level reports it with its shown price and the depth type.
 */
public class DepthAdapter extends RecyclerView.Adapter<DepthAdapter.ViewHolder> {

    public interface OnDepthClickListener {
        void onDepthClick(DepthData data, String price, int depthType);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView volume;

        ViewHolder(View view) {
            super(view);
            price = view.findViewById(R.id.tv_price);
            volume = view.findViewById(R.id.tv_volume);
        }
    }

    private final Context context;
    private final OnDepthClickListener listener;
    /**
     * Filled by copying in setData, so later changes to the caller's list don't reach the rows.
     */
    private final List<DepthData> list = new ArrayList<>();
    private int depthType;
    private int depthCount;
    private Contract contract;

    public DepthAdapter(Context context, OnDepthClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<? extends DepthData> data, int depthType, int depthCount, Contract contract) {
        list.clear();
        list.addAll(data);
        this.depthType = depthType;
        this.depthCount = depthCount;
        this.contract = contract;
    }

    @Override
    public int getItemCount() {
        // Independent of the list size: with depthCount 5 and three levels, rows 3 and 4 show
        // "--".
        return depthCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.sl_item_depth, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= list.size()) {
            holder.price.setText("--");
            holder.volume.setText("--");
            // Holders are reused, so a placeholder row must drop any click handler a level row
            // left on it.
            holder.itemView.setOnClickListener(null);
            return;
        }
        DepthData data = list.get(position);
        // Without a contract, prices use 8 decimals.
        int priceIndex = contract == null ? 8 : contract.getPrice_index();
        double price = BigDecimalUtils.scale(data.getPrice(), priceIndex);
        // The same string is shown and passed to onDepthClick, so a tap hands over exactly the
        // displayed price.
        String priceText = NumberUtil.getDecimal(priceIndex).format(price);
        holder.price.setText(priceText);
        // Without a contract, the raw volume string is shown unformatted.
        holder.volume.setText(contract == null ? data.getVol()
                : ContractCalc.formatVolumeValue(contract, BigDecimalUtils.scale(data.getVol()), price));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDepthClick(data, priceText, depthType);
            }
        });
    }
}
