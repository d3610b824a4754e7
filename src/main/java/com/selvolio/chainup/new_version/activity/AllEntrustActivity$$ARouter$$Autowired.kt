package com.selvolio.chainup.new_version.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `AllEntrustActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        var substitute: AllEntrustActivity = `object` as AllEntrustActivity
        // Replaces the "bibi" field default with the "type" intent extra; an intent without it
        // keeps the default. The key matches @Autowired(name = "type").
        substitute.entrustType = substitute.intent.getStringExtra("type") ?: substitute.entrustType
    }
}
