/*
 * Tests LikesFragment against an in-process ExchangeServer. open starts the server, signed in or
 * not, opens the launcher's "Favourites" page and keeps that fragment's view. The helpers read
 * back two things: the pairs the list shows, taken from its adapter rows, and the likes the server
 * stores for user 100001. They act like a user, removing a row with a long click and a confirm, or
 * ticking a suggested pair and pressing the add button. The first test follows a signed-in removal
 * and re-add through to the server, a price update and a row tap; the second checks signed-out
 * adding and the price header's sort cycle.
 */
package com.selvolio.chainup.entrust;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M1: the favourites page of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LikesFragmentTest {
    /**
     * Assigned only by open, and tearDown stops it, so every test must call open before anything
     * else.
     */
    private ExchangeServer server;
    private View page;

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(boolean signedIn) {
        server = start(signedIn);
        MainActivity main = launcherPage("Favourites");
        // If more than one LikesFragment is present, the last one found supplies the page.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof LikesFragment) page = f.requireView();
    }

    private RecyclerView likes() {
        return page.findViewById(R.id.rv_market_list);
    }

    private List<String> symbols() {
        List<String> out = new ArrayList<>();
        // Each adapter row is a JSONObject, and optString gives an empty string where a row has no
        // symbol.
        for (Object row : rows(likes())) out.add(((JSONObject) row).optString("symbol"));
        return out;
    }

    private List<String> serverLikes() {
        // Server threads change this state, so the copy is taken while holding its lock and the
        // caller gets a stable snapshot.
        synchronized (server.state) {
            return new ArrayList<>(server.state.likes.get(100001L));
        }
    }

    private void removeRow(int position) {
        // The holder exists only once the row is laid out, so the click waits for it instead of
        // failing on null.
        waitFor(() -> likes().findViewHolderForAdapterPosition(position) != null);
        likes().findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // The long click brings up a confirmation dialog, and nothing is removed until
        // confirmDialog accepts it.
        confirmDialog((MainActivity) page.getContext());
    }

    /** Ticks or unticks the suggested pair at this position. */
    private void tapPreset(int position) {
        RecyclerView grid = page.findViewById(R.id.gv_preLike);
        // Same wait as removeRow, here for the suggestion grid.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_pre_like).performClick();
    }

    @Test
    public void removeBothThenAddSuggestedPairsFollowTheirTickersAndOpenOne() throws Exception {
        open(true);
        waitFor(() -> symbols().size() == 2);
        assertEquals(List.of("btcusdt", "ethusdt"), symbols());

        removeRow(0);
        waitFor(() -> symbols().equals(List.of("ethusdt")));
        assertEquals(List.of("ethusdt"), serverLikes());
        removeRow(0);
        // Once the list is empty, the grid of suggested pairs must be visible, and the next steps
        // depend on it.
        waitFor(() -> serverLikes().isEmpty() && page.findViewById(R.id.gv_preLike).getVisibility() == View.VISIBLE);

        // The add button sends whatever is ticked, and afterwards the server must hold exactly
        // btcusdt and ethusdt.
        tapPreset(2);
        page.findViewById(R.id.commonly_used_btn).performClick();
        waitFor(() -> symbols().size() == 2 && serverLikes().equals(List.of("btcusdt", "ethusdt")));

        // A sell at 29900 is expected to trade, and the server's newest spot trade supplies the
        // price the row must then show.
        post(server, "order/create", "{\"symbol\":\"btcusdt\",\"side\":\"SELL\",\"type\":1,\"price\":\"29900\",\"volume\":\"0.1\"}");
        String last;
        synchronized (server.state) {
            JsonObject trade = server.state.spotTrades.get(server.state.spotTrades.size() - 1);
            assertEquals("btcusdt", trade.get("symbol").getAsString());
            last = trade.get("price").getAsString();
        }
        // Two separate waits: the adapter's data must update first, and then the bound tv_close
        // text must follow it.
        waitFor(() -> last.equals(((JSONObject) rows(likes()).get(0)).optString("close")));
        waitFor(() -> last.equals(((TextView) likes().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_close)).getText().toString()));

        likes().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening a pair is seen only through the first log line under the tag "RouteNavigator",
        // which must name the pair.
        assertTrue(ShadowLog.getLogsForTag("RouteNavigator").get(0).msg.contains("btcusdt"));
    }

    @Test
    public void signedOutLikesStayOnTheDeviceAndThePriceHeaderSortsUpDownThenBack() {
        open(false);
        // Tapping the same suggestion twice returns it to where it started, so the add button
        // sends the suggestions ticked from the start: three pairs, in this order.
        tapPreset(0);
        tapPreset(0);
        page.findViewById(R.id.commonly_used_btn).performClick();
        waitFor(() -> symbols().size() == 3);
        List<String> added = List.of("ethusdt", "ethbtc", "btcusdt");
        assertEquals(added, symbols());

        // Three clicks on the price header give two sorted orders in turn, and the third restores
        // the order the pairs were added in.
        View price = page.findViewById(R.id.ll_last_change);
        price.performClick();
        assertEquals(List.of("ethusdt", "btcusdt", "ethbtc"), symbols());
        price.performClick();
        assertEquals(List.of("btcusdt", "ethusdt", "ethbtc"), symbols());
        price.performClick();
        assertEquals(added, symbols());
    }
}
