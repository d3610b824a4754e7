package com.selvolio.chainup.util

import android.text.InputFilter
import android.text.Spanned

/** Lets an input hold a decimal number with at most scale decimals (none when scale is 0). */
class DecimalInputFilter(private val scale: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val ok = if (scale <= 0) result.matches(Regex("\\d*")) else result.matches(Regex("\\d*(\\.\\d{0,$scale})?"))
        return if (ok) null else ""
    }

    companion object {
        /** The number of decimals in a number string: "1.25" gives 2, "3" gives 0. */
        @JvmStatic
        fun scaleOf(text: String): Int = text.substringAfter('.', "").length
    }
}
