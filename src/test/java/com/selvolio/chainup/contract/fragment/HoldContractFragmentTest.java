/*
 * Checks the launcher's position history page. One test opens and fully closes a position on
 * contract 3 through ContractApi, then opens the page and reads the listed row's type and open
 * time. The other opens the page logged out and checks that no dialog is left showing. The socket
 * opened through SwapScreens is closed after each test.
 */
package com.selvolio.chainup.contract.fragment;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.SwapHistoryPage;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.futures.fragment.Screens;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** C12: a position opened and closed on the server is listed on the launcher's position history page. */
@RunWith(RobolectricTestRunner.class)
public class HoldContractFragmentTest {

    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    /**
     * Submits a market order on contract 3 with the given side, quantity and position id, then
     * waits for the result code; pid 0 is used to open and the position's pid to close.
     */
    private static String order(int side, long pid, String qty) throws InterruptedException {
        ContractOrder o = marketOrder(3, side, qty, pid);
        String[] code = {null};
        ContractApi.getInstance().submitOrder(o, (c, m, oid) -> code[0] = c);
        TestServer.await(() -> code[0] != null);
        return code[0];
    }

    @Test
    public void closedPositionListed() throws InterruptedException {
        TestServer.signIn();
        assertEquals("OK", order(1, 0, "2"));
        // Side 1 with quantity 2 opens a position; openPosition(3, 1) reads it back so that its
        // pid and full cur_qty can close it with side 3.
        JsonObject p = openPosition(3, 1);
        assertEquals("OK", order(3, p.get("pid").getAsLong(), p.get("cur_qty").getAsBigDecimal().toPlainString()));
        // The time is set before the page opens, and the open time checked below comes from it.
        p.addProperty("updated_at", "2020-01-02T03:04:05Z");  // a time without fractional seconds

        MainActivity main = launcher(R.string.sl_ui1_position_history);
        // The wait holds until the list exists and its adapter has data.
        TestServer.await(() -> list(main, R.id.rv_hold_contract) != null
                && !((BaseQuickAdapter<?, ?>) list(main, R.id.rv_hold_contract).getAdapter()).getData().isEmpty());
        RecyclerView history = list(main, R.id.rv_hold_contract);
        // An exact measure and layout make the RecyclerView create its row views, which are then
        // collected and searched for the text BTC-USD.
        history.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) rows.add(history.getChildAt(i));
        assertEquals(main.getString(R.string.sl_str_buy_open0), text(row(rows, "BTC-USD"), R.id.tv_type));
        // The open time is expected as yyyy-MM-dd HH:mm:ss of a fixed instant in the default zone,
        // so a time string without fractional seconds must parse.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1577934245000L)), text(row(rows, "BTC-USD"), R.id.tv_open_time_value));
    }

    /** Logged out, the page lists nothing and leaves no loading dialog up. */
    @Test
    public void loggedOutNoLoadingLeft() {
        MainActivity main = Screens.launcher(false);
        Screens.tab(main, R.string.sl_ui1_position_history, SwapHistoryPage.class);
        Screens.await(() -> list(main, R.id.rv_hold_contract) != null);
        // Every dialog shown so far must be dismissed by now; its class name serves as the failure
        // message.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.getClass().getSimpleName(), d.isShowing());
    }
}
