/*
 * One static helper that hands a URL to whichever installed app handles viewing it.
 */
package com.selvolio.chainup.swap.common;

import android.content.Intent;
import android.net.Uri;

import com.selvolio.chainup.app.ChainUpApp;

/** System helpers of the swap screens. */
public final class UtilSystem {
    private UtilSystem() {
    }

    /** Opens the page in the device's browser (the app has no web screen); title is its heading there. */
    public static void openWebView(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Needed because the start comes from the application context, which is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ChainUpApp.appContext.startActivity(intent);
    }
}
