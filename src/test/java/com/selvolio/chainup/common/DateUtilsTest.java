/*
 * Checks that server timestamps with a Z or numeric offset parse to epoch milliseconds, that
 * unreadable text gives 0, and that formatting follows the default time zone, which the test fixes
 * to GMT.
 */
package com.selvolio.chainup.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void parsesServerTimes() {
        assertEquals(1577836800500L, DateUtils.parseTimestamp("2020-01-01T00:00:00.500Z"));
        // The +08:00 offset is applied, so eight o'clock there is the same instant as midnight in
        // UTC.
        assertEquals(1577836800000L, DateUtils.parseTimestamp("2020-01-01T08:00:00+08:00"));
        assertEquals(0L, DateUtils.parseTimestamp("yesterday"));
        // Formatting uses the default zone, so it is fixed to GMT here to make the expected
        // strings hold on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Fractions with six digits are accepted; only minutes survive the pattern.
        assertEquals("2020-01-01 00:00", DateUtils.formatIsoDate("2020-01-01T00:00:00.123456Z", "yyyy-MM-dd HH:mm"));
        // The number is read as seconds, not milliseconds.
        assertEquals("2023-11-14", DateUtils.formatTimestamp(1700000000L, "yyyy-MM-dd"));
    }
}
