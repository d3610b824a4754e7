/*
 * Smoke-tests the app's start: with a saved session it builds the launcher activity, checks for
 * the pager, waits until the symbol list contains btcusdt, and prints the visible view tree for
 * inspection.
 */
package com.selvolio.chainup.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.data.service.PublicInfoDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** The app's start as the host runs it: server up, the seed user's session saved, the launcher opened. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpens() throws InterruptedException {
        TestServer.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.vp_main));
        // await keeps running the main looper, since the symbol list arrives from a network
        // response.
        TestServer.await(() -> PublicInfoDataService.getInstance().getSymbolList(null).contains("btcusdt"));
        System.out.println("On screen:\n" + describe(main.getWindow().getDecorView(), ""));
    }

    private static String describe(View v, String indent) {
        // Views not VISIBLE are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(describe(((ViewGroup) v).getChildAt(i), indent + "  "));
        return sb.toString();
    }
}
