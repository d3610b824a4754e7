/*
 * Builds a share screen for one grid order and checks its two cards, the shared picture and the
 * saved picture. A filled order bean goes to GridTradeShareActivity in the launch intent. The test
 * reads the first card's text from the view pager, then clicks share and save in turn. Share must
 * start a chooser around a PNG intent, and save must show the success toast, close the screen and
 * leave one file in the app's pictures folder.
 */
package com.selvolio.chainup.grid.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.grid.bean.TradeGridBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GridTradeShareActivityTest {

    /** G6: a grid's two share cards; the picture is shared, then saved and the screen closes. */
    @Test
    public void shareCardsThenShareAndSaveThePicture() throws Exception {
        // The bean's fields feed the first card: the annualized return becomes "12.5%" and the min
        // and max prices become the range "28000-32000".
        TradeGridBean.OrderBean bean = new TradeGridBean.OrderBean();
        bean.setId("7");
        bean.setBaseCoin("BTC");
        bean.setQuoteCoin("USDT");
        bean.setAnnualizedReturn("12.5");
        bean.setGridProfitAmount("3.2");
        bean.setPriceMin("28000");
        bean.setPriceMax("32000");
        bean.setRunTime("90000000");
        // Both storage permissions are granted before launch, so the activity already holds them
        // when the save click runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridTradeShareActivity.class).putExtra("bean", bean);
        GridTradeShareActivity activity = Robolectric.buildActivity(GridTradeShareActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp_content);
        assertEquals(2, pager.getAdapter().getCount());
        // The card text is filled in after setup, so the test waits for the percent value rather
        // than reading it at once.
        TestServer.await(() -> "12.5%".equals(((TextView) pager.getChildAt(0).findViewById(R.id.tv_share_value)).getText().toString()));
        assertEquals("28000-32000", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_share_range)).getText().toString());

        activity.findViewById(R.id.ll_share).performClick();
        // The condition is always true; the call is made only for the wait, before the started
        // activity is read.
        TestServer.await(() -> true);
        // Share must start a chooser whose wrapped EXTRA_INTENT carries the image/png type.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        activity.findViewById(R.id.ll_save).performClick();
        // The save path ends by finishing the activity, so the test waits on isFinishing before
        // checking the toast and the file.
        TestServer.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
    }
}
