package com.cyvirel.tms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.eawebview.WebFragment;
import com.cyvirel.eawebview.util.LocationServer;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;

import java.util.ArrayList;

/**
 * The main screen: the web app in a WebFragment.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static MainActivity instance;
    public WebFragment webFragment;
    /**
     * Whether LocationServer runs in the foreground; the service sets it, with or without a main screen.
     */
    public static boolean serviceOn;
    /**
     * The map apps offered by the last openMap sheet.
     */
    public ArrayList<String> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        webFragment = new WebFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, webFragment).commitNow();
    }

    public void openService() {
        startService(new Intent(this, LocationServer.class));
    }

    public void checkLocationPermission() {
        if (!isLocationGranted()) {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        }
    }

    public void checkLocationPermission(CallBackFunction function) {
        callBack(function, isLocationGranted());
    }

    public void checkNotificationPermission(CallBackFunction function) {
        callBack(function, NotificationManagerCompat.from(this).areNotificationsEnabled());
    }

    private boolean isLocationGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The {state, data} form CommUtil replies in: data "1" granted, "0" not.
     */
    private void callBack(CallBackFunction function, boolean granted) {
        JSONObject result = new JSONObject();
        result.put("state", 0);
        result.put("data", granted ? "1" : "0");
        function.onCallBack(JSON.toJSONString(result));
    }

    @Override
    public void onBackPressed() {
        webFragment.onWebViewBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
