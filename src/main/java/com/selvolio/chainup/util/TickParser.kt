package com.selvolio.chainup.util

import com.google.gson.Gson
import com.selvolio.chainup.bean.QuotesData

object TickParser {
    /** A ticker push as QuotesData. */
    @JvmStatic
    fun parse(json: String): QuotesData = Gson().fromJson(json, QuotesData::class.java)
}
