/*
 * A plain Dialog whose caller supplies the content, an optional risk line and the click listeners,
 * and reads back the do-not-remind box after a tap.
 */
package com.selvolio.chainup.contract.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;

/**
 * The order confirmation: the order's summary, an
 * optional high-risk warning, a "do not ask again" box and cancel/confirm buttons.
 */
public class ConfirmDialog extends Dialog {
    private final CheckBox notAgain;

    public ConfirmDialog(Context context, String content, String riskTip) {
        super(context);
        // setContentView must come first, because before it findViewById finds no views and the
        // lines below would throw.
        setContentView(R.layout.sl_dialog_trade_confirm);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        TextView risk = findViewById(R.id.tv_risk_tip);
        risk.setText(riskTip);
        // A null or empty riskTip hides the warning line.
        risk.setVisibility(TextUtils.isEmpty(riskTip) ? View.GONE : View.VISIBLE);
        notAgain = findViewById(R.id.cb_not_remind);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // The listener replaces any earlier one and the dialog does not dismiss itself, so the
        // listener must call dismiss.
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

    /** The "do not ask again" box is ticked. */
    public boolean isChecked() {
        return notAgain.isChecked();
    }
}
