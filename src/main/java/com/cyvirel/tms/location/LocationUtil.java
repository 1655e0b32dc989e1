package com.cyvirel.tms.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location helpers.
 */
public class LocationUtil {

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
