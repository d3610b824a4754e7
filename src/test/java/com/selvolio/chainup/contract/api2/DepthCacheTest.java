/*
 * Checks the order book path end to end and DepthCache's update rules. The first test fetches
 * contracts and a REST depth snapshot from the test server and loads the snapshot into a
 * DepthCache. It then feeds the cache's buy and sell lists to OrderBookAdapter and
 * DeepTreadDiskWidget, checking bound rows and a click. The second test drives a cache on its own
 * with JSON updates built by the helpers below, checking list order and contents after each action
 * and the order of the listener calls.
 */
package com.selvolio.chainup.contract.api2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.adapter.OrderBookAdapter;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.Depth;
import com.selvolio.chainup.contract.data.bean.DepthData;
import com.selvolio.chainup.contract.widget.DeepTreadDiskWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** C8: the order book from the server through DepthCache into OrderBookAdapter and DeepTreadDiskWidget; DepthCache's updates. */
@RunWith(RobolectricTestRunner.class)
public class DepthCacheTest {

    @Test
    public void restBookFillsTheCacheTheBookAndTheDepthList() throws Exception {
        TestServer.start();
        // The contract list is kept because the widget is later bound to its first contract.
        Answer<List<Contract>> contracts = new Answer<>();
        ContractApi.getInstance().getContracts(0, contracts);
        contracts.get();
        Answer<Depth> depth = new Answer<>();
        ContractApi.getInstance().getDepth(1, 0, depth);
        DepthCache cache = new DepthCache();
        // Only the data part of the REST depth answer goes into the cache; getBuys and getSells
        // then give the levels the adapter and widget read.
        cache.updateFromDepth(depth.get().data);

        OrderBookAdapter book = new OrderBookAdapter(ChainUpApp.appContext);
        // The adapter shows 20 rows; row 0 pairs with the best bid, and row 19 has no ask level,
        // so its ask price shows as "--".
        book.updateData(cache.getSells(), cache.getBuys(), 1);
        assertEquals(20, book.getItemCount());
        RecyclerView.ViewHolder row = book.createViewHolder(new FrameLayout(ChainUpApp.appContext), 0);
        book.bindViewHolder(row, 0);
        DepthData bestBid = cache.getBuys().get(0);
        // Only the first five characters are compared, so the check holds whatever number of
        // decimals the row gives the price; the volume shows as its whole part, e.g. "12.7" as
        // "12".
        assertEquals(bestBid.getPrice().substring(0, 5), text(row.itemView, R.id.tv_bid_price).substring(0, 5));
        assertEquals(Integer.toString((int) Double.parseDouble(bestBid.getVol())), text(row.itemView, R.id.tv_bid_volume));
        book.bindViewHolder(row, 19);
        assertEquals("--", text(row.itemView, R.id.tv_ask_price));

        DeepTreadDiskWidget widget = new DeepTreadDiskWidget(ChainUpApp.appContext,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "1").build());
        List<Object> clicked = new ArrayList<>();
        widget.bindContract(contracts.data.get(0), (data, price, type) -> clicked.add(data));
        widget.setDepthData(cache.getBuys());
        // After an exact 400 by 2000 layout the widget holds five child rows; clicking the first
        // hands the listener the very DepthData of the best bid, checked by identity with
        // assertSame.
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 400, 2000);
        assertEquals(5, widget.getChildCount());
        widget.getChildAt(0).performClick();
        assertSame(bestBid, clicked.get(0));
    }

    /** 1 snapshot, 2 upsert by key (a zero volume removes), 4 insert missing, 5 delete; a crossed book is reported. */
    @Test
    public void updatesByActionAndTheCrossedBook() throws Exception {
        DepthCache cache = new DepthCache();
        List<String> calls = new ArrayList<>();
        cache.addListener(new DepthCache.DepthListener() {
            @Override
            public void onUpdate() {
                calls.add("update");
            }

            @Override
            public void onCrossed() {
                calls.add("crossed");
            }
        });
        // Action 1 is a snapshot: buys become 100 (key 1) and 99 (key 2), sells 101 (key 3), with
        // buys listed highest price first.
        cache.applyJsonUpdate(update(1, "[[1,'100','1'],[2,'99','2']]", "[[3,'101','1']]"));
        assertEquals("100 99", prices(cache.getBuys()));
        // Action 2 upserts by key: key 1 and key 3 at volume 0 are removed, key 2 becomes volume
        // 5, and key 4 at 98 is added, giving buys 99 98 and no sells.
        cache.applyJsonUpdate(update(2, "[[1,'100','0'],[2,'99','5'],[4,'98','1']]", "[[3,'101','0']]"));
        assertEquals("99 98", prices(cache.getBuys()));
        assertEquals("5", cache.getBuys().get(0).getVol());
        assertEquals("", prices(cache.getSells()));
        // Action 4 inserts only missing keys, so the 99.5 for existing key 2 is ignored; the new
        // asks 103 and 102 are listed lowest first, as 102 103.
        cache.applyJsonUpdate(update(4, "[[2,'99.5','7']]", "[[5,'103','1'],[6,'102','1']]"));
        assertEquals("99 98", prices(cache.getBuys()));
        assertEquals("102 103", prices(cache.getSells()));
        // Action 5 deletes by key: key 4 (98) and key 6 (102) go, leaving 99 and 103.
        cache.applyJsonUpdate(update(5, "[[4,'98','1']]", "[[6,'102','1']]"));
        assertEquals("99", prices(cache.getBuys()));
        assertEquals("103", prices(cache.getSells()));
        // A bid at 104 is above the best ask of 103, so the book is crossed: the last listener
        // call is onCrossed, while the first call of all was onUpdate.
        cache.applyJsonUpdate(update(4, "[[7,'104','1']]", "[]"));
        assertEquals("update", calls.get(0));
        assertEquals("crossed", calls.get(calls.size() - 1));
    }

    /**
     * Builds the update JSON from compact rows; org.json's lenient parser accepts the unquoted
     * names and single-quoted strings that result.
     */
    private static JSONObject update(int action, String bids, String asks) throws Exception {
        return new JSONObject("{action:" + action + ",data:{bids:" + levels(bids) + ",asks:" + levels(asks) + "}}");
    }

    /**
     * Rewrites each [key,'price','vol'] triple as an object, e.g. [1,'100','1'] becomes
     * {key:1,price:'100',vol:'1'}; an empty "[]" has no triple and stays as it is.
     */
    private static String levels(String rows) {
        return rows.replaceAll("\\[(\\d+),('[^']*'),('[^']*')\\]", "{key:$1,price:$2,vol:$3}");
    }

    /**
     * Joins the prices with single spaces in list order, giving an empty string for an empty list.
     */
    private static String prices(List<DepthData> list) {
        StringBuilder b = new StringBuilder();
        for (DepthData d : list) b.append(b.length() > 0 ? " " : "").append(d.getPrice());
        return b.toString();
    }

    /**
     * The cast fails if the id does not name a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
