/*
 * Base for lend screens: onCreate inflates the layout a subclass names through getLayoutResId,
 * then calls initBase. Subclasses look views up through findCachedView, which memoizes
 * findViewById results by id in a lazily created map. initAppBar uses that lookup to show or hide
 * the record button and route its clicks to a Callback, and openDeposit starts the deposit screen
 * for a coin.
 */
package com.selvolio.chainup.lend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.new_version.activity.NewBaseActivity;
import com.selvolio.chainup.new_version.activity.asset.DepositActivity;

import java.util.HashMap;
import java.util.Objects;

public abstract class LendBaseActivity extends NewBaseActivity {
   private HashMap viewCache;

   public abstract int getLayoutResId();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(this.getLayoutResId());
      this.initBase(this);
   }

   /**
    * A null btnRecordClick still installs a listener, but clicks on the record button then do
    * nothing.
    */
   public void initAppBar(boolean showRecord, Callback btnRecordClick) {
      this.setAppBarHeight(150);
      TextView recordView = (TextView)this.findCachedView(ViewIds.btnRecord);
      if (recordView != null) {
         recordView.setVisibility(showRecord ? View.VISIBLE : View.GONE);
      }

      TextView btnRecord = (TextView)this.findCachedView(ViewIds.btnRecord);
      if (btnRecord != null) {
         btnRecord.setOnClickListener(new CallbackClickListener(btnRecordClick));
      }

   }

   public final void openDeposit(String coinName) {
      Context context = this.getActivityContext();
      Objects.requireNonNull(context);
      DepositActivity.Companion.start(context, coinName);
   }

   /**
    * A missing id stores null, which reads back as a miss, so an absent view is searched for again
    * on every call instead of being remembered.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public interface Callback {
      void onConfirm();
   }
}
