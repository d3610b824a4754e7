package com.selvolio.chainup.util

object StringUtil {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
