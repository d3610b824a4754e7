/*
 * Singleton event hub for the user's swap orders; the data sent with an event is untyped, so
 * listeners cast it according to the event type.
 */
package com.selvolio.chainup.kline.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners about the user's swap orders: ORDER_UPDATE with the order just submitted,
 * ORDER_CANCEL after a cancel.
 */
public class ContractNotifier {
    public static final int ORDER_UPDATE = 1;
    public static final int ORDER_CANCEL = 2;

    private static ContractNotifier instance;
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onEvent(int type, Object data);
    }

    public static ContractNotifier getInstance() {
        if (instance == null) {
            instance = new ContractNotifier();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // A listener already present is not added twice, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void dispatch(int type, Object data) {
        // Walks a snapshot, so listeners can unregister inside onEvent.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEvent(type, data);
        }
    }
}
