/*
 * isNotEmpty counts blanks as content; isValidNumber trims first, so " 1.5 " passes and "abc"
 * fails.
 */
package com.selvolio.chainup.util

object StringUtil {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** Whether text is a decimal number. */
    @JvmStatic
    fun isValidNumber(text: String?): Boolean = text?.trim()?.toBigDecimalOrNull() != null
}
