/*
 * Shows depth rows in a vertical list through DepthAdapter. The list's depthType comes from the
 * view's tag in the constructor. bindContract stores the contract and a click listener;
 * setDepthData pushes new rows, and updateDepth also chooses how many rows to show or hides the
 * list. Row clicks come back through onDepthClick and are forwarded to the bound listener.
 */
package com.selvolio.chainup.contract.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.DepthData;
import com.selvolio.chainup.core.adapter.DepthAdapter;

import java.util.ArrayList;
import java.util.List;

public final class DeepTreadDiskWidget extends RecyclerView implements DepthAdapter.OnDepthClickListener {

    private final DepthAdapter adapter;
    private Contract contract;
    private DepthAdapter.OnDepthClickListener depthListener;
    /**
     * Read from the tag in the constructor; updateDepth treats 1 and any other value as the two
     * cases.
     */
    private int depthType = 1;

    /**
     * Row count passed to the adapter: 5 by default, and 10 or 0 after updateDepth.
     */
    private int depthCount = 5;

    public DeepTreadDiskWidget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DeepTreadDiskWidget(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The tag must be set to an integer string: a missing tag throws NullPointerException and
        // a non-numeric one throws NumberFormatException.
        this.depthType = Integer.parseInt(getTag().toString());
        this.adapter = new DepthAdapter(context, this);
        setLayoutManager(new LinearLayoutManager(context));
        // contract is still null here; it reaches the adapter only on the next setDepthData or
        // updateDepth.
        this.adapter.setData(new ArrayList<>(), this.depthType, this.depthCount, this.contract);
        setAdapter(this.adapter);
    }

    public final void bindContract(Contract contract, DepthAdapter.OnDepthClickListener listener) {
        this.depthListener = listener;
        // Neither value is pushed to the adapter here; the contract is used from the next data
        // update on.
        this.contract = contract;
    }

    public final void setDepthData(List<? extends DepthData> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.adapter.setData(list, this.depthType, this.depthCount, this.contract);
        this.adapter.notifyDataSetChanged();
    }

    public final void updateDepth(int depth, List<? extends DepthData> list) {
        // depth 0 shows 5 rows; 1 shows 10 only when depthType is 1; 2 shows 10 only when
        // depthType is not 1; any other value keeps the current count. For example, depthType 2
        // with depth 1 gives 0 and hides the list.
        if (depth == 0) {
            this.depthCount = 5;
        } else if (depth == 1) {
            this.depthCount = this.depthType != 1 ? 0 : 10;
        } else if (depth == 2) {
            this.depthCount = this.depthType == 1 ? 0 : 10;
        }
        // A count of 0 hides the list and skips the data update.
        if (this.depthCount == 0) {
            // Returns without touching the adapter, so the list keeps its old rows while hidden.
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
                return;
            }
            return;
        }
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        this.adapter.setData(list, this.depthType, this.depthCount, this.contract);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDepthClick(DepthData data, String price, int depthType) {
        // Row clicks that arrive before bindContract are dropped, because no listener is set yet.
        if (depthListener != null) {
            depthListener.onDepthClick(data, price, depthType);
        }
    }
}
