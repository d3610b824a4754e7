/*
 * Sets HistoryEntrustActivity's tradeType from the "type" string extra of the intent that started
 * it when inject is called. It also fetches a SerializationService through ARouter and keeps it in
 * a field.
 */
package com.selvolio.chainup.new_version.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `HistoryEntrustActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as HistoryEntrustActivity
        // getStringExtra gives null when the intent has no "type" extra, and that null replaces
        // the "bibi" default.
        substitute.tradeType = substitute.intent.getStringExtra("type")
    }
}
