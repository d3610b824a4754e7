/*
 * Sends event.message.EventMessage objects to the default EventBus, where
 * BaseFragment.onMessageEvent receives them.
 */
package com.selvolio.chainup.event.message

import org.greenrobot.eventbus.EventBus

/** Posts app events on the event bus. */
object EventDispatcher {
    @JvmStatic
    fun post(event: EventMessage) = EventBus.getDefault().post(event)
}
