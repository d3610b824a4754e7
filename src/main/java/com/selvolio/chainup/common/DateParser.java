/*
 * Parses once and keeps only epoch milliseconds, so the offset is dropped:
 * 2020-01-01T08:00:00+08:00 and 2020-01-01T00:00:00Z give equal millis.
 */
package com.selvolio.chainup.common;

import java.time.OffsetDateTime;

/** An ISO-8601 time with an offset or Z, e.g. 2020-01-01T08:00:00.123+08:00 or 2020-01-01T00:00:00Z. */
public final class DateParser {
    private final long millis;

    private DateParser(long millis) {
        this.millis = millis;
    }

    /** Throws DateTimeParseException on text in another form. */
    public static DateParser parse(String text) {
        return new DateParser(OffsetDateTime.parse(text).toInstant().toEpochMilli());
    }

    public long getMillis() {
        return millis;
    }
}
