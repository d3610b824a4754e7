/*
 * Screen for repaying part or all of a loan order whose id arrives in the lend_order_id extra.
 * onCreate wires the views, and each onResume reloads the repay figures from the API, stores them
 * in repay, and fills the labels, the hint and the decimal filter. Typing an amount recomputes the
 * projected risk through calcRisk. Submitting validates the amount and opens a verify dialog; once
 * verification succeeds, the repay request is sent with the codes and with the loan coin read from
 * its label. A response type of 0 or 1 sets RESULT_OK with a notice extra, and the activity
 * finishes after any successful response.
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
import com.selvolio.chainup.ui.dialog.DialogHelper;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.util.ButtonEnableHelper;
import com.selvolio.chainup.util.DecimalInputFilter;
import com.selvolio.chainup.util.EditTextUtils;
import com.selvolio.chainup.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.text.StringsKt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@Route(path = "/lend/LoanGiveActivity")
public final class LoanGiveActivity extends LendBaseActivity {
   /**
    * Null until the first getLendRepay response arrives. The click handlers, fillRepayInfo and
    * calcRisk check for null and either skip their work or fall back.
    */
   private LendRepay repay;
   /**
    * Set from showVerifyDialog; the verify callback reads it back through getDialog to dismiss it.
    */
   private g.n.a.b dialog;
   /**
    * Order id from the intent, or an empty string when the extra is absent; it is sent with both
    * API calls.
    */
   public String orderNum;
   private HashMap viewCache;

   /**
    * Checks run in order. An empty amount shows lend_give_notice. An amount that does not compare
    * greater than zero, such as "0.00", shows lend_give_notice_zero. Only a positive amount opens
    * the verify dialog.
    */
   private final void validateAndGive() {
         if (!EditTextUtils.isEmpty((EditText)this.findCachedView(ViewIds.amount))) {
            if (BigDecimalUtils.compare(((EditText)this.findCachedView(ViewIds.amount)).getText().toString(), "0") == 1) {
               this.dialog = DialogHelper.showVerifyDialog(this.getActivityContext(), AppConfig.Companion.getVerifyType(), new DialogHelper.VerifyCallback() {
                     @Override
                     public void onVerified(String phoneCode, String emailCode, String googleCode, String smsCode) {
                        LoanGiveActivity activity = LoanGiveActivity.this;
                        // The amount is read again when verification completes, so the field's
                        // value at that moment is what gets sent.
                        String amount = ((EditText)activity.findCachedView(ViewIds.amount)).getEditableText().toString();
                        // A null Google or phone code throws here, before any request is made.
                        Objects.requireNonNull(googleCode);
                        Objects.requireNonNull(phoneCode);
                        activity.requestGive(amount, googleCode, phoneCode);
                        // Dismissal happens right after the call, while the request itself is
                        // still running asynchronously.
                        DialogFragment confirmDialog = LoanGiveActivity.this.getDialog();
                        if (confirmDialog != null) {
                           confirmDialog.dismiss();
                        }

                     }
                  });
            } else {
               this.showSnackBar(this.getString(R.string.lend_give_notice_zero), false);
            }
         } else {
            this.showSnackBar(this.getString(R.string.lend_give_notice), false);
         }

   }

   /**
    * Shows the loading dialog, sends the request on an IO thread and handles the reply on the main
    * thread. The coin comes from the loanCoin label, whose text fillRepayInfo sets.
    */
   private final void requestGive(String amount, String googleCode, String phoneCode) {
      showLoadingDialog(null);
      ApiService.Companion.getInstance().giveLoan(this.orderNum, amount, ((TextView)this.findCachedView(ViewIds.loanCoin)).getText().toString(), googleCode, phoneCode)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
         @Override
         public void onHandleError(int code, String msg) {
            // On an error the loading dialog closes and the message appears in a snackbar; the
            // screen stays open so the user can try again.
            super.onHandleError(code, msg);
            LoanGiveActivity.this.closeLoadingDialog();
            LoanGiveActivity.this.showSnackBar(msg, false);
         }

         @Override
         public void onHandleSuccess(Object resultBean) {
            handleResult((Map<String, String>) resultBean);
         }

         // A missing type, or any type other than 0 or 1, sets no result, but the activity still
         // finishes below.
         protected void handleResult(Map<String, String> resultBean) {
            LoanGiveActivity.this.closeLoadingDialog();
            String type;
            if (resultBean != null) {
               type = resultBean.get("type");
            } else {
               type = null;
            }

            if (type != null) {
               Intent intent;
               switch (type) {
               // Type "0": the repayment covers the debt. The caller gets RESULT_OK with a "notice"
               // extra.
               case "0":
                  LoanGiveActivity.this.showSnackBar(LoanGiveActivity.this.getString(R.string.lend_repay_notice_suc), true);
                  ToastUtil.showToast(LoanGiveActivity.this.getString(R.string.lend_repay_notice_suc));
                  intent = (new Intent()).putExtra("notice", LoanGiveActivity.this.getString(R.string.lend_repay_notice_suc));
                  LoanGiveActivity.this.setResult(RESULT_OK, intent);
                  break;
               // Type 1 is reported with the partial-success text and also returns RESULT_OK with
               // a notice extra.
               case "1":
                  LoanGiveActivity.this.showSnackBar(LoanGiveActivity.this.getString(R.string.lend_give_part_suc), true);
                  ToastUtil.showToast(LoanGiveActivity.this.getString(R.string.lend_give_part_suc));
                  intent = (new Intent()).putExtra("notice", LoanGiveActivity.this.getString(R.string.lend_give_part_suc));
                  LoanGiveActivity.this.setResult(RESULT_OK, intent);
               }
            }

            LoanGiveActivity.this.finish();
         }
      });
   }

   /**
    * Called from every onResume, so coming back to this screen, for example from the deposit
    * screen, refreshes the figures.
    */
   private final void loadRepayData() {
      showLoadingDialog(null);
      ApiService.Companion.getInstance().getLendRepay(this.orderNum)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LendRepay>() {
         @Override
         public void onHandleError(int code, String msg) {
            super.onHandleError(code, msg);
            LoanGiveActivity.this.closeLoadingDialog();
            LoanGiveActivity.this.showSnackBar(msg, false);
         }

         @Override
         public void onHandleSuccess(LendRepay t) {
            LoanGiveActivity.this.closeLoadingDialog();
            LoanGiveActivity.this.setRepay(t);
            LoanGiveActivity.this.fillRepayInfo();
         }
      });
   }

   /**
    * Each amount label shows the value, a space and the loan coin; a balance of 12.5 in coin X
    * reads "12.5 X".
    */
   private final void fillRepayInfo() {
      LendRepay it = this.repay;
      if (it != null) {
         TextView view = (TextView)this.findCachedView(ViewIds.loanCoin);
         view.setText(it.getLoanCoin());
         view = (TextView)this.findCachedView(ViewIds.loanCoin_1);
         view.setText(it.getLoanCoin());
         view = (TextView)this.findCachedView(ViewIds.currRisk);
         view.setText(this.getString(R.string.lend_risk, String.valueOf(it.getCurrRisk())));
         view = (TextView)this.findCachedView(ViewIds.balance);
         view.setText(it.getBalance() + " " + it.getLoanCoin());
         view = (TextView)this.findCachedView(ViewIds.currRepay);
         view.setText(it.getCurrRepay() + " " + it.getLoanCoin());
         view = (TextView)this.findCachedView(ViewIds.loanAmount);
         view.setText(it.getLoanAmount() + " " + it.getLoanCoin());
         view = (TextView)this.findCachedView(ViewIds.cumulativeInterest);
         view.setText(it.getCumulativeInterest() + " " + it.getLoanCoin());
         view = (TextView)this.findCachedView(ViewIds.cumulativeRepay);
         view.setText(it.getCumulativeRepay() + " " + it.getLoanCoin());
         EditText amountView = (EditText)this.findCachedView(ViewIds.amount);
         // The risk left after the typed amount, or the current risk while nothing is typed.
         this.calcRisk(amountView.getText().toString());
         // The hint shows the full current repayment, the same value the repay-all button fills
         // in.
         amountView.setHint(it.getCurrRepay());
         int precision = SymbolSplitter.getPrecision(it.getLoanCoin());
         amountView = (EditText)this.findCachedView(ViewIds.amount);
         // Limits the number of typed decimals to the coin's precision; the new array replaces any
         // filters already set on the field.
         amountView.setFilters(new DecimalInputFilter[]{new DecimalInputFilter(precision)});
      }

   }

   private final void initViews() {
      ((TextView)this.findCachedView(ViewIds.tvDeposit)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            LoanGiveActivity activity = LoanGiveActivity.this;
            LendRepay current = activity.getRepay();
            String coin;
            if (current != null) {
               coin = current.getLoanCoin();
            } else {
               coin = null;
            }

            // Does nothing before the repay data has loaded.
            if (coin != null) {
               activity.openDeposit(coin);
            }
         }
      });
      TextView titleView = (TextView)this.findCachedView(ViewIds.tv1);
      // The available-balance string is formatted with an empty argument, and trailing newlines
      // are trimmed from the result.
      String title = this.getString(R.string.lend_home_available_balance, "");
      titleView.setText(StringsKt.trimEnd(title, '\n'));
      ((EditText)this.findCachedView(ViewIds.amount)).addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // Runs after every edit, including the text set programmatically by the repay-all
            // button.
            LoanGiveActivity.this.calcRisk(String.valueOf(s));
         }
      });
      ((TextView)this.findCachedView(ViewIds.tvRepayAll)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            EditText amountView = (EditText)LoanGiveActivity.this.findCachedView(ViewIds.amount);
            LendRepay current = LoanGiveActivity.this.getRepay();
            String currRepay;
            if (current != null) {
               currRepay = current.getCurrRepay();
            } else {
               currRepay = null;
            }

            // Filling the field fires the text watcher, which recomputes the risk. Before the data
            // loads, this sets null and clears the field.
            amountView.setText(currRepay);
         }
      });
      ((CommonlyUsedButton)this.findCachedView(ViewIds.submit)).setEnable(false);
      // Submit starts disabled, and the helper is bound to the submit button and the amount field.
      ButtonEnableHelper enabler = new ButtonEnableHelper();
      CommonlyUsedButton submitButton = (CommonlyUsedButton)this.findCachedView(ViewIds.submit);
      enabler.bind(submitButton, (EditText)this.findCachedView(ViewIds.amount));
      ((CommonlyUsedButton)this.findCachedView(ViewIds.submit)).setListener(new CommonlyUsedButton.ButtonActionListener() {
         @Override
         public void onAction() {
            LoanGiveActivity.this.validateAndGive();
         }
      });
   }

   // Risk after repaying the entered amount: (currRepay - amount) * 100 / (mortAmount * loanPrice)
   private final void calcRisk(String amount) {
      TextView riskView;
      // The formula is used only when repay is loaded and the amount compares greater than zero.
      // Otherwise risk_1 shows currRisk, or the text "null" before the data loads.
      if (this.repay != null && amount != null && amount.length() != 0 && !(BigDecimalUtils.compare(amount, "0") <= 0)) {
         LendRepay current = this.repay;
         String currRepay;
         if (current != null) {
            currRepay = current.getCurrRepay();
         } else {
            currRepay = null;
         }

         Objects.requireNonNull(currRepay);
         // Example: currRepay 500, amount 100, mortAmount 2 and loanPrice 1000 give remaining 400
         // and scaled 40000. Divided by 2000, that shows a risk of 20.
         BigDecimal remaining = new BigDecimal(currRepay).subtract(new BigDecimal(amount));
         BigDecimal hundred = BigDecimal.valueOf(100L);
         BigDecimal scaled = remaining.multiply(hundred);
         current = this.repay;
         String mortAmount;
         if (current != null) {
            mortAmount = current.getMortAmount();
         } else {
            mortAmount = null;
         }

         Objects.requireNonNull(mortAmount);
         BigDecimal mort = new BigDecimal(mortAmount);
         current = this.repay;
         String loanPrice;
         if (current != null) {
            loanPrice = current.getLoanPrice();
         } else {
            loanPrice = null;
         }

         Objects.requireNonNull(loanPrice);
         BigDecimal collateralValue = mort.multiply(new BigDecimal(loanPrice));
         // The quotient keeps the scale of scaled, rounding HALF_EVEN; with scale 0, 40000 / 3000
         // gives 13. A zero mortAmount or loanPrice makes this throw ArithmeticException.
         BigDecimal ratio = scaled.divide(collateralValue, RoundingMode.HALF_EVEN);
         // intValue drops any fraction. A negative ratio, from an amount above currRepay (for
         // example 600 against 500), is shown as 0.
         int value = ratio.intValue();
         int risk = 0;
         if (value > 0) {
            risk = value;
         }

         riskView = (TextView)this.findCachedView(ViewIds.risk_1);
         riskView.setText(String.valueOf(risk));
         return;
      }

      riskView = (TextView)this.findCachedView(ViewIds.risk_1);
      LendRepay current = this.repay;
      riskView.setText(String.valueOf(current != null ? Integer.valueOf(current.getCurrRisk()) : null));
   }

   @Override
   public int getLayoutResId() {
      return R.layout.activity_loan_give;
   }

   public final LendRepay getRepay() {
      return this.repay;
   }

   public final void setRepay(LendRepay repay) {
      this.repay = repay;
   }

   public final g.n.a.b getDialog() {
      return this.dialog;
   }

   /**
    * initViews runs before initAppBar, and the order id is stored before the first onResume uses
    * it.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initBase(this);
      String orderId = this.getIntent().getStringExtra("lend_order_id");
      String value;
      if (orderId == null) {
         value = "";
      } else {
         value = orderId;
      }

      this.orderNum = value;
      this.initViews();
      // Hides the record button; its listener then wraps a null callback, so clicks do nothing.
      initAppBar(false, null);
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.loadRepayData();
   }

   /**
    * Does the same lookup as the base class but keeps its own map. Base-class callers such as
    * initAppBar also dispatch here, so they share that map.
    */
   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
