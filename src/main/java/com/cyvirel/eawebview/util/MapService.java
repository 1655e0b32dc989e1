/*
 * Serves the web page's bridge calls, chosen by apiName, under mapServiceHandler. Most calls go on
 * to LocationOpenApi with the vehicle, driver, remark and shipping notes read from the call's
 * params. start stores the params under "orderInfo" in the "location" store, and send stores them
 * only when none are stored yet. stop saves a null orderInfo when its first note matches the
 * stored one. The first note of the latest call that carried notes is kept in currentNoteInfo,
 * which the result listeners read. Replies go back to the page as JSON holding state and data.
 */
package com.cyvirel.eawebview.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.eawebview.EaApplication;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapService extends DefaultHandler {
    /**
     * Read once when the handler is built, so it keeps whatever MainActivity.instance held then;
     * every LocationOpenApi call here runs against this activity.
     */
    final Activity activity = MainActivity.instance;
    public PowerManager powerManager = null;
    /**
     * Holds the first note of the most recent call with a non-empty shippingNoteInfos array; calls
     * without notes leave it unchanged. The listeners use it to retry after code "888884" and to
     * pick which notes to stop on success.
     */
    private ShippingNoteInfo currentNoteInfo = null;
    private Boolean isStart = false;
    public Intent serverIntent = null;
    /**
     * Passed as both the first and second argument of the Locstorage calls; the saved map holds
     * the location list under this key, beside the "orderInfo" entry.
     */
    public String LOCATIONKEY = "location";
    public final static String HANDLER_NAME = "mapServiceHandler";
    private String TagId = "MapService";
    public String hljAppId = "YOUR_HLJ_APP_ID";
    public String hljAppCode = "YOUR_HLJ_APP_CODE";
    public String hljSendCode = "YOUR_HLJ_SEND_CODE";
    public String hljEnvironment = "debug";
    /**
     * The auth case compares the call's ltdId with this value to choose between the two credential
     * sets.
     */
    public String authltdId = "1623138341525225473";

    public String tjAppId = "YOUR_TJ_APP_ID";
    public String tjAppCode = "YOUR_TJ_APP_CODE";
    public String tjSendCode = "YOUR_TJ_SEND_CODE";
    public String tjEnvironment = "release";

    /**
     * Initializes the SDK before authenticating, so auth does not rely on an earlier init call;
     * the result reaches the page through onResultListener.
     */
    public void auth(CallBackFunction result) {
        LocationOpenApi.init(activity.getApplication());
        LocationOpenApi.auth(activity, tjAppId, tjAppCode, tjSendCode, tjEnvironment, onResultListener(result));
    }

    /**
     * Same steps as auth, but with the hlj credentials and their debug environment.
     */
    public void hljauth(CallBackFunction result) {
        LocationOpenApi.init(activity.getApplication());
        LocationOpenApi.auth(activity, hljAppId, hljAppCode, hljSendCode, hljEnvironment, onResultListener(result));
    }

    @Override
    public void handle(String data, CallBackFunction callback) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        // Bad bridge data, or a call without apiName, ends here without calling the callback, so
        // the page gets no reply.
        if (model == null) return;
        String apiName = model.getApiName();
        JSONObject paramsObj = model.getParamsObj();
        Log.d(TagId, "调用原生api" + apiName);

        if (apiName == null) return;


        // Missing fields come back as null from fastjson's getString and getJSONArray. They are
        // read for every apiName and go to the SDK as null.
        String driverName = paramsObj.getString("driverName");
        String vehicleNumber = paramsObj.getString("vehicleNumber");
        String remark = paramsObj.getString("remark");
        String ltdId = paramsObj.getString("ltdId");
        JSONArray shippingNoteInfosJson = paramsObj.getJSONArray("shippingNoteInfos");

        Log.d(TagId, JSON.toJSONString(paramsObj));
        Log.d(TagId, "apiName" + apiName);

        ShippingNoteInfo[] shippingNoteInfos = null;

        // Only a non-empty array replaces currentNoteInfo. For example, a pause call without notes
        // passes null notes to the SDK but keeps the note from an earlier start for the listeners.
        if (shippingNoteInfosJson != null && shippingNoteInfosJson.toArray().length > 0) {
            List<ShippingNoteInfo> mList = JSONArray.parseArray(shippingNoteInfosJson.toJSONString(), ShippingNoteInfo.class);
            shippingNoteInfos = mList.toArray(new ShippingNoteInfo[mList.size()]);
            currentNoteInfo = mList.get(0);
        }

        switch (apiName) {
            case "init":
                LocationOpenApi.init(activity.getApplication());
                break;
            case "auth":
                // A null or different ltdId falls through to the tj credentials.
                if (ltdId != null && ltdId.equals(authltdId)) {
                    Log.d(TagId, "hlj开始鉴权");
                    hljauth(callback);
                } else {
                    Log.d(TagId, "tj开始鉴权");
                    auth(callback);
                }

                break;
            case "start":
                // The SDK start below runs in the same pass, right after this check is issued.
                MainActivity.instance.checkLocationPermission();
                // Reloads the saved location list and writes it back with this call's params as
                // orderInfo, so earlier locations are kept. An absent list, which parseArray gives
                // as null, is saved as an empty array.
                List<LocationModal> mList = JSONArray.parseArray(Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, LOCATIONKEY), LocationModal.class);
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                // Round-trips through JSON so the saved map holds a fastjson JSONArray rather than
                // LocationModal objects.
                JSONArray listStr = JSON.parseArray(JSON.toJSONString(mList));
                Map<String, Object> localData = new HashMap<String, Object>();
                localData.put(LOCATIONKEY, listStr);
                localData.put("orderInfo", paramsObj);
                Locstorage.saveSettingNote(EaApplication.getContext(), LOCATIONKEY, localData);
                LocationOpenApi.start(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onResultListener(callback));
                break;
            case "send":
                    // Records the params as orderInfo only when none is stored, so an order saved
                    // by start is not replaced by a send.
                    String orderInfoString = Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, "orderInfo");
                    JSONObject orderInfo =  JSON.parseObject(orderInfoString);
                        if(orderInfo == null){
                            List<LocationModal> mList1 = JSONArray.parseArray(Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, LOCATIONKEY), LocationModal.class);
                            if (mList1 == null) {
                                mList1 = new ArrayList<>();
                            }
                            JSONArray listStr1 = JSON.parseArray(JSON.toJSONString(mList1));
                            Map<String, Object> localData1 = new HashMap<String, Object>();
                            localData1.put(LOCATIONKEY, listStr1);
                            localData1.put("orderInfo", paramsObj);
                            Locstorage.saveSettingNote(EaApplication.getContext(), LOCATIONKEY, localData1);
                        }
                // Uses onSendResultListener, so send results never trigger the retry or stop logic
                // of onResultListener.
                LocationOpenApi.send(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onSendResultListener(callback));

                break;
            case "stop":
                // With a stored order, the first note numbers of the stored order and of this call
                // are compared, and orderInfo is saved as null only on a match. Without one, the
                // page is first told "已结束" with state 0, and the SDK stop still runs, so the
                // callback can be answered twice.
                String str = Locstorage.getSettingNote(EaApplication.getContext(), LOCATIONKEY, "orderInfo");
                JSONObject objectstr =  JSON.parseObject(str);
                if(objectstr != null){
                    Log.d(TagId,"top1"+(str == null ? "":str));

                    List<ShippingNoteInfo> mshippingList = JSONObject.parseArray(objectstr.getJSONArray("shippingNoteInfos").toJSONString(), ShippingNoteInfo.class);
                    ShippingNoteInfo shipInfoItem0 = mshippingList.get(0);
                    List<ShippingNoteInfo> mList2 = JSONObject.parseArray(shippingNoteInfosJson.toJSONString(), ShippingNoteInfo.class);
                    ShippingNoteInfo shipInfoItem1 = mList2.get(0);
                    shipInfoItem1.setSerialNumber("serialNumber");
                    String number1 = shipInfoItem1.getShippingNoteNumber();
                    String number0 = shipInfoItem0.getShippingNoteNumber();
                    Log.d(TagId,"SDK结束运单1"+number0+"运单2"+number1);
                    if(number0.equals(number1)){
                        Log.d(TagId,"删除成功停掉的订单"+JSON.toJSONString(shipInfoItem1));
                        Log.d(TagId,"删除成功当前订单"+JSON.toJSONString(shipInfoItem0));
                        Map<String, Object> localData2 = new HashMap<String, Object>();
                        localData2.put("orderInfo", null);
                        Locstorage.saveSettingNote(EaApplication.getContext(), LOCATIONKEY, localData2);
                    }
                }else{
                    callBack(callback, "已结束", 0);
                    Log.d(TagId,"top1"+(str == null ? "":str));
                }

                // Runs in both branches, with this call's own notes rather than the stored ones.
                LocationOpenApi.stop(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onResultListener(callback));
                break;
            case "pause":
                LocationOpenApi.pause(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onResultListener(callback));
                break;
            case "restart":
                LocationOpenApi.restart(activity, vehicleNumber, driverName, remark, shippingNoteInfos, onResultListener(callback));
                break;
            case "getDeviceId":
                //获取deviceId
                String uuid = CommUtil.getDeviceId();
                // Answered at once with state 0; no SDK call is made.
                callBack(callback, uuid, 0);
                break;
            case "getAndroidBrand":
                //获取设备型号
                String phoneName = Build.BRAND + "; " + Build.MODEL;
                // Joins brand and model with "; ", so brand X and model Y give "X; Y".
                callBack(callback, phoneName, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public String getHandlerName() {
        return HANDLER_NAME;
    }

    private void checkLocationPermissions(Context context) {
        boolean coarseLocationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean fineLocationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (coarseLocationGranted) {
        }
        if (fineLocationGranted) {
        }
    }

    /**
     * Every reply is a JSON object with a state field and a data field; the listeners use 0 for
     * success and -1 for failure. For example, callBack(cb, "id", 0) sends state 0 with data "id".
     */
    private void callBack(CallBackFunction result, String data, Integer state) {
        JSONObject resultData = new JSONObject();
        resultData.put("state", state);
        resultData.put("data", data);
        result.onCallBack(JSON.toJSONString(resultData));
    }

    /**
     * Send failures report msg with -1. Success reports the list's toString with 0.
     */
    private OnSendResultListener onSendResultListener(CallBackFunction result) {
        return new OnSendResultListener() {
            @Override
            public void onFailure(String code, String msg, List<ShippingNoteInfo> error) {
                callBack(result, msg, -1);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> success) {

                // The data is the list's toString, not its JSON form, so the page receives
                // whatever text the SDK's note objects produce.
                callBack(result, success.toString(), 0);
            }
        };
    }

    /**
     * One listener serves auth, start, stop, pause and restart. A failure always reports msg with
     * -1 first. For code "888884", it starts the remembered note, if any, again with this same
     * listener, so a repeated failure repeats the start.
     */
    private OnResultListener onResultListener(CallBackFunction result) {
        return new OnResultListener() {
            @Override
            public void onFailure(String code, String msg) {
                Log.d(TagId, "onFailureS" + code);
                Log.d(TagId, "onFailureS1" + msg);
                callBack(result, msg, -1);
                if (code.equals("888884") && currentNoteInfo != null) {
                    List<ShippingNoteInfo> list = new ArrayList<>();
                    list.add(currentNoteInfo);
                    ShippingNoteInfo[] shippingNoteInfos2 = list.toArray(new ShippingNoteInfo[list.size()]);
                    // The retry uses the remembered note's own vehicle and driver with a fixed
                    // remark, not the values of the failing call.
                    LocationOpenApi.start(activity, currentNoteInfo.getVehicleNumber(), currentNoteInfo.getDriverName(), "该订单被取消", shippingNoteInfos2, onResultListener(result));
                }
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                Log.d(TagId, "onSuccess" + JSON.toJSONString(shippingNoteInfos));
                // When a note is remembered, every returned note whose number differs from it is
                // stopped on its own, with an empty remark and a fresh listener. For example,
                // returned notes A and B with A remembered issue one stop, for B. Those stops
                // answer the same callback, so the page may get several replies.
                if (currentNoteInfo != null) {
                    for (int i = 0; i < shippingNoteInfos.size(); i++) {
                        ShippingNoteInfo currentNoteInfo1 = shippingNoteInfos.get(i);
                        if (!currentNoteInfo1.getShippingNoteNumber().equals(currentNoteInfo.getShippingNoteNumber())) {
                            List<ShippingNoteInfo> list = new ArrayList<>();
                            list.add(currentNoteInfo1);
                            ShippingNoteInfo[] shippingNoteInfos2 = list.toArray(new ShippingNoteInfo[list.size()]);
                            LocationOpenApi.stop(activity, currentNoteInfo1.getVehicleNumber(), currentNoteInfo1.getDriverName(), "", shippingNoteInfos2, onResultListener(result));
                        }
                    }
                }

                // Sent after any stop requests have been issued, whether or not a note is
                // remembered.
                callBack(result, shippingNoteInfos.toString(), 0);
            }
        };
    }

}
