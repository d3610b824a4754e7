/*
 * Shows the lend product introduction and gates its apply button. initView fills the example
 * result with a highlighted amount and the explanation with a highlighted asterisk, both rendered
 * from HTML, then enables the apply button and sets its action. The action requires a login, then
 * checks verification statuses from UserDataService under one of two rules chosen by a public
 * feature flag. It shows a dialog when the check fails and otherwise navigates to the lend route.
 * Views are cached by id while the fragment's view exists, and onDestroyView empties the cache so
 * no view from a destroyed hierarchy is returned.
 */
package com.selvolio.chainup.lend;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.data.service.PublicInfoDataService;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.new_version.view.CommonlyUsedButton;
import com.selvolio.chainup.route.navigation.RouteNavigator;
import com.selvolio.chainup.ui.dialog.DialogHelper;

import java.util.HashMap;

public final class LendIntroduceFragment extends BaseFragment {
   private HashMap viewCache;

   @Override
   public void initView() {
      String format = this.getString(R.string.lend_product_introduce_example_three_step_result);
      // The string resource is a format with one placeholder, filled with an HTML font tag so the
      // amount shows in the accent colour once Html.fromHtml parses it.
      String result = String.format(format, "<font color='#F0B90A'>$510,000</font>");
      TextView textView = (TextView)this.findCachedView(ViewIds.tvExampleResult);
      if (textView != null) {
         textView.setText(Html.fromHtml(result));
      }

      String explain = "<font color='#F0B90A'>* </font>" + this.getString(R.string.lend_product_introduce_example_explain);
      textView = (TextView)this.findCachedView(ViewIds.tvExampleExplain);
      if (textView != null) {
         textView.setText(Html.fromHtml(explain));
      }

      CommonlyUsedButton button = (CommonlyUsedButton)this.findCachedView(ViewIds.btnApply);
      if (button != null) {
         button.setEnable(true);
      }

      CommonlyUsedButton applyButton = (CommonlyUsedButton)this.findCachedView(ViewIds.btnApply);
      if (applyButton != null) {
         applyButton.setListener(new CommonlyUsedButton.ButtonActionListener() {
            @Override
            public void onAction() {
               // A failed login check stops here; the second argument is passed as true.
               if (!LoginManager.checkLogin(LendIntroduceFragment.this.getActivity(), true)) {
                  return;
               }

               // The flag picks the rule: when on, both KYC and bind status must equal 1.
               boolean isFeatureOn = PublicInfoDataService.getInstance().isFeatureOn(null);
               UserDataService userData = UserDataService.getInstance();
               int kycStatus = userData.getKycStatus();
               userData = UserDataService.getInstance();
               int bindStatus = userData.getBindStatus();
               userData = UserDataService.getInstance();
               int safetyStatus = userData.getSafetyStatus();
               if (isFeatureOn) {
                  if (kycStatus != 1 || bindStatus != 1) {
                     DialogHelper helper = DialogHelper.INSTANCE;
                     Context context = LendIntroduceFragment.this.getContext();
                     // With no context attached, no dialog is shown, but the action still returns
                     // without navigating.
                     if (context != null) {
                        helper.showDialog(context);
                     }
                     return;
                  }
               } else if (kycStatus != 1 || bindStatus != 1 && safetyStatus != 1) {
                  DialogHelper helper = DialogHelper.INSTANCE;
                  Context context = LendIntroduceFragment.this.getContext();
                  if (context != null) {
                     helper.showDialog(context);
                  }
                  return;
               }

               Bundle bundle = new Bundle();
               // The lend screen is opened with lend_is_read set to false.
               bundle.putBoolean("lend_is_read", false);
               RouteNavigator.navigate("/lend/LendActivity", bundle);
            }
         });
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_lend_introduce;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after the view is gone keeps findCachedView from returning views of the destroyed
      // layout when the fragment's view is created again.
      this.clearCache();
   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Before the view exists, or after it is destroyed, getView is null and this returns null
    * without caching anything.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if (cached == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
