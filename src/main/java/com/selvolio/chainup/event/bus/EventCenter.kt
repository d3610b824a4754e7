package com.selvolio.chainup.event.bus

import androidx.lifecycle.Observer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Hands each message of the app's event bus to an observer, on the main thread. */
object EventCenter {
    fun observe(observer: Observer<EventMessage>) {
        EventBusUtil.register(Forwarder(observer))
    }

    class Forwarder(private val observer: Observer<EventMessage>) {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(message: EventMessage) = observer.onChanged(message)
    }
}
