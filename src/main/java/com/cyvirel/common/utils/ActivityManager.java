/*
 * Holds the front activity weakly in one shared INSTANCE, so other code can reach it without
 * keeping it alive.
 */
package com.cyvirel.common.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity in front, weakly.
 */
public class ActivityManager {
    public static final ActivityManager INSTANCE = new ActivityManager();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private ActivityManager() {
    }

    public Activity getCurrentActivity() {
        // Null before any set call or once the activity has been collected.
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
