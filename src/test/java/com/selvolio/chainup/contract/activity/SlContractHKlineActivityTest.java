/*
 * Walks the landscape K-line screen: the launcher's positions page starts it, and the recorded
 * intent is built into the activity by hand because Robolectric does not start it. The test waits
 * for candles, switches to the daily period and checks the reload, picks BOLL and KDJ and checks
 * that the chart and the saved KLineConfig both change. A market buy on the server then produces a
 * QuoteBin1d push: read on the socket thread, the last candle is still unchanged, and only after
 * the main looper runs does it show the new close, while the Ticker push updates the header.
 */
package com.selvolio.chainup.contract.activity;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.kchart.base.draw.IndicatorType;
import com.selvolio.chainup.kchart.base.draw.child.ChildIndicator;
import com.selvolio.chainup.kline.view.KLineChartView;
import com.selvolio.chainup.util.KLineConfig;
import com.selvolio.chainup.util.KLineUtil;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C9: the landscape K-line screen opened from the positions page: header, candles, periods, indicators, pushes (candles and header). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SlContractHKlineActivityTest {

    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    @Test
    public void klineScreen() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        // The K-line button needs the current contract, so this waits until its name is shown.
        TestServer.await(() -> text(main.getWindow().getDecorView(), R.id.tv_ui1_contract).length() > 0);
        main.findViewById(R.id.tv_ui1_kline).performClick();
        // Robolectric only records the started intent; the screen is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SlContractHKlineActivity screen = Robolectric.buildActivity(SlContractHKlineActivity.class, intent).setup().get();
        assertEquals("BTC-USDT", text(screen.getWindow().getDecorView(), R.id.tv_name));
        KLineChartView chart = screen.findViewById(R.id.v_kline);
        TestServer.await(() -> chart.getAdapter().getCount() > 0);

        // Another period: the candles are loaded again for it.
        RecyclerView scales = screen.findViewById(R.id.rv_kline_scale);
        // The daily period's position in the scale list, used both to click it and to check the
        // stored index.
        int day = KLineUtil.getKLineScales().indexOf("1day");
        // Measure and layout create the scale list's view holders, without which the lookup by
        // position would give null.
        scales.measure(0, 0);
        scales.layout(0, 0, 2000, 100);
        scales.findViewHolderForAdapterPosition(day).itemView.performClick();
        assertEquals(day, KLineUtil.getKLineScaleIndex());
        // The wait ends only once the reload has replaced the previous candles with between one
        // and three daily ones.
        TestServer.await(() -> chart.getAdapter().getCount() > 0 && chart.getAdapter().getCount() <= 3);

        ((RadioButton) screen.findViewById(R.id.rb_boll)).performClick();
        assertEquals(IndicatorType.BOLL, chart.getMainDrawType());
        // The choice is also saved in KLineConfig, not only drawn.
        assertEquals(IndicatorType.BOLL.getType(), KLineConfig.getMainIndex());
        ((RadioButton) screen.findViewById(R.id.rb_kdj)).performClick();
        assertEquals(1, chart.getChildDraw());
        assertEquals(ChildIndicator.KDJ.getType(), KLineConfig.getViceIndex());

        // A trade on the server moves the last candle through the QuoteBin1d push.
        int count = chart.getAdapter().getCount();
        ContractOrder buy = new ContractOrder();
        buy.setInstrument_id(1);
        buy.setSide(1);
        buy.setCategory(2);
        buy.setQty("1");
        buy.setLeverage(10);
        buy.setPosition_type(1);
        // The push changes the candles on the main thread only.
        float close = chart.getAdapter().getItem(count - 1).getClosePrice();
        // Submits the order and, at the first QuoteBin1d message, reads the last close on the
        // socket thread; the screen's listener has run by then.
        Float atPush = readOnSocket("QuoteBin1d", () -> ContractApi.getInstance().submitOrder(buy, (c, m, oid) -> { }),
                () -> chart.getAdapter().getItem(chart.getAdapter().getCount() - 1).getClosePrice());
        // The value is unchanged at the push, so the listener posts its candle change to the main
        // thread instead of touching the adapter on the socket thread.
        assertEquals(close, atPush, 0f);
        // Once the main looper runs, the last candle takes the trade's price.
        TestServer.await(() -> chart.getAdapter().getCount() >= count
                && chart.getAdapter().getItem(chart.getAdapter().getCount() - 1).getClosePrice() == 30080f);
        // The header follows the Ticker push, with the price unit's decimals (0.5: one).
        TestServer.await(() -> "30080.0".equals(text(screen.getWindow().getDecorView(), R.id.tv_last_price)));
    }
}
