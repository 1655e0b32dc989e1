package com.cyvirel.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's Handler.
 */
public class MainLooper extends Handler {
    private static MainLooper sInstance;

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainLooper getInstance() {
        if (sInstance == null) {
            sInstance = new MainLooper();
        }
        return sInstance;
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getInstance().post(runnable);
        }
    }
}
