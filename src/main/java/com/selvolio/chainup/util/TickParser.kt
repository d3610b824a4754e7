/*
 * isOpen reads the OTC sell-check flag from PublicInfoDataService; parse maps a ticker JSON string
 * onto QuotesData with a new Gson instance on each call.
 */
package com.selvolio.chainup.util

import android.content.Context
import com.google.gson.Gson
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.data.service.PublicInfoDataService

object TickParser {
    /** Whether OTC selling is checked for the security settings and a payment method. */
    @JvmStatic
    fun isOpen(context: Context): Boolean = PublicInfoDataService.getInstance().isOtcSellCheckOpen()

    /** A ticker push as QuotesData. */
    @JvmStatic
    fun parse(json: String): QuotesData = Gson().fromJson(json, QuotesData::class.java)
}
