package com.cyvirel.eawebview.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's device id: a random UUID (36 characters) made on first use and kept in the app's
 * SharedPreferences, so it stays the same until the app's data is cleared.
 */
public class DeviceIdGenerator {

    private static final String PREFS_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "deviceId";

    public static synchronized String readDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null || id.length() != 36) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
