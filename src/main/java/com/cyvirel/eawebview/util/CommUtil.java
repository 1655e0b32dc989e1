/*
 * Serves as the page-to-app bridge handler registered under HANDLER_NAME. handle parses each
 * request into an api name and params, then uses a switch to answer device-info queries, store or
 * clear the user, start location fixes, read or clear the location cache, record tracking events,
 * check permissions and open settings screens. Replies go through callBack, which wraps the data
 * in a JSON object with state and data fields. The id/name addTrack overloads upload a one-record
 * batch over HTTP at once, while addTrack(String,String) appends to a JSON list kept in local
 * settings that getTrackListV2 reads and deleteTrackV2 clears. Many branches reach
 * MainActivity.instance directly, so that activity must exist when handle runs.
 */
package com.cyvirel.eawebview.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.common.Platform;
import com.cyvirel.common.utils.FileUtils;
import com.cyvirel.eawebview.EaApplication;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.tms.db.LiteORMUtil;
import com.cyvirel.tms.http.CommonAppContext;
import com.cyvirel.tms.http.CommonHttpUtil;
import com.cyvirel.tms.http.HttpCallback;
import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.tms.location.LocationUtil;
import com.cyvirel.tms.track.TrackConstants;
import com.cyvirel.tms.track.TrackModel;
import com.cyvirel.tms.user.UserEntity;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommUtil extends DefaultHandler {
    /**
     * Name the bridge uses to route page calls to this handler; getHandlerName returns it.
     */
    public static final String HANDLER_NAME = "CommUtil";

    private static String TAG = "CommUtil";

    /**
     * Used as both the settings file name and the key under which the local track list is stored,
     * by getTrackListV2, addTrack(String,String) and deleteTrackV2.
     */
    public static String EVENTTRACK = "eventTrack";

    public static String LOCATIONKEY = "location";

    /**
     * Set only by the constructor; checkPhoneNumPermiss and getPhoneNumber dereference it for
     * their permission checks.
     */
    private Fragment fragment;

    /**
     * Request code sent with the READ_PHONE_STATE request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Static caches shared by all instances: deviceId keeps getDeviceId's result after the first
     * lookup, and appUserId is overwritten by each id/name addTrack before it uploads.
     */
    private static String deviceId, appUserId;

    /**
     * Read once when the instance is created, so it keeps whatever MainActivity.instance held at
     * that moment.
     */
    final Activity activity = MainActivity.instance;

    public String getLOCATIONKEY() {
        return LOCATIONKEY;
    }

    @Override
    public String getHandlerName() {
        return HANDLER_NAME;
    }

    /**
     * Returns without replying when the parse or the api name is null. Branches that only record,
     * store or open screens never call back, and every reply sent here uses state 0.
     */
    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel bridgeHandlerParserModel = BridgeHandlerParser.convert(data);
        if (bridgeHandlerParserModel == null) {
            return;
        }
        String apiName = bridgeHandlerParserModel.getApiName();
        JSONObject paramsObj = bridgeHandlerParserModel.getParamsObj();
        // Stored before the api name is checked so that getPhoneNumber, which runs later from a
        // permission result, can answer the most recent request.
        this.callBackFunction = function;
        if (apiName == null) {
            return;
        }
        Log.d(TAG, "H5请求APP接口参数：" + JSON.toJSONString(paramsObj));
        Log.d(TAG, "H5请求APP接口名称：" + apiName);
        switch (apiName) {
            case "getAndroidBrand":
                String brand = getDeviceBrand();
                String model = getDeviceModel();
                // Brand is joined to getDeviceModel with no separator; for example, manufacturer
                // "M" with model "X1", SDK 30 and release "11" gives "MX130android11".
                String info = brand + model;
                callBack(function, info, 0);
                break;
            case "getChannel":
                // Replies with a fixed channel string regardless of params.
                callBack(function, "huawei", 0);
                break;
            case "login-password":
                addTrack(TrackConstants.EventId.USERBEHAVIOUR_01, TrackConstants.EventName.USERBEHAVIOUR, "用户使用密码登录");
                break;
            case "login-smscode":
                addTrack(TrackConstants.EventId.USERBEHAVIOUR_01, TrackConstants.EventName.USERBEHAVIOUR, "用户使用验证码登录");
                break;
            case "register":
                addTrack(TrackConstants.EventId.USERBEHAVIOUR_01, TrackConstants.EventName.USERBEHAVIOUR, "用户注册");
                break;
            case "updateUserInfo":
                String h5Token = paramsObj.getString("token");
                String h5AppUserId = paramsObj.getString("appUserId");
                Log.e(TAG, "###H5更新用户信息token=" + h5Token);
                Log.e(TAG, "###H5更新用户信息appUserId=" + h5AppUserId);
                // Stores the token and user id pair that the id/name addTrack later reads through
                // queryAppUserId; logout overwrites it with empty strings.
                LiteORMUtil.getInstance(EaApplication.getContext()).saveUserInfo(new UserEntity(h5Token, h5AppUserId));
                break;
            case "carStart":
                //用户发车，开始获取一次定位
                addTrack(TrackConstants.EventId.WAYBILL_02, TrackConstants.EventName.WAYBILL, "用户发车，开始获取一次定位");
                // Only starts a fix; nothing is sent back to the page from this branch.
                EaApplication.getLocation();
                break;
            case "carLoad":
                //用户到车，开始获取一次定位
                addTrack(TrackConstants.EventId.WAYBILL_03, TrackConstants.EventName.WAYBILL, "用户到车，开始获取一次定位");
                EaApplication.getLocation();
                break;
            case "getLocation":
                addTrack(TrackConstants.EventId.LOCATION_03, TrackConstants.EventName.LOCATION, "开始获取一次定位");
                EaApplication.getLocation();
                break;
            case "openService":
                Log.e(TAG, "开启定位服务");
                MainActivity.instance.openService();
                break;
            case "getLocLocation":
                // false keeps the cached rows, and the page clears them separately through
                // deleteLocLocation after it has used them.
                List<LocationModal> locations = getLocLocation(false);
                if (locations.size() > 0) {
                    addTrack(TrackConstants.EventId.LOCATION_02, TrackConstants.EventName.LOCATION, "从APP中读取定位数据给到H5,具体数据为：" + locations);
                }
                // Replies even when the list is empty, in which case data is "[]".
                callBack(function, JSON.toJSONString(locations), 0);
                break;
            case "getPhoneNum":
                break;
            case "deleteLocLocation":
                Log.d(TAG, "###H5定位上传成功###");
                addTrack(TrackConstants.EventId.LOCATION_02, TrackConstants.EventName.LOCATION, "H5发起删除定位数据接口调用");
                // Clears the location cache through deleteAllLocations, completing the
                // read-then-delete pair begun by getLocLocation(false).
                LiteORMUtil.getInstance(EaApplication.getContext()).deleteAllLocations();
                callBack(function, "删除成功", 0);
                break;
            case "addTrack":
                String eventId = paramsObj.getString("eventId");
                String eventName = paramsObj.getString("eventName");
                String eventData = paramsObj.getString("eventData");
                // Page-supplied ids go through the String overload, which uploads at once rather
                // than adding to the local list.
                addTrack(eventId, eventName, eventData);
                break;
            case "getTrack":
                // Returns the locally stored list that addTrack(String,String) builds, not the
                // records uploaded by the other overloads.
                callBack(function, JSON.toJSONString(getTrackListV2()), 0);
                break;
            case "deleteTrack":
                deleteTrackV2();
                break;
            case "isAppInstalled": // 检查应用是否安装
                String packageName = paramsObj.getString("packageName");
                Log.d(TAG, "packageName: " + packageName);
                // Data is "1" when the package manager finds the package and "0" otherwise.
                if (isAppInstalled(EaApplication.getContext(), packageName)) {
                    callBack(function, "1", 0);
                    Log.d(TAG, "packageInfos: 1");
                } else {
                    callBack(function, "0", 0);
                    Log.d(TAG, "packageInfos: 1");
                }
                break;
            case "logout":
                // Empty token and user id stand for the logged-out state in storage.
                LiteORMUtil.getInstance(EaApplication.getContext()).saveUserInfo(new UserEntity("", ""));
                break;
            case "checkPhotoPermiss":
                // 检查权限状态
                Boolean denied = (ActivityCompat.checkSelfPermission(MainActivity.instance, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED);
                if (denied)
                    ActivityCompat.requestPermissions(MainActivity.instance, new String[]{Manifest.permission.CAMERA}, 106);
                callBack(function, JSON.toJSONString(!denied ? 1 : 0), 0);
                break;
            case "checkLocationPermission":
                // Passes the callback so MainActivity answers the page itself.
                MainActivity.instance.checkLocationPermission(function);
                break;
            case "checkNotificationPermission":
                MainActivity.instance.checkNotificationPermission(function);
                break;
            case "requestPermission":
                MainActivity.instance.checkLocationPermission();
                break;
            case "openLocation":
                Intent intent;
                // From KitKat upward, Q included, the location source settings screen is opened;
                // only below KitKat the security settings screen is used. Request code 500 routes
                // the result back to MainActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    }
                }
                MainActivity.instance.startActivityForResult(intent, 500);
                break;
            case "openNotification":
                // O and later use the standard package extra; Lollipop up to N use the
                // "app_package" and "app_uid" extras; older versions fall back to the app details
                // screen built from a package URI. Request code 600.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, MainActivity.instance.getPackageName())
                            .putExtra("app_uid", MainActivity.instance.getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra("app_package", MainActivity.instance.getPackageName())
                            .putExtra("app_uid", MainActivity.instance.getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    Uri uri = Uri.fromParts("package", MainActivity.instance.getPackageName(), null);
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                } else {
                    Uri uri = Uri.fromParts("package", MainActivity.instance.getPackageName(), null);
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                }
                MainActivity.instance.startActivityForResult(intent, 600);
                break;
            default:
                break;
        }
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        // Joins model, SDK level, "android" and release with no separators.
        return Build.MODEL + Build.VERSION.SDK_INT + "android" + Build.VERSION.RELEASE;
    }

    //检查手机号码的权限
    private void checkPhoneNumPermiss() {
        // When granted, getPhoneNumber runs at once; otherwise the answer arrives later through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, proceed to get phone number
            getPhoneNumber();
        } else {
            // Permission not granted, ask for permission
            ActivityCompat.requestPermissions(
                    fragment.getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE
            );
        }
    }

    /**
     * Has to be forwarded by the hosting component; it continues only for code 1 when the first
     * result is a grant.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, proceed to get phone number
                getPhoneNumber();
            }
        }
    }

    /**
     * Last bridge callback stored by handle, used by getPhoneNumber because it takes no callback
     * parameter.
     */
    private CallBackFunction callBackFunction;

    //获取手机号码
    @SuppressLint("MissingPermission")
    private void getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) MainActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Returns without replying only when all three permissions are missing; holding any
            // one of them is enough to read the number.
            if (ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String phoneNumber = telephonyManager.getLine1Number();
            // Use the phone number here
            callBack(callBackFunction, phoneNumber, 0);
        } else {
            // State 1 tells the page the telephony service was unavailable.
            callBack(callBackFunction, "手机号码没有哦", 1);
        }

    }

    /**
     * 生成设备唯一id
     */
    public static String getDeviceId() {
        // The lookup runs only while the cache is null: it reads the id file on external storage
        // and falls back to DeviceIdGenerator when the file is missing or its content is empty or
        // not exactly 36 characters.
        if (deviceId == null) {
            File filetemp = new File(FileUtils.SD_DEVICE_ID_PATH, FileUtils.SD_DEVICE_ID_NAME);
            if (filetemp.exists()) {
                Log.d("deviceid", "get device id ==========1111" + deviceId);
                try {
                    deviceId = FileUtils.loadFromSDFile(filetemp);
                } catch (Exception e) {
                    // A read failure leaves deviceId null, which fails the check below and sends
                    // it to the generator.
                    Log.e("exception", e.getMessage());
                }
                if (TextUtils.isEmpty(deviceId) || deviceId.length() != 36) {
                    deviceId = DeviceIdGenerator.readDeviceId(EaApplication.getContext().getApplicationContext());
                }
            } else {
                deviceId = DeviceIdGenerator.readDeviceId(EaApplication.getContext().getApplicationContext());
            }
        }
        // A null from the generator becomes "", and because the check above tests only for null,
        // that empty id stays cached for the life of the process.
        if (deviceId == null) {
            deviceId = "";
        }
        Log.d("deviceid", "get device id ==========" + deviceId);
        return deviceId;
    }


    //获取定位缓存数据
    private List<LocationModal> getLocLocation(boolean deleteFlag) {
        //定位服务是否打开状态
        boolean isOpenGPS = LocationUtil.isLocServiceEnable(EaApplication.getContext());
        Log.d(TAG, "######getLocLocation:手机是否开启定位：" + isOpenGPS + "######");
        // Disabled location services only add a track event; the cached rows are still read and
        // returned.
        if (!isOpenGPS) {
            addTrack(TrackConstants.EventId.LOCATION_03,TrackConstants.EventName.LOCATION,"用户手机没有开启定位服务");
        }
        Log.d(TAG, "######getLocLocation:读取缓存的定位数据######");
        //查询数据库，返回结果
        List<LocationModal> locations = LiteORMUtil.getInstance(EaApplication.getContext()).queryLocations();
        Log.d(TAG, "从数据库中获取定位数据：" + locations);
        //如果返回的集合有值，deleteFlag时删除数据库被返回的数据
        if (null != locations && locations.size() > 0 && deleteFlag) {
            Log.d(TAG, "删除数据库中的定位数据");
            LiteORMUtil.getInstance(EaApplication.getContext()).deleteAllLocations();
            return locations;
        } else {
            return locations != null ? locations : new ArrayList<>();
        }
    }

    // 执行回调
    private void callBack(CallBackFunction callBackFunction, String data, Integer flag) {
        // Data is always a string, so lists are JSON-encoded once here and again when the whole
        // object is serialized.
        JSONObject result = new JSONObject();
        result.put("state", flag);
        result.put("data", data);
        callBackFunction.onCallBack(JSON.toJSONString(result));
    }

    //获取所有埋点数据
    private static List<TrackModel> getTrackList() {
        List<TrackModel> tracks = LiteORMUtil.getInstance(EaApplication.getContext()).queryTracks();
        Log.d(TAG, "获取所有埋点数据getTrackList: " + tracks);
        // A null query result is replaced by an empty list.
        return tracks == null ? new ArrayList<>() : tracks;
    }

    //获取所有埋点数据V2
    private static List<JSONObject> getTrackListV2() {
        String noteValue = Locstorage.getSettingNote(EaApplication.getContext(), EVENTTRACK, EVENTTRACK);
        Log.d(TAG, "获取所有埋点数据getTrackList: " + noteValue);
        List<JSONObject> json = JSONArray.parseArray(noteValue, JSONObject.class);
        // A null parse result, such as when nothing has been stored, becomes an empty list.
        return (json != null) ? json : new ArrayList<>();
    }

    //新增埋点数据
    public static void addTrack(String eventId, String eventName, String eventData) {
        // Reads the current user id from storage on every call and keeps it in the static field
        // before building the record.
        appUserId = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryAppUserId();
        TrackModel trackModel = new TrackModel();
        trackModel.setAppVersion(Platform.getVersionName(MainActivity.instance));
        trackModel.setMos("android" + Build.VERSION.RELEASE);
        trackModel.setAppMode(Build.BRAND + Build.MODEL);
        trackModel.setDeviceId(getDeviceId());
        trackModel.setEventId(eventId);
        trackModel.setEventName(eventName);
        trackModel.setEventData(eventData);
        // Tenant id is always "0" for these records.
        trackModel.setTenantId("0");
        trackModel.setCreateUserId(appUserId);
        Log.d(TAG, "单次保存的埋点数据:" + trackModel);
        List<TrackModel> trackList = new ArrayList<>();
        trackList.add(trackModel);
        // Sends the single record at once as a batch of one; only a success with a non-null body
        // is logged.
        CommonHttpUtil.saveBatch(trackList, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.e(TAG, "Update H5 Batch onSuccess: code" + code + "||" + jsonObject.toJSONString());
                }
            }
        });
    }

    //新增埋点数据
    public static void addTrack(TrackConstants.EventId eventId,
                                TrackConstants.EventName eventName,
                                String eventData) {
        // Builds the same record as the String overload, except the ids come from the enums'
        // getValue and the version is read through the application context.
        appUserId = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryAppUserId();
        TrackModel trackModel = new TrackModel();
        trackModel.setAppVersion(Platform.getVersionName(EaApplication.getContext()));
        trackModel.setMos("android" + Build.VERSION.RELEASE);
        trackModel.setAppMode(Build.BRAND + Build.MODEL);
        trackModel.setDeviceId(getDeviceId());
        trackModel.setEventId(eventId.getValue());
        trackModel.setEventName(eventName.getValue());
        trackModel.setEventData(eventData);
        trackModel.setTenantId("0");
        trackModel.setCreateUserId(appUserId);
        Log.d(TAG, "appUserId:" + appUserId + "单次保存的埋点数据:" + trackModel);
        List<TrackModel> trackList = new ArrayList<>();
        trackList.add(trackModel);
        CommonHttpUtil.saveBatch(trackList, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.e(TAG, "Update APP Batch onSuccess: code" + code + "||" + jsonObject.toJSONString());
                }
            }
        });
    }

    //新增埋点数据
    public static void addTrack(String eventId, String eventData) {
        // Loads the whole stored list, appends one record and writes the full list back; these
        // records have an empty event name and no user id.
        String storedEventTrack = Locstorage.getSettingNote(EaApplication.getContext(), EVENTTRACK, EVENTTRACK);
        List<JSONObject> json = JSONArray.parseArray(storedEventTrack, JSONObject.class);
        List<JSONObject> javaList = (json != null) ? json : new ArrayList<>();
        JSONObject trackModel = new JSONObject();
        trackModel.put("appVersion", Platform.getVersionName(MainActivity.instance));
        trackModel.put("mos", "android" + Build.VERSION.RELEASE);
        trackModel.put("appMode", Build.BRAND + Build.MODEL);
        trackModel.put("deviceId", getDeviceId());
        trackModel.put("eventId", eventId);
        trackModel.put("eventName", "");
        trackModel.put("eventData", eventData);
        trackModel.put("tenantId", "0");
        Log.d(TAG, "增加的埋点数据" + JSON.toJSONString(trackModel));
        javaList.add(trackModel);
        //将埋点数据存入本地缓存
        Map<String, Object> map = new HashMap<>();
        // Round-trips the list through JSON text to get a JSONArray to put in the map.
        JSONArray eventTrack = JSON.parseArray(JSON.toJSONString(javaList));
        map.put(EVENTTRACK, eventTrack);
        Locstorage.saveSettingNote(EaApplication.getContext(), EVENTTRACK, map);
    }

    //删除所有埋点数据
    public static void deleteTrack() {
        Log.d(TAG, "删除所有埋点数据deleteTrack: ");
        LiteORMUtil.getInstance(EaApplication.getContext()).deleteAllTracks();
    }

    //删除所有埋点数据
    public static void deleteTrackV2() {
        Log.d(TAG, "删除所有埋点数据deleteTrack: ");
        Map<String, Object> map = new HashMap<>();
        // Saves an empty array under the same key, so getTrackListV2 then returns an empty list.
        JSONArray array = JSON.parseArray(JSON.toJSONString(new ArrayList<>()));
        map.put(EVENTTRACK, array);
        //用空列表覆盖本地缓存的埋点数据
        Locstorage.saveSettingNote(EaApplication.getContext(), EVENTTRACK, map);
    }

    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException from this lookup is the only signal that the package is
            // absent, giving false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The fragment is needed only by the phone-number permission methods.
     */
    public CommUtil(Fragment fragment) {
        this.fragment = fragment;
    }
}
