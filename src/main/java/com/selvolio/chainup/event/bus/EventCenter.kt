/*
 * Holds two channels. post and observe(owner, observer) use one LiveData, while observe(observer)
 * subscribes to EventBus, so messages sent through EventCenter.post don't reach the EventBus
 * observers.
 */
package com.selvolio.chainup.event.bus

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Messages for screens that observe while they are active (the last one is kept for new observers);
 * observe(observer) alone gets each message of the app's event bus, on the main thread.
 */
object EventCenter {
    private val data = MutableLiveData<EventMessage>()

    @JvmStatic
    fun observe(owner: LifecycleOwner, observer: Observer<EventMessage>) = data.observe(owner, observer)

    @JvmStatic
    fun post(message: EventMessage) {
        // Off the main thread, postValue defers delivery, and several posts made before it runs
        // deliver only the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = message else data.postValue(message)
    }

    fun observe(observer: Observer<EventMessage>) {
        // Each call registers a new Forwarder.
        EventBusUtil.register(Forwarder(observer))
    }

    class Forwarder(private val observer: Observer<EventMessage>) {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(message: EventMessage) = observer.onChanged(message)
    }
}
