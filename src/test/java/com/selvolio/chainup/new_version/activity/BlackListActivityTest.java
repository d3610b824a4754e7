/*
 * Drives the black-list screen against a local ExchangeServer started for each test. It waits for
 * the rows loaded from the server's state, long-presses a row and confirms, then checks both the
 * list and the server's blackList entry for user 100001. The second test holds the server state's
 * lock while it makes two removals, so neither request can be answered before both are sent.
 */
package com.selvolio.chainup.new_version.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.new_version.bean.BlackListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P2: the black list, opened from the launcher with its start(). */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    private ExchangeServer server;

    @Before
    public void setUp() {
        // A new server for each test; tearDown stops it, and each construction loads its state
        // again.
        server = start(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void longPressAndConfirmTakesTheUserOffTheList() {
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class, openFromLauncher("Black list")).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.rv);
        // Both the single row and its bound view holder are needed, because the long press goes to
        // the holder's itemView.
        waitFor(() -> rows(list).size() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("100003", ((BlackListData.Relationship) rows(list).get(0)).getUserId());

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirmDialog(activity);
        waitFor(() -> rows(list).isEmpty());
        // The server runs every handler under this same lock, so taking it keeps this read from
        // overlapping a request that is still being handled.
        synchronized (server.state) {
            assertTrue(server.state.blackList.get(100001L).isEmpty());
        }
    }

    /** Two rows confirmed before the first removal is answered: each answer takes its own row off. */
    @Test
    public void twoRemovalsAnsweredTogetherTakeBothRowsOff() {
        // Adds a second black-listed user before the screen loads, so the list starts with two
        // rows.
        server.state.blackList.get(100001L).add(100002L);
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class, openFromLauncher("Black list")).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.rv);
        waitFor(() -> rows(list).size() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // While this lock is held the server can run no handler, so both removal requests wait and
        // are answered together once the block ends.
        synchronized (server.state) {
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            confirmDialog(activity);
            // The second long press waits until no fragment is tagged "b".
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("b") == null);
            list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
            confirmDialog(activity);
        }
        // Once the first answer removes row 0, the other row moves to position 0. An answer that
        // removed by its old position would miss it, and the list would never empty.
        waitFor(() -> rows(list).isEmpty());
    }
}
