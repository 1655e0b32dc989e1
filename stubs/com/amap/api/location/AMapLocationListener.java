/*
 * Plain stand-in for the AMap location SDK (a device service, not served): receives fixes and
 * errors from AMapLocationClient on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
