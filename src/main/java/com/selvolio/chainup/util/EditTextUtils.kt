package com.selvolio.chainup.util

object EditTextUtils {
    /** 0 for a null list. */
    @JvmStatic
    fun sizeOf(list: List<*>?): Int = list?.size ?: 0
}
