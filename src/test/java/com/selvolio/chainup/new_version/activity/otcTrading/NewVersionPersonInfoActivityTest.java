/*
 * Tests another user's OTC profile screen over a local ExchangeServer. setUp opens it from the
 * launcher and waits until both ads are bound, and each test then reads header fields, taps ads
 * and toggles the black-list entry. Navigation is checked through messages logged under the
 * RouteNavigator tag rather than through a started activity. Black-list state is read from the
 * server's blackList for user 100001 and the viewed user 100002, under the server state's lock.
 */
package com.selvolio.chainup.new_version.activity.otcTrading;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.data.service.UserDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P1: another user's OTC profile, opened from the launcher with its start(uid). */
@RunWith(RobolectricTestRunner.class)
public class NewVersionPersonInfoActivityTest {
    private ExchangeServer server;
    private NewVersionPersonInfoActivity activity;
    private RecyclerView ads;

    @Before
    public void setUp() {
        server = start(true);
        activity = Robolectric.buildActivity(NewVersionPersonInfoActivity.class, openFromLauncher("OTC user profile")).setup().get();
        ads = activity.findViewById(R.id.adMainRv);
        // Every test starts from two bound ads; the view-holder check matters because the tests
        // click position 0 directly.
        waitFor(() -> ads.getAdapter() != null && rows(ads).size() == 2 && ads.findViewHolderForAdapterPosition(0) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean blackListed() {
        synchronized (server.state) {
            // Taken under the same lock the server holds around handlers, so the read does not
            // overlap a request being handled.
            return server.state.blackList.get(100001L).contains(100002L);
        }
    }

    private String routesLogged() {
        StringBuilder sb = new StringBuilder();
        // Joins every message logged under RouteNavigator, one per line, so a route path can be
        // searched for in the result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RouteNavigator")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void profileAdsTradeAndBlackListAddThenRemove() {
        assertEquals("maker", text(R.id.piTvNikeName));
        assertEquals("m", text(R.id.piTvAvatar));
        assertEquals("530", text(R.id.piTvLast30));
        View blackList = activity.findViewById(R.id.pvBlackList).findViewById(R.id.tv_title);
        // The entry's title starts as the add action; waiting for it lets the black-list status
        // load before the toggles begin.
        waitFor(() -> activity.getString(R.string.otc_action_addBlackList).equals(((TextView) blackList).getText().toString()));

        ads.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping an ad on the starting tab must log the buy route.
        waitFor(() -> routesLogged().contains("/otc/NewVersionOTCBuyActivity"));

        // Each press and confirm flips the state: add, then remove, then add again. The title
        // switches between the two action strings, and the server's list follows each time.
        blackList.performClick();
        confirmDialog(activity);
        waitFor(() -> activity.getString(R.string.common_action_removeBlackList).equals(((TextView) blackList).getText().toString()));
        assertTrue(blackListed());

        blackList.performClick();
        confirmDialog(activity);
        waitFor(() -> activity.getString(R.string.otc_action_addBlackList).equals(((TextView) blackList).getText().toString()));
        assertTrue(!blackListed());

        blackList.performClick();
        confirmDialog(activity);
        // This leaves the user black-listed; the sell tab then shows one ad.
        waitFor(this::blackListed);

        activity.findViewById(R.id.rb_sell).performClick();
        waitFor(() -> rows(ads).size() == 1);
    }

    @Test
    public void aBlackListedAdvertiserIsRefusedAndTheSignedInUserCanSell() throws Exception {
        // Adds 100002 to the black list straight through the API, not through the screen's own
        // toggle.
        post(server, "otc/user_contacts", "{\"uid\":\"100002\"}");
        ads.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the ad is refused with a dialog reading Black-listed. Confirming closes it, and
        // the entry is then removed again through the API.
        assertEquals("Black-listed", ((TextView) dialog(activity).findViewById(R.id.tv_content)).getText().toString());
        confirmDialog(activity);
        post(server, "otc/user_contacts_remove", "{\"uid\":\"100002\"}");

        // selling: the launcher loaded the user's info (security set up), the screen the payment methods
        activity.findViewById(R.id.rb_sell).performClick();
        // Besides the bound ad, the wait covers the loaded user info and exactly one payment
        // method, which the sell route needs.
        waitFor(() -> rows(ads).size() == 1 && ads.findViewHolderForAdapterPosition(0) != null
                && UserDataService.getInstance().getUserInfo() != null && activity.getPaymentMethods().size() == 1);
        ads.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> routesLogged().contains("/otc/NewVersionOTCSellActivity"));
    }
}
