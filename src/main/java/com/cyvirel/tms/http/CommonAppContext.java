package com.cyvirel.tms.http;

import android.app.Application;

/**
 * The application base: keeps the instance and sets up HTTP before anything is sent.
 */
public class CommonAppContext extends Application {
    public static CommonAppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        CommonHttpUtil.init();
    }
}
