package com.ea.net.utils;

import android.widget.Toast;

import com.cyvirel.common.handler.MainLooper;
import com.cyvirel.tms.http.CommonAppContext;

/**
 * Toasts from any thread.
 */
public class ToastUtils {
    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        MainLooper.runOnUiThread(() -> Toast.makeText(CommonAppContext.sInstance, msg, duration).show());
    }
}
