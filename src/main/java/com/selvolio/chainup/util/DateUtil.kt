/*
 * Formats epoch milliseconds as date text, using a new SimpleDateFormat on every call and the
 * device time zone.
 */
package com.selvolio.chainup.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates shown and sent by the order screens. */
class DateUtil {
    companion object {
        /** yyyy-MM-dd, the form the order filters send and check. */
        @JvmStatic
        fun formatTimestamp(millis: Long): String = formatTimestamp("yyyy-MM-dd", millis)

        /**
         * Locale.US keeps the digits ASCII whatever the device locale is. A new formatter per call
         * avoids sharing SimpleDateFormat, which is not thread-safe.
         */
        @JvmStatic
        fun formatTimestamp(format: String, millis: Long): String =
            SimpleDateFormat(format, Locale.US).format(Date(millis))

        /** A time in ms as a date, yyyy-MM-dd. */
        @JvmStatic
        fun formatDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))
    }
}
