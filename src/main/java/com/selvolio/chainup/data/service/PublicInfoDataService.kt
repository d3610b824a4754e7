package com.selvolio.chainup.data.service

import org.json.JSONObject

/** PROVISIONAL (owned by core): the exchange's public settings (switches) as last fetched. */
class PublicInfoDataService private constructor() {
    var publicInfo: JSONObject = JSONObject()

    fun isFeatureOn(key: String?): Boolean = publicInfo.optInt(key ?: "feature_open") == 1

    fun isLendOpen(key: String?): Boolean = publicInfo.optInt(key ?: "lend_open") == 1

    companion object {
        private val instance = PublicInfoDataService()

        @JvmStatic
        fun getInstance() = instance
    }
}
