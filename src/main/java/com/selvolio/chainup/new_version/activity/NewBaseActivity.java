/*
 * An AppCompatActivity base with helpers for screens that do not use BaseActivity. initBase binds
 * the back button and the context. The loading dialog is created once and reused, and it is
 * dismissed in onDestroy.
 */
package com.selvolio.chainup.new_version.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.util.ViewToastUtil;

/** Base of the lend screens and the black list: top bar, loading dialog and status messages. */
public abstract class NewBaseActivity extends AppCompatActivity {
    /**
     * Null until initBase runs; getActivityContext falls back to this until then.
     */
    private Activity activity;
    private Dialog loading;

    /** Binds the screen: the top bar's back button (iv_back) closes it. Call after setContentView. */
    public void initBase(Activity activity) {
        this.activity = activity;
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            // A layout without iv_back simply gets no back handler.
            back.setOnClickListener(v -> activity.finish());
        }
    }

    public Context getActivityContext() {
        return activity != null ? activity : this;
    }

    /** Height of the top bar (toolbar) in pixels. */
    public void setAppBarHeight(int height) {
        View bar = findViewById(R.id.toolbar);
        if (bar != null) {
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            params.height = height;
            bar.setLayoutParams(params);
        }
    }

    public void showLoadingDialog(String msg) {
        // The dialog is built on first use and reused afterwards. It cannot be cancelled by the
        // user, so only closeLoadingDialog hides it.
        if (loading == null) {
            loading = new Dialog(this);
            loading.setContentView(new ProgressBar(this));
            loading.setCancelable(false);
        }
        // The title is set on every call, so a reused dialog shows the newest message.
        loading.setTitle(msg);
        loading.show();
    }

    public void closeLoadingDialog() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    /** A green (isNormal) or red status message. */
    public void showSnackBar(String msg, boolean isNormal) {
        ViewToastUtil.showSnackBar(getWindow().getDecorView(), msg, isNormal);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so it does not outlive its
        // activity.
        closeLoadingDialog();
        super.onDestroy();
    }
}
