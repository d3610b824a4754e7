/*
 * Tests GridTradeRecordActivity against TestServer's seed grids. The first test marks the first
 * grid as running under the state lock, builds the OrderBean extra from that same JSON through
 * Gson, and waits for the tab titles to show counts. It then checks that the running list has one
 * row per grid level, and stops the grid through the confirm dialog, after which the server must
 * show status 2 and the screen must have dropped a tab and its stop button. The second test opens
 * the screen with only the id extra and expects no stop button.
 */
package com.selvolio.chainup.grid.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.grid.bean.TradeGridBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridTradeRecordActivityTest {

    private static String tab(GridTradeRecordActivity activity, int position) {
        // Tabs 1 and 2 show a count in parentheses once their data has arrived.
        return ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).getText().toString();
    }

    /** G5: a running grid's record: its levels and rounds in the tabs, then stopping it drops the running tab. */
    @Test
    public void recordShowsLevelsAndRoundsAndStopsTheGrid() throws Exception {
        TestServer.signIn();
        JsonObject grid = TestServer.start().state.grids.get(0);
        // Server threads read the grids too, so the change to running is made while holding the
        // state lock.
        synchronized (TestServer.start().state) {
            grid.addProperty("status", 1);
            grid.remove("endTime");
        }
        // Built from the server's own JSON, so the "bean" extra describes exactly the grid the
        // server holds.
        TradeGridBean.OrderBean bean = new Gson().fromJson(grid, TradeGridBean.OrderBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridTradeRecordActivity.class)
                .putExtra("id", bean.getId()).putExtra("coin", "BTC/USDT").putExtra("bean", bean);
        GridTradeRecordActivity activity = Robolectric.buildActivity(GridTradeRecordActivity.class, intent).setup().get();

        int levels = grid.get("gridCount").getAsInt();
        // Tab 1 must show a count equal to the grid's level count, while tab 2 only needs to show
        // some count.
        TestServer.await(() -> tab(activity, 1).endsWith("(" + levels + ")") && tab(activity, 2).endsWith(")"));
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        // Depends on the fragment order: index 1 is the page behind the running tab.
        Fragment running = activity.getSupportFragmentManager().getFragments().get(1);
        RecyclerView rows = running.requireView().findViewById(R.id.rv_record);
        assertEquals(levels, rows.getAdapter().getItemCount());

        // cub_confir1m is the stop button; pressing it opens the dialog found by dialogView.
        activity.findViewById(R.id.cub_confir1m).performClick();
        TestServer.await(() -> dialogView(activity) != null);
        dialogView(activity).findViewById(R.id.dialog_confirm).performClick();
        TestServer.await(() -> ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() == 2);
        // Read from the same JsonObject the server changed, so this sees the stored status
        // directly.
        assertEquals(2, grid.get("status").getAsInt());
        assertEquals(View.GONE, activity.findViewById(R.id.cub_confir1m).getVisibility());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** Opened without its order (no "bean" extra) the screen offers no cancel: it could not name the grid's pair. */
    @Test
    public void withoutTheOrderNoCancelIsOffered() {
        TestServer.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridTradeRecordActivity.class)
                .putExtra("id", TestServer.start().state.grids.get(0).get("id").getAsString());
        GridTradeRecordActivity activity = Robolectric.buildActivity(GridTradeRecordActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.cub_confir1m).getVisibility());
    }

    private static View dialogView(GridTradeRecordActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof g.n.a.b && f.getView() != null) return f.getView();
        return null;
    }
}
