/*
 * Plain stand-in for the AMap location SDK (a device service, not served): a fix from Android's
 * LocationManager, or an error saying why there is none.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Error code 0 is a fix; otherwise latitude/longitude are 0 and getErrorInfo says why.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** The app holds neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION. */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** No GPS/network provider is enabled, or none has a fix. */
    public static final int ERROR_CODE_NO_PROVIDER = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";

    public AMapLocation(Location fix) {
        super(fix);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * No geocoding here: always "".
     */
    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo='" + errorInfo + "', "
                + super.toString() + "}";
    }
}
