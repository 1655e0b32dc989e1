/*
 * Plain stand-in for the AMap location SDK (a device service, not served): the options
 * AMapLocationClient reads.
 */
package com.amap.api.location;

/**
 * The mode picks the providers (Hight_Accuracy GPS and network, Device_Sensors GPS,
 * Battery_Saving network). Cache and mock settings are kept but change nothing here.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean locationCacheEnable = true;
    private long interval = 2000;
    private boolean mockEnable;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        onceLocationLatest = latest;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    /**
     * Milliseconds between continuous fixes.
     */
    public AMapLocationClientOption setInterval(long millis) {
        interval = millis;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /**
     * One fix, then stop; setOnceLocationLatest asks the same here.
     */
    public boolean isOnceLocation() {
        return onceLocation || onceLocationLatest;
    }

    public long getInterval() {
        return interval;
    }
}
