package com.selvolio.chainup.new_contract.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.new_contract.ClScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N10: the latest-trades tab fills its 20 rows from the market websocket. */
@RunWith(RobolectricTestRunner.class)
public class ClDealtRecordFragmentTest {

    @Test
    public void showsTheLatestTradesOfTheContractsMarket() throws Exception {
        ClScreen s = new ClScreen().open();
        ClDealtRecordFragment trades = s.page(1);
        ViewGroup rows = trades.getView().findViewById(ViewIds.llDealtRecordList);
        assertEquals(20, rows.getChildCount());
        TestServer.await(() -> !"--".equals(ClScreen.text(rows.getChildAt(19), ViewIds.tvDealtPrice)));
        View first = rows.getChildAt(0);
        assertTrue(ClScreen.text(first, ViewIds.tvDealtTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(ClScreen.text(first, ViewIds.tvDealtPrice).matches("\\d+\\.\\d"));
    }
}
