/*
 * Checks whether three map apps are installed by looking up their package names with the
 * application context's package manager; a name that is not found means not installed.
 */
package com.cyvirel.eawebview.util;

import android.content.pm.PackageManager;

import com.cyvirel.eawebview.EaApplication;

/**
 * Whether the map apps MapUtil launches are installed.
 */
public class OpenMap {

    public static boolean isGdMapInstalled() {
        return isInstalled("com.autonavi.minimap");
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled("com.baidu.BaiduMap");
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled("com.tencent.map");
    }

    private static boolean isInstalled(String packageName) {
        // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
        try {
            EaApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
