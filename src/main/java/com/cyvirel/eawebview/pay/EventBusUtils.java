package com.cyvirel.eawebview.pay;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on the default EventBus, each at most once.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
