package com.selvolio.chainup.event.message

import org.greenrobot.eventbus.EventBus

/** PROVISIONAL (the core area owns the event bus). */
object EventDispatcher {
    @JvmStatic
    fun post(event: EventMessage) = EventBus.getDefault().post(event)
}
