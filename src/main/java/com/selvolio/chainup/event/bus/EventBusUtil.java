/*
 * Thin static wrappers over EventBus.getDefault(), so all callers share one bus.
 */
package com.selvolio.chainup.event.bus;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus: EventBus's default instance. */
public final class EventBusUtil {
    private EventBusUtil() {
    }

    /** Registers once: a second register of the same subscriber is skipped. */
    public static void register(Object subscriber) {
        // EventBus throws when an object that is already registered registers again, so this check
        // makes repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Only event.bus.EventMessage objects go through here.
     */
    public static void post(EventMessage message) {
        EventBus.getDefault().post(message);
    }
}
