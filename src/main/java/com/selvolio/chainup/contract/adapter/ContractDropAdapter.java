/*
 * Fills each row of a contract drop-down with the ticker's display name and its change rate, shown
 * as a signed percentage in a rise or fall color. Each row also posts its ticker on the event bus
 * when tapped. Rows with a null item, or whose instrument ContractManager does not know, are left
 * unbound.
 */
package com.selvolio.chainup.contract.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.event.bus.EventBusUtil;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.util.ColorUtil;


import java.text.DecimalFormat;
import java.util.ArrayList;

public final class ContractDropAdapter extends BaseQuickAdapter<ContractTicker, BaseViewHolder> {
    public ContractDropAdapter(ArrayList<ContractTicker> list) {
        super(R.layout.sl_item_contract_drop, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractTicker item) {
        if (item != null) {
            Contract contract = ContractManager.getContract(item.getInstrument_id());
            if (contract != null) {
                DecimalFormat percentFormat = NumberUtil.getDecimal(2);
                String displayName = item.getDisplayName(this.mContext);
                if (helper != null) {
                    helper.setText(R.id.tv_contract_name, displayName);
                }
                // change_rate is a fraction parsed with Double.parseDouble, so it must be a
                // numeric string. For example, "0.0123" times 100 gives 1.23, shown as "+1.23%".
                double changePercent = BigDecimalUtils.scale(Double.parseDouble(item.getChange_rate()) * 100, 2);
                TextView textView = helper != null ? (TextView) helper.getView(R.id.tv_contract_chg) : null;
                if (textView != null) {
                    // Zero counts as a rise and gets the "+" prefix and the rise color. Negative
                    // values get their minus sign from the formatted number itself.
                    textView.setText((changePercent >= 0 ? "+" : "") + percentFormat.format(changePercent) + "%");
                    textView.setTextColor(ColorUtil.ColorHelper.getRiseFallColor(changePercent >= 0));
                }
                if (helper != null) {
                    RelativeLayout layout = helper.getView(R.id.rl_content);
                    if (layout != null) {
                        // The listener is replaced on each bind and captures this row's item, so a
                        // recycled row posts the ticker it now shows. Message type 13 carries that
                        // ticker as its data.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventMessage eventMessage = new EventMessage(13);
                                eventMessage.setData(item);
                                EventBusUtil.post(eventMessage);
                            }
                        });
                    }
                }
            }
        }

    }
}
