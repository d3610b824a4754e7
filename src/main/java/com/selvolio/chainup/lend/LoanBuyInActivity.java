/*
 * Shows the buy-in screen for one lend order, where the user adds more of the mortgage coin to the
 * order and previews the new risk value before submitting. onResume fetches the order's repay
 * info, and bindRepayInfo fills the labels, hint and input filter from it. Each edit of the amount
 * field recalculates the risk shown. Submitting checks the amount, opens a verify dialog and sends
 * the buy-in request with the returned codes. On success the activity returns RESULT_OK to its
 * caller and closes.
 */
package com.selvolio.chainup.lend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.app.AppConfig;
import com.selvolio.chainup.lend.bean.LendRepay;
import com.selvolio.chainup.manager.SymbolSplitter;
import com.selvolio.chainup.net.retrofit.ApiObserver;
import com.selvolio.chainup.new_version.view.CommonlyUsedButton;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.util.ButtonEnableHelper;
import com.selvolio.chainup.util.DecimalInputFilter;
import com.selvolio.chainup.util.EditTextUtils;
import com.selvolio.chainup.util.ToastUtil;
import com.selvolio.chainup.ui.dialog.DialogHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.text.StringsKt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Objects;

/**
 * Opened by router path; the caller passes the order id in the "lend_order_id" extra.
 */
@Route(path = "/lend/LoanBuyInActivity")
public final class LoanBuyInActivity extends LendBaseActivity {

    /**
     * Stays null until the first repay-info request succeeds, so every handler that reads it
     * checks for null first.
     */
    private LendRepay repay;
    /**
     * Set once in onCreate and never null; both the repay-info and buy-in requests send it.
     */
    public String orderNum;
    /**
     * Holds what showVerifyDialog returned, so the verify callback can dismiss it after
     * submitting.
     */
    private g.n.a.b buyInDialog;

    /**
     * Created on first use, with raw keys that are boxed view ids.
     */
    private HashMap viewCache;

    /**
     * 提交买入
     * @param amount String
     * @param googleCode String
     * @param phoneCode String
     */
    private void submitBuyIn(final String amount, final String googleCode, final String phoneCode) {
        // Both callbacks below close this loading dialog.
        showLoadingDialog(null);
        // The request runs on the IO scheduler and its callbacks run on the main thread. The coin
        // argument is read from the loanCoin_1 label, which bindRepayInfo fills with the mortgage
        // coin.
        ApiService.Companion.getInstance().lendBuyIn(this.orderNum, amount, ((TextView) this.findCachedView(ViewIds.loanCoin_1)).getText().toString(), googleCode, phoneCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {

            @Override
            public void onHandleError(int code, String message) {
                // The base handler runs first, then the loading dialog closes, then the server
                // message is shown as a failure snackbar.
                super.onHandleError(code, message);
                LoanBuyInActivity.this.closeLoadingDialog();
                LoanBuyInActivity.this.showSnackBar(message, false);
            }



            @Override
            public void onHandleSuccess(Object data) {
                // On success the user gets both a snackbar and a toast with the same text, then
                // the activity finishes.
                LoanBuyInActivity.this.closeLoadingDialog();
                LoanBuyInActivity.this.showSnackBar(LoanBuyInActivity.this.getString(R.string.lend_buyin_success), true);
                ToastUtil.showToast(LoanBuyInActivity.this.getString(R.string.lend_buyin_success));
                Intent intent = (new Intent()).putExtra("notice", LoanBuyInActivity.this.getString(R.string.lend_buyin_success));
                // The caller receives the success text under "notice".
                LoanBuyInActivity.this.setResult(RESULT_OK, intent);
                LoanBuyInActivity.this.finish();
            }
        });
    }

    /**
     * 绑定赎回信息
     */
    private final void bindRepayInfo() {
        LendRepay repay = this.repay;

        if (repay != null) {
            TextView textView = (TextView) this.findCachedView(ViewIds.loanCoin);
            textView.setText(repay.getLoanCoin());
            textView = (TextView) this.findCachedView(ViewIds.loanCoin_1);
            textView.setText(repay.getMortCoin());
            textView = (TextView) this.findCachedView(ViewIds.currRisk);
            textView.setText(this.getString(R.string.lend_risk, String.valueOf(repay.getCurrRisk())));
            textView = (TextView) this.findCachedView(ViewIds.balance);
            textView.setText(repay.getBalance() + " " + repay.getMortCoin());
            textView = (TextView) this.findCachedView(ViewIds.suggestAmount);
            textView.setText(repay.getSuggestAmount() + " " + repay.getMortCoin());
            EditText editText = (EditText) this.findCachedView(ViewIds.amount);
            // The suggested amount becomes the hint, so an empty field still shows what a risk
            // preview is based on.
            editText.setHint(repay.getSuggestAmount());
            // This previews the risk for the typed amount, or for the suggested amount (shown only
            // as a hint) while the input is still empty.
            String typed = editText.getText().toString();
            this.updateRisk(typed.isEmpty() ? repay.getSuggestAmount() : typed);
            // The amount filter allows only as many decimals as the mortgage coin's precision.
            // setFilters replaces any earlier filter, so binding again on each reload does not
            // stack filters.
            int precision = SymbolSplitter.getPrecision(repay.getMortCoin());
            EditText amountInput = (EditText) this.findCachedView(ViewIds.amount);
            DecimalInputFilter[] filters = new DecimalInputFilter[]{new DecimalInputFilter(precision)};
            amountInput.setFilters(filters);
        }
    }

    /**
     * 加载赎回信息
     */
    private final void loadRepayInfo() {
        showLoadingDialog(null);
        // This runs on every onResume, so the labels and risk refresh whenever the screen returns
        // to the front.
        ApiService.Companion.getInstance().getLendRepayInfo(this.orderNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LendRepay>() {
            @Override
            public void onHandleSuccess(LendRepay data) {
                LoanBuyInActivity.this.closeLoadingDialog();
                // The field must be set before bindRepayInfo, which reads it instead of taking a
                // parameter.
                LoanBuyInActivity.this.setRepay(data);
                LoanBuyInActivity.this.bindRepayInfo();
            }

            @Override
            public void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                LoanBuyInActivity.this.closeLoadingDialog();
                LoanBuyInActivity.this.showSnackBar(msg, false);
            }
        });
    }

    /**
     * 初始化视图
     */
    private final void initViews() {
        TextView tv1 = (TextView) this.findCachedView(ViewIds.tv1);
        String availableText = this.getString(R.string.lend_home_available_balance, "");
        // The available-balance label is formatted with an empty argument and its trailing
        // newlines are trimmed.
        tv1.setText(StringsKt.trimEnd(availableText, '\n'));
        ((TextView) this.findCachedView(ViewIds.depositEntry)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoanBuyInActivity activity = LoanBuyInActivity.this;
                LendRepay currentRepay = activity.getRepay();
                String mortCoin = currentRepay != null ? currentRepay.getMortCoin() : null;
                // Opens deposit for the mortgage coin, once repay info has loaded.
                if (mortCoin != null) {
                    activity.openDeposit(mortCoin);
                }
            }
        }));
        ((EditText) this.findCachedView(ViewIds.amount)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the amount, including the setText from the suggest button,
                // recomputes the preview risk.
                LoanBuyInActivity.this.updateRisk(String.valueOf(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        ((TextView) this.findCachedView(ViewIds.useSuggestAmount)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LendRepay currentRepay = LoanBuyInActivity.this.getRepay();
                // Before the repay info has loaded there is no suggestion, and the field is left as it is.
                if (currentRepay != null) {
                    ((EditText) LoanBuyInActivity.this.findCachedView(ViewIds.amount)).setText(currentRepay.getSuggestAmount());
                }
            }
        }));
        CommonlyUsedButton submitView = (CommonlyUsedButton) this.findCachedView(ViewIds.submit);
        // The button starts disabled; then the helper is bound to the button and the amount field.
        submitView.setEnable(false);
        ButtonEnableHelper buttonHelper = new ButtonEnableHelper();
        CommonlyUsedButton submitButton = (CommonlyUsedButton) this.findCachedView(ViewIds.submit);
        EditText amountInput = (EditText) this.findCachedView(ViewIds.amount);
        buttonHelper.bind(submitButton, amountInput);
        ((CommonlyUsedButton) this.findCachedView(ViewIds.submit)).setListener(new CommonlyUsedButton.ButtonActionListener() {
            @Override
            public void onAction() {
                // Pressing submit never sends directly; confirmBuyIn validates first.
                LoanBuyInActivity.this.confirmBuyIn();
            }
        });
    }

    /**
     * 确认买入
     */
    private final void confirmBuyIn() {
        // Checks run in order: an empty field gives one notice, and an amount whose comparison
        // with "0" is not 1 gives the zero notice. Only otherwise does the verify dialog open.
        if (EditTextUtils.isEmpty((EditText) this.findCachedView(ViewIds.amount))) {
            this.showSnackBar(this.getString(R.string.lend_buyin_notice), false);
        } else if (BigDecimalUtils.compare(((EditText) this.findCachedView(ViewIds.amount)).getText().toString(), "0") != 1) {
            this.showSnackBar(this.getString(R.string.lend_buyin_notice_zero), false);
        } else {
            // The verification type comes from app config, and the returned handle is kept for the
            // callback.
            this.buyInDialog = DialogHelper.showVerifyDialog(this.getActivityContext(), AppConfig.Companion.getVerifyType(), new DialogHelper.VerifyCallback() {
                @Override
                public void onVerified(String phoneCode, String emailCode, String googleCode, String smsCode) {
                    String amount = ((EditText) LoanBuyInActivity.this.findCachedView(ViewIds.amount)).getEditableText().toString();
                    // The verify callback's Google code and phone code are sent. Neither may be
                    // null. The amount is read again here, so edits made while the dialog was open
                    // are used.
                    LoanBuyInActivity.this.submitBuyIn(amount, Objects.requireNonNull(googleCode), Objects.requireNonNull(phoneCode));
                    // The dialog is dismissed only after the buy-in request has been started.
                    DialogFragment dialog = LoanBuyInActivity.this.getBuyInDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * Writes the preview risk to risk_1, using the typed amount added to the collateral already
     * pledged.
     */
    private final void updateRisk(String amount) {
        // An empty, null, zero or negative amount (or one typed before repay has loaded) shows
        // the order's current risk instead of a preview.
        if (this.repay != null && amount != null && amount.length() != 0 && !(BigDecimalUtils.compare(amount, "0") <= 0)) {
            LendRepay currentRepay = this.repay;
            String currRepay = currentRepay != null ? currentRepay.getCurrRepay() : null;
            // Risk is currRepay × 100 divided by (mortAmount + amount) × loanPrice.
            BigDecimal repayValue = (new BigDecimal(Objects.requireNonNull(currRepay))).multiply(BigDecimal.valueOf(100L));
            String mortAmount = this.repay != null ? this.repay.getMortAmount() : null;
            BigDecimal mortTotal = (new BigDecimal(Objects.requireNonNull(mortAmount))).add(new BigDecimal(amount));
            String loanPrice = this.repay != null ? this.repay.getLoanPrice() : null;
            // The division keeps the dividend's scale, rounding HALF_EVEN. For example, with
            // currRepay "50", mortAmount "1", amount "0.5" and loanPrice "40": 5000 / (1.5 × 40 =
            // 60.0) gives 83.33, which becomes 83.
            int risk = (repayValue.divide(mortTotal.multiply(new BigDecimal(Objects.requireNonNull(loanPrice))), RoundingMode.HALF_EVEN)).intValue();
            TextView riskView = (TextView) this.findCachedView(ViewIds.risk_1);
            // A negative result is shown as 0.
            String riskText = String.valueOf(risk > 0 ? risk : 0);
            riskView.setText(riskText);
        } else {
            TextView riskView = (TextView) this.findCachedView(ViewIds.risk_1);
            LendRepay currentRepay = this.repay;
            // Falls back to the risk value stored in the repay info, without any recalculation.
            String riskText = String.valueOf(currentRepay != null ? Integer.valueOf(currentRepay.getCurrRisk()) : null);
            riskView.setText(riskText);
        }

    }

    @Override
    public View findCachedView(int id) {
        // The map is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // Only non-null views are effectively cached. A null result is stored but fails this
        // check, so the lookup runs again next time.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_loan_buy_in;
    }

    public final LendRepay getRepay() {
        return this.repay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base setup runs before the intent is read and the views are wired.
        initBase(this);
        String orderId = this.getIntent().getStringExtra("lend_order_id");
        // A missing order id becomes an empty string, so orderNum is never null.
        this.orderNum = orderId != null ? orderId : "";
        // Listeners are attached here, before any repay info exists, which is why they all handle
        // a null repay.
        this.initViews();
        initAppBar(false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate also refreshes the balance after returning from the
        // deposit screen opened by depositEntry.
        this.loadRepayInfo();
    }

    public final g.n.a.b getBuyInDialog() {
        return this.buyInDialog;
    }

    /**
     * Called by the repay-info success callback before the views are bound.
     */
    public final void setRepay(LendRepay repay) {
        this.repay = repay;
    }
}
