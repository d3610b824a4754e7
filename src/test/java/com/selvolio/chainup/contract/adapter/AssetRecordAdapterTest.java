/*
 * Puts one cash-book entry for the signed-in user straight into the server state, then opens the
 * trade page's asset record tab. It checks the first row's label, colour, amount and balance, and
 * then the row count against the server's matching books, capped at 20.
 */
package com.selvolio.chainup.contract.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import exchange.server.ExchangeServer;
import exchange.server.State;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;

/** C21: the ledger of the contract's margin coin, newest first, labelled and coloured by action. */
@RunWith(RobolectricTestRunner.class)
public class AssetRecordAdapterTest {

    @Test
    public void ledgerShowsTheServersCashBooks() {
        ExchangeServer server = server();
        TestServer.signIn();
        // Added before the launch so that the first load already holds it. It has action 11 with a
        // negative amount, and its created_at is now so that it is the newest entry and lands in
        // row 0.
        server.state.cashBooks.add(State.obj("uid", 100001, "book_id", server.state.id(), "account_id", 1, "instrument_id", 1,
                "ref_id", 0, "action", 11, "coin_code", "USDT", "deal_count", "-1.25", "fee", "0", "last_assets", "9998.75",
                "created_at", State.iso(System.currentTimeMillis())));
        MainActivity main = launcher(true);
        RecyclerView ledger = entrustList(tradePage(main), R.id.rb_asset_record);

        View funding = row(ledger, 0);
        TextView type = funding.findViewById(R.id.tv_type_value);
        assertEquals(main.getString(R.string.sl_str_funds_rate), type.getText().toString());
        // This funding entry's label is drawn in main_red.
        assertEquals(ContextCompat.getColor(main, R.color.main_red), type.getCurrentTextColor());
        assertEquals("-1.25", text(funding, R.id.tv_amount_value));
        assertEquals("9998.75", text(funding, R.id.tv_balance_value));
        // Counts the books the list can show: same uid, instrument 1 and coin USDT. Entries of
        // other coins or contracts would not match.
        long books = server.state.cashBooks.stream().filter(b -> b.get("uid").getAsLong() == 100001
                && b.get("instrument_id").getAsInt() == 1 && b.get("coin_code").getAsString().equals("USDT")).count();
        // The list shows at most 20 rows, so with 25 matching books the expected count is 20, and
        // with 3 it is 3.
        assertEquals(Math.min(books, 20), rows(ledger));
    }
}
