/*
 * Plain stand-in for the AMap location SDK (a device service, not served): fixes come from
 * Android's LocationManager (GPS and network providers), which a Robolectric test feeds.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * startLocation: without location permission the listener gets error 12, with no enabled provider
 * error 13. A once-location takes the newest last known fix when there is one; otherwise updates
 * are requested on the main looper at the option's interval (a once-location stops after the
 * first). Every result reaches the listener on the main thread.
 */
public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The privacy notice is the app's business here; nothing is recorded.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * The page's geolocation goes through the WebView itself here, so there is nothing to do.
     */
    public void startAssistantLocation(WebView webView) {
    }

    public void stopAssistantLocation() {
    }

    /**
     * Stops the updates and lets go of the listener.
     */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public void startLocation() {
        stopLocation();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION,
                    "缺少定位权限 (ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION not granted)"));
            return;
        }
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_NO_PROVIDER,
                    "定位服务未开启 (no GPS or network provider enabled)"));
            return;
        }
        if (option.isOnceLocation()) {
            Location last = null;
            for (String provider : providers) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            if (last != null) {
                deliver(new AMapLocation(last));
                return;
            }
        }
        final boolean once = option.isOnceLocation();
        updates = fix -> {
            if (once) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(fix));
            }
        };
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void deliver(AMapLocation location) {
        main.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
