/*
 * Converts between date text and epoch milliseconds with SimpleDateFormat; failures are printed
 * and give a fallback value instead of throwing.
 */
package com.selvolio.chainup.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
  public static String formatIsoDate(String dateString, String format) {
    if (TextUtils.isEmpty(dateString)) {
      return "--";
    }
    // If anything below throws, the input text is returned unchanged, or the trimmed text once it
    // has been built.
    String result = dateString;
    try {
      SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

      // Drops everything from the last dot on and appends Z so the UTC pattern can parse it; with
      // no dot, lastIndexOf is -1 and substring throws.
      String txtDate = dateString.substring(0, dateString.lastIndexOf(".")) + "Z";
      result = txtDate;

      Date dateSource = utcFormat.parse(txtDate);

      // The target format uses the device's default time zone, so the parsed UTC time is shown in
      // local time.
      SimpleDateFormat targetFormat = new SimpleDateFormat(format);
      result = targetFormat.format(dateSource);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static long parseDate(String dateString, String format) {
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    // Text that fails to parse gives the current time, not 0.
    Date date = new Date();
    try {
      date = formatter.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date.getTime();
  }

  public static long parseTimestamp(String timestamp) {
    long result = 0;
    try {
      // Any failure, including null input, gives 0.
      result = DateParser.parse(timestamp).getMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String formatTimestamp(long timestamp, String format) {
    String timestampString = timestamp + "";
    // A 10-digit value is taken as seconds and made milliseconds; other lengths are used as
    // milliseconds.
    if (timestampString.trim().length() == 10) {
      timestamp = timestamp * 1000;
    }
    Date dateSource = new Date(timestamp);//秒转毫秒
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    return formatter.format(dateSource);
  }
}
