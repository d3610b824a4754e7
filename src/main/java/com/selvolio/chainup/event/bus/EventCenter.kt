package com.selvolio.chainup.event.bus

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Messages for screens that observe while they are active (the last one is kept for new observers). */
object EventCenter {
    private val data = MutableLiveData<EventMessage>()

    @JvmStatic
    fun observe(owner: LifecycleOwner, observer: Observer<EventMessage>) = data.observe(owner, observer)

    @JvmStatic
    fun post(message: EventMessage) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = message else data.postValue(message)
    }
}
