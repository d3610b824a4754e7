/*
 * Robolectric test of the market tabs page of the launcher, run against a test server started in
 * the test and stopped after it. The test finds the tabs fragment among the activity's fragments.
 * It picks the USDT tab from the filter menu and checks that the menu closes and the tab is
 * selected. It then waits for that tab's page to get its view and reads the market pairs listed
 * there.
 */
package com.selvolio.chainup.new_market;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.google.android.material.tabs.TabLayout;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;

/** M2: the market tabs page of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabsFragmentTest {
    /**
     * Assigned in the test, so tearDown stops the server that this test started.
     */
    private ExchangeServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMenuPicksAMarketTabAndItsListShowsThatMarketsPairs() {
        server = start(false);
        MainActivity main = launcherPage("Markets");
        MarketTabsFragment markets = null;
        // Takes the last MarketTabsFragment among the activity's fragments. This throws below if
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MarketTabsFragment) markets = (MarketTabsFragment) f;
        View page = markets.requireView();
        TabLayout tabs = page.findViewById(ViewIds.marketTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("BTC", tabs.getTabAt(0).getText().toString());

        // The filter image opens the menu, which holds one entry per market tab.
        page.findViewById(ViewIds.tradingFilterImage).performClick();
        View menu = page.findViewById(ViewIds.menuMore);
        assertEquals(View.VISIBLE, menu.getVisibility());
        findByText(menu, "USDT").performClick();
        // Choosing an entry hides the menu and selects that tab, here index 1.
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(1, tabs.getSelectedTabPosition());

        ViewPager pager = page.findViewById(ViewIds.marketViewPager);
        // The adapter is asked for the page fragment at index 1, and its view is created
        // asynchronously.
        Fragment usdt = ((MarketTabsFragment.MarketPagerAdapter) pager.getAdapter()).getItem(1);
        waitFor(() -> usdt.getView() != null);
        assertEquals(2, rows(usdt.requireView()).size());
        // The first row is expected to be btcusdt.
        assertEquals("btcusdt", ((JSONObject) rows(usdt.requireView()).get(0)).optString("symbol"));
    }
}
