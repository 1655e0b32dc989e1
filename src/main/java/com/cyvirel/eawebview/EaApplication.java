/*
 * Starts the app and records a launch tracking event, then takes one-shot location fixes and
 * uploads them as trajectory points. onCreate sets the static context and LitePal, then reads two
 * preference flags. Only a returning user who has accepted privacy gets the launch event and the
 * location service. getCurrentLocation builds a single-fix high-accuracy AMap client. Its listener
 * passes each non-null fix to handleLocation, then saveDate, then handleSaveDate. That last step
 * stores the fix locally, uploads it and deletes the row on success. Every static helper reads
 * sContext, so onCreate must have run before any of them is called.
 */
package com.cyvirel.eawebview;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cyvirel.eawebview.util.CommUtil;
import com.cyvirel.tms.db.LiteORMUtil;
import com.cyvirel.tms.http.CommonAppContext;
import com.cyvirel.tms.http.CommonHttpUtil;
import com.cyvirel.tms.http.HttpCallback;
import com.cyvirel.tms.http.JsonBean;
import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.eawebview.util.LocationServer;
import com.cyvirel.tms.track.TrackConstants;
import com.cyvirel.tms.utils.StringUtils;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class EaApplication extends CommonAppContext {
    private static final String TAG = "EaApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        initApp();
    }
     /**
      * Preference file and key names, public so other code can read and write the same first-run
      * and privacy flags.
      */
     public static final String PREFS_NAME = "MyPrefsFile";    
	public static final String IS_FIRST_RUN = "IsFirstRun";
    public static final String IS_PRIVACY_ACCEPTED = "IsPrivacyAccepted";
    //context全局使用
    private static Context sContext;

    private void initApp() {
        // Stored first because getContext, the AMap calls and the database helper all read this
        // static context.
        sContext = getApplicationContext();
        LitePal.initialize(this);
        // Missing keys default to first run and not accepted, so a fresh install neither tracks nor
        // starts location.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isFirstRun = settings.getBoolean(IS_FIRST_RUN,true);
        boolean isPrivacyAccepted = settings.getBoolean(IS_PRIVACY_ACCEPTED, false);
        // 仅当不是第一次运行且已同意隐私授权时才发送启动打点事件
        if (!isFirstRun && isPrivacyAccepted) {
            Log.d(TAG, "进行APP启动埋点上传");
            CommUtil.addTrack(TrackConstants.EventId.APP_01,TrackConstants.EventName.APP, "APP启动");
            // This is the only place the location service is started, so it never runs for a first
            // run or without privacy consent.
            startLocationService();
        } else {
            // 第一次进来或者没有同意隐私授权
            Log.d(TAG, "第一次进来或者没有同意隐私授权，不进行APP启动埋点上传");
        }
    }

    public static Context getContext() {
        return sContext;
    }
    /**
     * 程序运行终止中调用此方法。
     * 一般测试环境使用，真实测试机不使用
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Records the destroy event only when the process check finds this process gone.
        if(isAppTerminated()) {
            Log.d(TAG, "onTerminate:APP销毁 ");
            CommUtil.addTrack(TrackConstants.EventId.APP_03,TrackConstants.EventName.APP, "APP销毁");
        }
    }

    /**
     * Looks for this process's pid among the running processes; a null list or no match counts as
     * terminated.
     */
    private boolean isAppTerminated() {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == pid) {
                    return false; // 应用进程仍在运行，未被销毁
                }
            }
        }
        return true; // 应用进程未被找到，已被销毁
    }

    /**
     * Returns the name of the running process with the given pid, or null when the list is null or
     * no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        if (appProcessInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }
        return null;
    }


    private void startLocationService() {
        Intent intent = new Intent(this, LocationServer.class);
        startService(intent);
    }

    /**
     * Rethrows any checked failure from client setup as an unchecked RuntimeException, so callers
     * need no throws clause.
     */
    public static void getLocation() {
        try {
            getCurrentLocation();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 高德地图获取当前地址
    public static AMapLocationClient mLocationClient; // 声明mLocationClient对象
    public static AMapLocationClientOption mLocationOption; //声明AMapLocationClientOption对象
    public static AMapLocation mLoction;

    /**
     * Each call replaces the static client and option with new instances. The privacy show and
     * agree calls come before the client is built, which the AMap SDK requires, or construction
     * fails.
     */
    public static void getCurrentLocation() throws Exception {
        // 设置定位监听(隐私合规)
        AMapLocationClient.updatePrivacyShow(sContext,true,true);
        AMapLocationClient.updatePrivacyAgree(sContext,true);
        mLocationClient = new AMapLocationClient(sContext);
        //设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {

            // 实现AMapLocationListener 接口，重写onLocationChanged(AMapLocation aMapLocation) 方法获取定位回调信息
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    Log.d(TAG, "Application onLocationChanged:" + location);
                    // 取消持续定位
                    mLocationClient.stopLocation();
                    mLoction = location;
                    handleLocation(mLoction);
                } else {
                    Log.e(TAG, "location Error,SDK异常");
                    CommUtil.addTrack(TrackConstants.EventId.LOCATION_01,TrackConstants.EventName.LOCATION, "高德地图SDK异常");
                }

            }

        });

        // Single-fix options: high accuracy, latest fix wanted, cache off, and one location only.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。AMapLocationMode.Battery_Saving，低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 启用最新定位API
        mLocationOption.setOnceLocationLatest(true);
        // 关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private static void handleLocation(AMapLocation location) {
        // AMap uses error code 0 for a valid fix. For example, accuracy 15.0 with zero bearing and
        // speed gives "<address>精准度：15.0方向：0.0速度：0.0".
        if (location.getErrorCode() == 0) {
            try {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                //高德当前地址
                String appAdress = location.getAddress() + "精准度：" + location.getAccuracy() + "方向：" + location.getBearing() + "速度：" + location.getSpeed();
                saveDate(lat, lon, appAdress);
            } catch (Exception e) {
                // Failures while building or saving are only logged, so the fix is dropped without
                // notice to the caller.
                Log.d(TAG, JSON.toJSONString(e));
            }
        } else {
            //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
            Log.e(TAG, "location Error, ErrCode:"
                    + location.getErrorCode() + ", errInfo:"
                    + location.getErrorInfo());

            CommUtil.addTrack(TrackConstants.EventId.LOCATION_01,TrackConstants.EventName.LOCATION, "location Error, ErrCode:"
                    + location.getErrorCode() + ", errInfo:"
                    + location.getErrorInfo());
        }

    }

    /**
     * The fix moves on only when the in-transit query succeeds with non-null info. On either error
     * callback or null info it is logged and discarded, and nothing is stored.
     */
    public static void saveDate(double lat, double lon, String appAdress)  {
        Log.e(TAG, "查询是否有进行中的订单");
        CommonHttpUtil.driverInTransitBillCode(new HttpCallback() {

            @Override
            public void onSuccess(int code, String msg, JSONObject info) {
                if (info != null){
                    Log.e(TAG, "查询是否有进行中的订单: code" + code + "||msg" +msg + "||info" + info.toJSONString());
                    // 在成功回调中处理数据保存
                    handleSaveDate(lat,lon,appAdress);
                }
            }

            @Override
            public void onError(Response<JsonBean> response) {
                super.onError(response);
                // 在错误回调中处理错误
                Log.e(TAG, "查询是否有进行中的订单onError Response");

            }

            @Override
            public void onError() {
                super.onError();
                // 在错误回调中处理错误
                Log.e(TAG, "查询是否有进行中的订单onError");
            }
        });
    }

    /**
     * Builds one record with the coordinates, current millis as gtm and a formatted creation date.
     * It saves the record to the local database, then uploads a one-element list holding that same
     * record.
     */
    public static void handleSaveDate(double lat, double lon, String appAdress) {
        LocationModal modal = new LocationModal();
        modal.setLat(lat);
        modal.setLon(lon);
        modal.setGtm(System.currentTimeMillis());
        modal.setCreateTime(StringUtils.getCurrentDate());
        modal.setAppAdress(appAdress);
        List<LocationModal> list = new ArrayList<>();
        list.add(modal);
        LiteORMUtil.getInstance(EaApplication.getContext()).saveLocation(modal);

        // Only this new fix is uploaded, so a successful reply with non-null info deletes only its
        // row; rows saved by earlier calls stay for the page.
        CommonHttpUtil.addTrajectory(list, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject info) {
                if (info != null) {
                    Log.e(TAG, "Update Location onSuccess: code" + code + "||" + info.toJSONString());
                    TextUtils.isEmpty(info.getString("wayBillCode"));
                    //上传成功后清空数据库
                    LiteORMUtil.getInstance(CommonAppContext.sInstance).deleteLocation(modal);

                }


            }
        });
    }
}
