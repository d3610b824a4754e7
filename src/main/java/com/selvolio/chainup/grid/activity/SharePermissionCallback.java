/*
 * Handles the result of the save button's permission request. On grant it renders the current
 * pager page into share_big, captures share_root as a bitmap and saves it with
 * ImageSaver.saveBitmap. A successful save shows the success toast and closes the screen by
 * clicking btn_close; a failed save shows the failure toast. A denial shows the storage-permission
 * warning instead. The activity and adapter are read from the listener when the callback runs.
 */
package com.selvolio.chainup.grid.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.common.ImageSaver;
import com.selvolio.chainup.util.ViewToastUtil;

import io.reactivex.functions.Consumer;

import java.util.Objects;

final class SharePermissionCallback implements Consumer<Boolean> {
    final ShareButtonListener listener;

    SharePermissionCallback(ShareButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Boolean granted) {
        Objects.requireNonNull(granted, "granted");
        if (granted) {
            GridTradeShareActivity shareActivity = this.listener.activity;
            // Read from the Ref when the result arrives, so it is the adapter that initView
            // stored.
            GridTradeShareActivity.ShareFragmentAdapter shareFragmentAdapter = (GridTradeShareActivity.ShareFragmentAdapter) this.listener.adapterRef.element;
            ViewPager viewPager = (ViewPager) this.listener.activity.findCachedViewById(ViewIds.vp_content);
            Objects.requireNonNull(viewPager, "vp_content");
            // The current page has to be rendered before the capture so share_root holds the
            // content the user is looking at.
            GridTradeShareActivity.renderShare(shareActivity, shareFragmentAdapter, viewPager.getCurrentItem());
            View shareRoot = this.listener.activity.findCachedViewById(ViewIds.share_big).findViewById(R.id.share_root);
            // The drawing cache has to be enabled and built before getDrawingCache returns the
            // view's pixels.
            shareRoot.setDrawingCacheEnabled(true);
            shareRoot.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(shareRoot.getDrawingCache());
            Objects.requireNonNull(bitmap, "Bitmap.createBitmap(shareRoot.getDrawingCache())");
            if (bitmap != null) {
                // A non-null return from saveBitmap counts as a successful save, and null counts
                // as a failure.
                if (ImageSaver.saveBitmap(this.listener.activity, bitmap) != null) {
                    Window window = this.listener.activity.getWindow();
                    ViewToastUtil.INSTANCE.showToast(window != null ? window.getDecorView() : null, this.listener.activity.getString(R.string.save_success), true);
                    ((Button) this.listener.activity.findCachedViewById(ViewIds.btn_close)).performClick();
                    return;
                }
                Window window = this.listener.activity.getWindow();
                ViewToastUtil.INSTANCE.showToast(window != null ? window.getDecorView() : null, this.listener.activity.getString(R.string.save_fail), false);
                return;
            } else {
                Window window = this.listener.activity.getWindow();
                ViewToastUtil.INSTANCE.showToast(window != null ? window.getDecorView() : null, this.listener.activity.getString(R.string.save_fail), false);
                return;
            }
        }
        // Reached only when granted is false.
        Window window = this.listener.activity.getWindow();
        ViewToastUtil.INSTANCE.showToast(window != null ? window.getDecorView() : null, this.listener.activity.getString(R.string.warn_storage_permission), false);
    }
}
