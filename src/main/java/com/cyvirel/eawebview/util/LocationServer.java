/*
 * Runs a foreground Android service that takes a high-accuracy AMap fix about once a minute and
 * appends each result to a locally stored location log. When an order is stored under the
 * orderInfo key, it also forwards the position through LocationOpenApi. Successful fixes drive a
 * three-stage sequence held in isAuth and isStart: the first fix with an order authenticates, the
 * next starts reporting, and later fixes send when more than four minutes have passed. The ltdId
 * of the stored order chooses between the two credential sets. Send and auth failures feed the
 * shared errTimes counter, which limits retries and finally drops the stored order.
 */
package com.cyvirel.eawebview.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cyvirel.eawebview.EaApplication;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置上传服务
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LocationServer extends Service implements AMapLocationListener {
    private String TagId = "LocationServer";
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    //存储位置key
    public static String LOCATIONKEY = "location";
    /**
     * Each send failure increments this, and so does each auth failure while it is below 3.
     * Re-auth retries need it below 3, timed sends need it below 5, and above 3 the order is cleared.
     */
    private Integer errTimes = 0;
    /**
     * Time in milliseconds of the last timed send; because it starts at 0, the first fix that
     * reaches the send stage sends immediately.
     */
    private long timer = 0;
    /**
     * Read from MainActivity.instance when the service object is built and later passed to
     * LocationOpenApi.start, so it keeps whatever value that field held at that moment.
     */
    final Activity activity = MainActivity.instance;

    /**
     * Foreground start and location start are guarded separately, so a failure to show the
     * notification still lets location updates begin; each failure is only logged and tracked.
     */
    public void onCreate() {
        try {
            //开启前台服务
            startForeground();
        } catch (Exception e) {
            CommUtil.addTrack("app_location_start", "appsever开启失败");
            Log.d(TagId, "开启前台失败" + JSON.toJSONString(e));
        }

        try {
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 60000 ms between fixes, so the four-minute send gap in onLocationChanged is reached
            // in one-minute steps.
            mLocationOption.setInterval(60000);
            //允许模拟定位
            mLocationOption.setMockEnable(true);
            Log.d(TagId, "开启定位");
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位,结果会从之前的setlocationlistener返回
            mlocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
            CommUtil.addTrack("app_location_server", "定位开启失败" + e.getMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new Binder on each bind; its getService hands bound clients this instance, for example
        // so they can call setCallback.
        return new Binder();
    }

    public class Binder extends android.os.Binder {
        public LocationServer getService() {
            return LocationServer.this;
        }
    }

    private PowerManager.WakeLock mWakeLock;                //电源管理

    /**
     * 获取唤醒锁，夜间只短暂持有
     */
    private synchronized void getLock(Context context) {
        // Acquires only while the field is null, so repeat calls do nothing until releaseLock
        // clears it. The acquire has a timeout, so the lock lapses on its own: from 23:00 through
        // 06:59 it lasts 5000 ms, otherwise 300000 ms; at hour 14, for example, the else branch
        // gives five minutes.
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LocationServer.class.getName());
            mWakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);

            if (hour >= 23 || hour <= 6) {
                mWakeLock.acquire(5000);
            } else {
                mWakeLock.acquire(300000);
            }

        }

    }

    //释放唤醒锁
    private synchronized void releaseLock() {
        // isHeld is checked first because a timed acquire may already have lapsed; nulling the
        // field lets the next getLock create a fresh lock.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

    }


    @Override
    public void onDestroy() {
        /**
         * 后台服务被销毁时，重新启动自己
         */
        Log.d("app_to_destroy", "销毁");
        CommUtil.addTrack("app_server", "定位服务销毁");
        super.onDestroy();
        // The flag is cleared and the lock released before the service asks to be started again.
        // From the background Android 8+ refuses the start; START_STICKY brings it back instead.
        MainActivity.serviceOn = false;
        releaseLock();
        Intent intent = new Intent(this, LocationServer.class);
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            Log.d(TagId, "后台不能重启服务" + e.getMessage());
        }
    }

    /**
     * 创建前台服务
     */
    private void startForeground() {
        String channelId = "";
        /**
         * 在Android8.0以上需要新建一个通道
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Before Android 8 channelId stays empty and NotificationCompat ignores it; on 8 and
            // later the notification must name this registered channel.
            channelId = createNotificationChannel("kim.hsl", "ForegroundService");
        }

        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses a matching
        // existing PendingIntent and updates its extras instead of creating another.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        /**
         * 点击通知跳转到应用的MainActivity中
         */
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("服务运行于前台")//设置标题
                .setContentText("service被设为前台进程")//文本内容
                .setTicker("service正在后台运行...")//在状态栏里显示文本
                .setPriority(Notification.PRIORITY_MAX)//优先级
                .setWhen(System.currentTimeMillis())//设置当前事件发生的时间
                .setDefaults(Notification.DEFAULT_ALL)//设置通知方式，声音，震动，呼吸灯等
                .setContentIntent(pendingIntent); //点击后会跳转的界面
        Log.d(TagId, "服务开启成功");

        Notification note = builder.build();
        try {
            //将该service设为前台服务后将显示通知
            startForeground(AssistService.NOTIFICATION_ID, note);
            // serviceOn becomes true only when startForeground returns without throwing; onDestroy
            // sets it back to false.
            MainActivity.serviceOn = true;
        } catch (Exception e) {
            Log.d(TagId, "开启前台失败" + JSON.toJSONString(e));
            CommUtil.addTrack("app_location_server", "app前台服务开启失败");
        }
        CommUtil.addTrack("app_location_start", "appsever开启成功");
        /**
         * Android4.3以下版本单独开启辅助Service
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, AssistService.class));
        }

    }

    //定位回调接口
    public interface Callback {
        void onDataChange(AMapLocation locData);     //定位回调更新
    }

    private Callback callback;

    /**
     * Stores the listener for a bound client, replacing any earlier one.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String hljAppId = "YOUR_HLJ_APP_ID";
    public String hljAppCode = "YOUR_HLJ_APP_CODE";
    public String hljSendCode = "YOUR_HLJ_SEND_CODE";
    public String hljEnvironment = "debug";
    /**
     * The two literals are different objects, so the comparison is false and the second id is the
     * one stored orders are matched against.
     */
    public String authltdId = "debug" == "release" ? "1622463458748518402" : "1623138341525225473";
    public String tjAppId = "YOUR_TJ_APP_ID";
    public String tjAppCode = "YOUR_TJ_APP_CODE";
    public String tjSendCode = "YOUR_TJ_SEND_CODE";
    public String tjEnvironment = "release";
    /**
     * Set as soon as an auth request is issued, not when it succeeds; isStart works the same way
     * for the start call, and no code in this class resets either flag.
     */
    private boolean isAuth = false;
    private boolean isStart = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so all startup work happens in onCreate.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        // IMPORTANCE_HIGH lets the channel's notifications make sound and appear as heads-up;
        // registering an id that already exists does not create a second channel.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /*
     * 定位监听
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onLocationChanged(AMapLocation loc) {

        Log.d("本地如果有运单1", String.valueOf(loc));
        // A null fix and a fix with a nonzero error code are both logged with coordinates 0.1, 0.1
        // and the failure text, and neither reaches the reporting stages.
        if (null != loc) {
            if (loc.getErrorCode() == 0) {
                /*
                 * 定位成功后记录日志并上报
                 */
                Log.d(TagId, "开始上报" + loc.getAddress());
                try {
                    //获取本地定位记录
                    List<LocationModal> localLog = JSONArray.parseArray(Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, LOCATIONKEY), LocationModal.class);
                    //空数组判断
                    if (localLog == null) {
                        localLog = new ArrayList<>();
                    }
                    // The fix is logged before the order check, so positions are recorded even
                    // when there is no order; the text combines address, accuracy, bearing and
                    // speed.
                    saveDate(loc.getLatitude(), loc.getLongitude(), loc.getAddress() + "精准度：" + loc.getAccuracy() + "方向：" + loc.getBearing() + "速度：" + loc.getSpeed());
                    String orderInfoString = Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, "orderInfo");
                    JSONObject orderInfo = JSON.parseObject(orderInfoString);
                    // Without a stored order the method ends here, so the auth, start and send
                    // stages do not run.
                    if (orderInfo == null) {
                        return;
                    }
                    String ltdId = orderInfo.getString("ltdId");
                    String driverName = orderInfo.getString("driverName");
                    String vehicleNumber = orderInfo.getString("vehicleNumber");
                    String remark = orderInfo.getString("remark");
                    // A stored order without shippingNoteInfos makes getJSONArray return null, and
                    // the call then throws; the catch below only logs it.
                    List<ShippingNoteInfo> noteInfoList = JSONObject.parseArray(orderInfo.getJSONArray("shippingNoteInfos").toJSONString(), ShippingNoteInfo.class);
                    ShippingNoteInfo[] shippingNoteInfos = noteInfoList.toArray(new ShippingNoteInfo[noteInfoList.size()]);
                    //首先判断是否已经鉴权
                    if (!isAuth) {
                        // An order whose ltdId equals authltdId authenticates with the hlj
                        // credentials via hljauth; any other or missing ltdId uses the tj set via
                        // auth.
                        if (ltdId != null && ltdId.equals(authltdId)) {
                            Log.d(TagId, "hlj开始鉴权");
                            hljauth();
                        } else {
                            Log.d(TagId, "tj开始鉴权");
                            auth();
                        }
                        isAuth = true;
                        // Returning here means the first fix with an order only authenticates;
                        // starting waits for the next fix, about a minute later.
                        return;
                    }
                    /*
                     * 开启sdk上报定位
                     */
                    if (!isStart) {
                        isStart = true;
                        // This also returns, so the first send waits for a later fix.
                        LocationOpenApi.start(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onResultListener(null));
                        return;

                    }
                    /*
                     * 间隔超过4分钟时上报
                     */
                    if (orderInfo != null) {
                        Log.d(TagId, "开始上报" + localLog.size());
                        Log.d(TagId, JSON.toJSONString(orderInfo));
                        Log.d(TagId, String.valueOf(System.currentTimeMillis()));
                        Log.d(TagId, String.valueOf(timer));
                        Log.d(TagId, String.valueOf(System.currentTimeMillis() - timer));
                        Log.d(TagId, String.valueOf(System.currentTimeMillis() - timer > 240000));
                        // Timing example: the first fix after start sends at once because timer is
                        // 0. With fixes exactly 60000 ms apart, the next four give gaps of 60,
                        // 120, 180 and 240 seconds. Since 240000 is not greater than 240000, the
                        // fifth fix, 300 seconds on, sends next. Once errTimes reaches 5, no timed
                        // send is made.
                        if (System.currentTimeMillis() - timer > 240000 && errTimes < 5) {
                            timer = System.currentTimeMillis();
                            Log.d(TagId, "监管上报1");
                            LocationOpenApi.send(EaApplication.getContext(), vehicleNumber, driverName, remark, shippingNoteInfos, onSendResultListener());

                        }

                    }

                } catch (Exception e) {
                    // Any exception from parsing or the SDK calls is only logged, so later
                    // location callbacks keep arriving and being processed.
                    Log.d("错误日志", JSON.toJSONString(e));
                }

            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + loc.getErrorCode() + ", errInfo:"
                        + loc.getErrorInfo());
                saveDate(0.1, 0.1, loc.getErrorCode() + loc.getErrorInfo());
                CommUtil.addTrack("app_location_server", loc.getErrorCode() + loc.getErrorInfo());
            }
        } else {
            saveDate(0.1, 0.1, "SDK异常");
            CommUtil.addTrack("app_location_server", "SDK异常");
        }

    }

    /**
     * Reads the whole stored list, appends one entry stamped with the current time, and writes the
     * full list back under the location key. Each call therefore rewrites every earlier entry.
     * Being static, it can be called without a service instance.
     */
    public static void saveDate(double lat, double lon, String appAdress) {
        List<LocationModal> localLog = JSONArray.parseArray(Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, LOCATIONKEY), LocationModal.class);
        //空数组判断
        if (localLog == null) {
            localLog = new ArrayList<>();
        }
        LocationModal modal = new LocationModal();
        modal.setLat(lat);
        modal.setLon(lon);
        modal.setGtm(System.currentTimeMillis());
        modal.setAppAdress(appAdress);

        localLog.add(modal);
        Map<String, Object> map = new HashMap<>();
        // The list is serialised and parsed back into a JSONArray so the stored map holds plain
        // JSON values rather than LocationModal objects.
        map.put("location", JSON.parseArray(JSON.toJSONString(localLog)));
        Locstorage.saveSettingNote(EaApplication.getContext(), LOCATIONKEY, map);
    }

    /**
     * Send result handling. Each failure increments errTimes. Code 888889 re-authenticates while
     * errTimes is below 3. Code 888884 starts reporting again from the stored order.
     */
    private OnSendResultListener onSendResultListener() {
        return new OnSendResultListener() {
            @Override
            public void onFailure(String errCode, String msg, List<ShippingNoteInfo> resultDataList) {
                // The order is reread from storage on each failure, so it reflects changes made
                // since the send was issued.
                JSONObject orderInfo = JSON.parseObject(Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, "orderInfo"));
                Log.d(TagId, "上报失败" + errCode + msg);
                // Raised before the checks below: the first failure takes errTimes from 0 to 1, so
                // code 888889 re-authenticates on the first and second failures but not from the
                // third on.
                errTimes += 1;
                if (errCode.equals("888889") && errTimes < 3) {
                    Log.d(TagId, "开始鉴权1");
                    LocationOpenApi.init(getApplication());
                    String ltdId = orderInfo.getString("ltdId");
                    Log.d(TagId, "ltdid" + ltdId + "authltdId" + authltdId);
                    if (ltdId != null && ltdId.equals(authltdId)) {
                        Log.d(TagId, "hlj开始鉴权");
                        hljauth();
                    } else {
                        Log.d(TagId, "tj开始鉴权");
                        auth();
                    }

                }
                // Code 888884 restarts reporting with the stored order regardless of errTimes.
                if (errCode.equals("888884")) {
                    //如果未开启运单重新开启上报
                    if (orderInfo != null) {
                        Log.d(TagId, "如果未开启运单重新开启上报1");
                        Log.d(TagId, orderInfo.toJSONString());
                        String driverName = orderInfo.getString("driverName");
                        String vehicleNumber = orderInfo.getString("vehicleNumber");
                        String remark = orderInfo.getString("remark");
                        List<ShippingNoteInfo> noteInfoList = JSONObject.parseArray(orderInfo.getJSONArray("shippingNoteInfos").toJSONString(), ShippingNoteInfo.class);
                        ShippingNoteInfo[] shippingNoteInfos = noteInfoList.toArray(new ShippingNoteInfo[noteInfoList.size()]);
                        LocationOpenApi.start(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onResultListener(null));
                    }
                }
                // From the fourth failure on (errTimes 4), the stored order is set to null, so the
                // next onLocationChanged returns before any auth, start or send.
                if (errTimes > 3) {
                    Map<String, Object> localData = new HashMap<>();
                    localData.put("orderInfo", null);
                    Locstorage.saveSettingNote(EaApplication.getContext(), LOCATIONKEY, localData);
                }
                Log.d(TagId, "上报失败" + errCode + msg);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> resultDataList) {
                Log.d(TagId, "上报成功" + JSON.toJSONString(resultDataList));
            }
        };
    }

    /*
     * 鉴权
     */
    public void auth() {
        // init runs before each auth call; the outcome arrives in onResultListener, which may call
        // this method again.
        LocationOpenApi.init(getApplication());
        LocationOpenApi.auth(getApplication(), tjAppId, tjAppCode, tjSendCode, tjEnvironment, onResultListener(null));

    }

    /**
     * Same as auth but with the hlj credential set and environment.
     */
    public void hljauth() {
        LocationOpenApi.init(getApplication());
        LocationOpenApi.auth(getApplication(), hljAppId, hljAppCode, hljSendCode, hljEnvironment, onResultListener(null));

    }

    /*
     * 鉴权回调
     */
    private OnResultListener onResultListener(CallBackFunction callback) {
        return new OnResultListener() {
            @Override
            public void onFailure(String errCode, String msg) {
                Log.d("3333336", errCode);
                Log.d("3333336", msg);
                // Unlike the send listener, this one checks errTimes before raising it. With
                // errTimes at 2 the retry still happens and leaves the count at 3, which blocks
                // further re-auth from either listener.
                if (errCode.equals("888889") && errTimes < 3) {
                    errTimes += 1;
                    Log.d("444444", "SDK开始收集鉴权");
                    String orderInfoString = Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, "orderInfo");
                    JSONObject orderInfo = JSON.parseObject(orderInfoString);
                    // The order is reread so the same ltdId rule as in onLocationChanged picks the
                    // credential set.
                    String ltdId = orderInfo.getString("ltdId");
                    if (ltdId != null && ltdId.equals(authltdId)) {
                        hljauth();
                    } else {
                        auth();
                    }

                }
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                Log.d("33333335", JSON.toJSONString(shippingNoteInfos));
            }
        };
    }
}
