/*
 * Opens the contract picker from the positions page, filters it by name and picks the single
 * match; the picker must finish with RESULT_OK and the chosen instrument id. That result is handed
 * back to the launcher by hand, and the positions list must then show the picked contract's rows.
 */
package com.selvolio.chainup.contract.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C10: the contract picker opened from the positions page; the picked contract's positions show there. */
@RunWith(RobolectricTestRunner.class)
public class SlContractSearchActivityTest {

    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    @Test
    public void pickByName() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        // The pick button is used only once the current contract's name is shown.
        TestServer.await(() -> text(main.getWindow().getDecorView(), R.id.tv_ui1_contract).length() > 0);
        main.findViewById(R.id.tv_ui1_pick).performClick();
        // The picker is started for a result, so the request intent is kept to return the answer
        // later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SlContractSearchActivity picker = Robolectric.buildActivity(SlContractSearchActivity.class, started.intent).setup().get();
        // Without a filter every contract the server lists is shown: three.
        assertEquals(3, rows(picker, R.id.lv_layout).size());
        ((EditText) picker.findViewById(R.id.et_search)).setText("eth");
        List<View> found = rows(picker, R.id.lv_layout);
        assertEquals(1, found.size());
        found.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picked row carries instrument id 2; 0 here would mean no extra was set.
        assertEquals(2, result.getIntExtra("instrumentId", 0));

        // Robolectric does not deliver the result itself, so it is passed back to the launcher
        // with the original request.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Only the first three characters are compared, since the shown name can carry more text
        // after the symbol.
        assertEquals("ETH", text(rowWhen(main, R.id.rv_hold_contract, "ETH"), R.id.tv_contract_name).substring(0, 3));
    }
}
