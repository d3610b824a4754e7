/*
 * Adapts a LendBaseActivity.Callback to a view click listener: each click calls the held
 * callback's onConfirm, and a null callback makes clicks do nothing.
 */
package com.selvolio.chainup.lend;

import android.view.View;

final class CallbackClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {
      LendBaseActivity.Callback target = callback;
      if (target != null) {
         target.onConfirm();
      }

   }

   CallbackClickListener(LendBaseActivity.Callback callback) {
      this.callback = callback;
   }

   final LendBaseActivity.Callback callback;
}
