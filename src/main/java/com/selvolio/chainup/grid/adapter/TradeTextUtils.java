/*
 * Helpers for grid trade text: one colours a result by its sign, and the other turns a millisecond
 * duration string into a localized day-and-hour or hour-and-minute label, rounding any leftover up
 * to the next unit.
 */
package com.selvolio.chainup.grid.adapter;

import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.util.ColorUtil;

import kotlin.text.StringsKt;

import java.util.Objects;

public final class TradeTextUtils {

    /**
     * 将交易结果着色
     */
    public static final void applyAutoColor(TextView textView) {
        final CharSequence text = textView.getText();
        // Text starting with "-" gets the fall colour. Everything else,
        // including empty text, gets the rise colour.
        final boolean lose = text.toString().startsWith("-");
        textView.setTextColor(lose
                ? ColorUtil.ColorHelper.getRiseFallColor(false)
                : ColorUtil.ColorHelper.getRiseFallColor(true));
    }

    /**
     * long 毫秒转 设置文字
     */
    public static final String formatDuringTime(final String duringTime) {
        // Empty input returns empty text. Text that is not a whole number is treated as 0 ms and
        // produces 0 hours 0 minutes.
        if (duringTime.length() == 0) {
            return ("");
        }
        final Long parsed = StringsKt.toLongOrNull(duringTime);
        final long ms = parsed == null ? 0 : parsed.longValue();
        // From one day up the label uses days and hours, with leftover minutes rounding the hour
        // up; 90,060,000 ms is 1 day, 1 hour and 60,000 ms, so it shows 1 day 2 hours.
        if (ms >= 86400000) {
            long day = ms / 86400000;
            long hour = ms % 86400000 / 3600000;
            boolean hasMinutes = ms % 86400000 % 3600000 > 0;
            if (hasMinutes)
                hour++;
            // Rounding can reach 24 hours, which carries into the days; 172,799,000 ms is 1 day,
            // 23 hours and a remainder, so it shows 2 days 0 hours.
            if (hour == 24) {
                day++;
                hour = 0;
            }
            String result = ChainUpApp.Companion.getAppContext().getResources().getString(
                    R.string.grid_trade_day_hour,
                    String.valueOf(day),
                    String.valueOf(hour)
            );
            Objects.requireNonNull(result);
            return (result);
        }
        // Below one day the label uses hours and minutes, with leftover seconds rounding the
        // minute up; 3,601,000 ms shows 1 hour 1 minute.
        long hour = ms / 3600000;
        long minute = ms % 3600000 / 60000;
        boolean hasSeconds = ms % 3600000 % 60000 > 0;
        if (hasSeconds)
            minute++;
        // A minute count rounded up to 60 carries into the hours.
        if (minute == 60) {
            hour++;
            minute = 0;
        }
        // Reached only when that carry lands on 24 hours; 86,399,000 ms rounds to 24 hours and
        // shows as 1 day 0 hours.
        if (hour == 24)
            return (ChainUpApp.Companion.getAppContext().getResources().getString(
                    R.string.grid_trade_day_hour,
                    "1",
                    "0"
            ));
        String result = ChainUpApp.Companion.getAppContext().getResources().getString(
                R.string.grid_trade_hour_minute,
                String.valueOf(hour),
                String.valueOf(minute)
        );
        Objects.requireNonNull(result);
        return (result);
    }
}
