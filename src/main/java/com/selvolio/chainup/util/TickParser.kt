package com.selvolio.chainup.util

import android.content.Context
import com.selvolio.chainup.data.service.PublicInfoDataService

object TickParser {
    /** Whether OTC selling is checked for the security settings and a payment method. */
    @JvmStatic
    fun isOpen(context: Context): Boolean = PublicInfoDataService.getInstance().isOtcSellCheckOpen()
}
