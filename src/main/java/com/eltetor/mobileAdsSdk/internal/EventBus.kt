package com.eltetor.mobileAdsSdk.internal

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Events keyed by an ad's hashCode(). Whatever thread emits, the observers get the events on the
 * main thread, in the order they were sent.
 */
class EventBus<T> {
    private val observers = ConcurrentHashMap<Int, CopyOnWriteArrayList<Observer<T>>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun observe(id: Int, observer: Observer<T>) {
        observers.getOrPut(id) { CopyOnWriteArrayList() }.addIfAbsent(observer)
    }

    fun removeObserver(id: Int, observer: Observer<T>) {
        observers[id]?.remove(observer)
    }

    fun emit(id: Int, event: T) {
        mainHandler.post {
            observers[id]?.forEach { it.onChanged(event) }
        }
    }
}

object AdEvents {
    val adEventBus = EventBus<AdEvent>()
}

object AdEventDispatcher {
    val playerEventBus = EventBus<PlayerEvent>()
}
