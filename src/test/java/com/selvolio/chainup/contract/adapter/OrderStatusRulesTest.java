/*
 * Runs hand-built ContractOrder objects through the order adapters in a bare activity, with no
 * server lists, and checks the status label, the reason button and the failure dialog each errno
 * and fill produces. The setup first loads the contracts, because the trigger-failure text uses
 * contract 1's display name from the cache. show() attaches an adapter so that rows are laid out
 * and can be read.
 */
package com.selvolio.chainup.contract.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.activity.SlContractEntrustDetailActivityKt;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.kline.cache.ContractManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;

/** The rules the order lists apply: status labels and cancel reasons by errno, and why a trigger order failed. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusRulesTest {
    /**
     * The host activity, rebuilt before each test. Rows and dialogs are created inside it.
     */
    private AppCompatActivity activity;

    @Before
    public void contracts() {
        server();
        String[] code = new String[1];
        // The callback only stores the answer code; both the code and the cached contract 1 are
        // awaited, since the later calls read the cache.
        ContractApi.getInstance().getContracts(0, (c, m, d) -> code[0] = c);
        await(() -> code[0] != null && ContractManager.getContract(1) != null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void historyStatusByErrnoAndFill() {
        // Four finished buys of 5: errno 0 fully filled, errno 1 with 2 filled, errno 1 with none
        // filled, and errno 2 with none filled.
        ContractPriceEntrustAdapter adapter = new ContractPriceEntrustAdapter(new ArrayList<>(Arrays.asList(
                order(0, "5"), order(1, "2"), order(1, "0"), order(2, "0"))));
        // History mode: rows carry no cancel button.
        adapter.setShowCancel(false);
        RecyclerView list = show(adapter);
        // Errno 0 with a full fill reads as complete.
        assertEquals(activity.getString(R.string.sl_str_order_complete), text(row(list, 0), R.id.tv_order_type));
        // Errno 1 with a partial fill reads as partly filled, even though the order was cancelled.
        assertEquals(activity.getString(R.string.sl_str_order_part_filled), text(row(list, 1), R.id.tv_order_type));
        // Errno 1 with no fill reads as cancelled by the user.
        assertEquals(activity.getString(R.string.sl_str_user_canceled), text(row(list, 2), R.id.tv_order_type));
        // Errno 2 with no fill reads as cancelled by the system and gets a cancel-reason button;
        // the completed row's detail button is GONE.
        assertEquals(activity.getString(R.string.sl_str_system_canceled), text(row(list, 3), R.id.tv_order_type));
        assertEquals(activity.getString(R.string.sl_str_cancel_reason), text(row(list, 3), R.id.tv_detail));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_detail).getVisibility());

        // cancelReason maps an errno to a string id: 2 to timeout, 3 to insufficient, 6 to no
        // liquidity and 9 to a system reason.
        assertEquals(R.string.sl_str_order_timeout, SlContractEntrustDetailActivityKt.cancelReason(2));
        assertEquals(R.string.sl_str_insufficient, SlContractEntrustDetailActivityKt.cancelReason(3));
        assertEquals(R.string.sl_ui2_cancel_reason_no_liquidity, SlContractEntrustDetailActivityKt.cancelReason(6));
        assertEquals(R.string.sl_ui2_cancel_reason_system, SlContractEntrustDetailActivityKt.cancelReason(9));
    }

    @Test
    public void triggerFailureReasons() {
        // Trigger orders with errno 2, 3, 5 and 20, none filled.
        PlanEntrustAdapter adapter = new PlanEntrustAdapter(new ArrayList<>(Arrays.asList(order(2, "0"), order(3, "0"), order(5, "0"), order(20, "0"))));
        adapter.setCancelable(false);
        RecyclerView list = show(adapter);
        // Errno 2 shows timeout directly in the status.
        assertEquals(activity.getString(R.string.sl_str_order_timeout), text(row(list, 0), R.id.tv_status));
        click(row(list, 1).findViewById(R.id.tv_status));
        // Errno 3 opens a dialog whose text is filled with the time, the contract's display name,
        // the trigger kind, the price with its quote coin ("30000USDT") and the insufficient
        // reason, in that order.
        assertEquals(String.format(activity.getString(R.string.sl_str_trigger_failed_info), time(),
                ContractManager.getContract(1).getDisplayName(activity), activity.getString(R.string.sl_str_latest_price_simple), "30000USDT", activity.getString(R.string.sl_str_insufficient)),
                text(dialog(activity), R.id.tv_content));
        click(row(list, 2).findViewById(R.id.tv_status));
        // Errno 5 has a fixed reason text of its own.
        assertEquals(activity.getString(R.string.sl_str_trigger_failed_reason5), text(dialog(activity), R.id.tv_content));
        click(row(list, 3).findViewById(R.id.tv_status));
        // Errno 20 shows the reason13 text.
        assertEquals(activity.getString(R.string.sl_str_trigger_failed_reason13), text(dialog(activity), R.id.tv_content));
    }

    /**
     * The list gets a LinearLayoutManager and is made the content view so that its rows are
     * actually laid out; without both, row() would find nothing.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return list;
    }

    /**
     * The expected time text for the dialog. The default time zone is set so that the expected
     * text is local time.
     */
    private static String time() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getDefault());
        return f.format(new java.util.Date(1700000000000L));
    }

    /** A finished limit buy of 5 on BTC-USDT at 30000 (a trigger order by last price) with the errno and fill. */
    private static ContractOrder order(int errno, String filled) {
        // Each order has no oid, and every field except errno and the filled amount is the same
        // for all orders.
        ContractOrder o = new ContractOrder();
        o.setInstrument_id(1);
        o.setSide(1);
        o.setCategory(1);
        o.setPx("30000");
        o.setQty("5");
        o.setCum_qty(filled);
        o.setAvg_px("30000");
        o.setTrigger_type(1);
        o.setErrno(errno);
        o.setStatus(4);
        o.setCreated_at("2023-11-14T22:13:20.000Z");
        o.setFinished_at("2023-11-14T22:13:20.000Z");
        return o;
    }
}
