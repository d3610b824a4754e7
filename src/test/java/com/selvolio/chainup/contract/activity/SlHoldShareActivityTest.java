/*
 * Covers the position share card in two ways: from a BTC row's share button on the launcher,
 * saving the card as an image, and from a second-generation position bean passed straight to
 * start(), checking the card's side, amount, rate and intro. In the first test the seed user gets
 * a temporary shareTarget property on the server, removed once the share screen is requested so it
 * does not leak into later requests. The save needs the storage permission granted first and must
 * toast success, finish the screen and leave at least one file in the app's pictures directory.
 */
package com.selvolio.chainup.contract.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.new_contract.ClScreen;
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C18: a position's share card: opened from the row's share button, saved as an image. */
@RunWith(RobolectricTestRunner.class)
public class SlHoldShareActivityTest {

    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    @Test
    public void shareFromRowAndSave() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        state().users.get(0).addProperty("shareTarget", "99");  // a contract this app does not know: the plain share
        // Waits, through rows(), for the positions list before pressing the BTC row's share
        // button.
        row(rows(main, R.id.rv_hold_contract), "BTC").findViewById(R.id.iv_share).performClick();
        // The share screen is started after an asynchronous request, so this waits for the
        // recorded intent.
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The property is removed as soon as the screen is requested, while the server state is
        // still shared.
        state().users.get(0).remove("shareTarget");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SlHoldShareActivity.class.getName(), intent.getComponent().getClassName());
        SlHoldShareActivity share = Robolectric.buildActivity(SlHoldShareActivity.class, intent).setup().get();
        // Granted before saving, because the save checks the write permission.
        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.ll_save_share).performClick();
        assertEquals(share.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        File[] saved = share.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // The image lands in the app's own pictures directory; listFiles() is null if the
        // directory is missing.
        assertTrue(saved != null && saved.length > 0);
    }

    /** The card of a second-generation position (its caller passes the bean): amount or rate, side, intro. */
    @Test
    public void cardContent() throws Exception {
        // The card reads the CL contracts' configuration, so it is loaded first.
        new ClScreen().open();  // the CL contracts' configuration, as its page loads it
        ClContractPositionBean bean = new ClContractPositionBean();
        bean.setContractId(1);
        bean.setOrderSide("BUY");
        bean.setReturnRate("0.1234");
        bean.setOpenRealizedAmount("12.5");
        bean.setOpenAvgPrice("29500");
        bean.setClosePrice("30100");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bean is the last argument; the card is built from it rather than from a server
        // position.
        SlHoldShareActivity.start(host, true, "", 0, 0L, false, "", 0, bean);
        // Robolectric records the start, so the screen is built from the recorded intent.
        SlHoldShareActivity share = Robolectric.buildActivity(SlHoldShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        android.view.View card = share.findViewById(R.id.ll_real_share_layout);
        // A BUY order side shows as open long.
        assertEquals(share.getString(R.string.sl_str_open_long), text(card, R.id.tv_type));
        // The amount 12.5 is shown with two decimals and the unit: "12.50USDT".
        assertEquals("12.50USDT", text(card, R.id.tv_earned));
        ((RadioButton) share.findViewById(R.id.rb_share_2)).setChecked(true);
        // A return rate of 0.1234 shows as a signed percentage with two decimals: +12.34%.
        assertEquals("+12.34%", text(card, R.id.tv_earned));
        assertEquals(share.getString(R.string.sl_str_profit_rate1), text(card, R.id.tv_earned_type));
        assertTrue(text(card, R.id.tv_intro).length() > 0);
    }
}
