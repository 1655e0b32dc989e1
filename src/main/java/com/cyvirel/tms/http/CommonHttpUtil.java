/*
 * Exposes one static method per backend call. Each method builds a POST through HttpClient and
 * uses the endpoint path as both the URL suffix and the tag, so cancel(path) aborts requests to
 * that endpoint. The bill-code, trajectory and batch-event calls first read the stored token. When
 * it is empty they return without invoking the callback; the two upload calls also return when
 * their list is null or empty.
 */
package com.cyvirel.tms.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cyvirel.tms.db.LiteORMUtil;
import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.tms.track.TrackModel;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CommonHttpUtil {

    /**
     * Must run once before any request, since it builds the OkHttp client that OkGo and cancel
     * depend on.
     */
    public static void init() {
        HttpClient.getInstance().init();
    }

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * Unlike the other calls, this one does not check the token first, so it is sent even when the
     * Authorization header is empty.
     */
    public static void getUserDetail(HttpCallback callback) {
        HttpClient.getInstance()
                .post(CommonHttpConsts.GetUserDetail, CommonHttpConsts.GetUserDetail)
                .execute(callback);
    }

    public static void driverInTransitBillCode(HttpCallback callback) {
        // With no stored token the method returns early, so callback receives no onStart,
        // onSuccess or onError call at all.
        String token = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryUserToken();
        if (TextUtils.isEmpty(token)) {
            Log.d("HTTP", "用户token为空，不进行网络请求");
            return;
        }
        HttpClient.getInstance()
                .post(CommonHttpConsts.DriverInTransitBillCode, CommonHttpConsts.DriverInTransitBillCode)
                .execute(callback);
    }

    public static void addTrajectory(List<LocationModal> locations, HttpCallback callback) {
        String token = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryUserToken();
        if (TextUtils.isEmpty(token)) {
            Log.d("HTTP", "用户token为空，不进行网络请求");
            return;
        }
        if (locations == null || locations.size() <= 0) {
            Log.e("HTTP", "addTrajectory: 没有获取到轨迹，无需上传");
            return;
        }

        Log.e("HTTP", "上传轨迹条数=" + locations.size() + "||轨迹集合=" + locations);

        JSONObject json = new JSONObject();
        // fastjson serializes the list under the key "tracks", so the body has the form
        // {"tracks":[...]}.
        json.put("tracks", locations);
        // The JSON string becomes the raw request body with a UTF-8 JSON media type, in place of
        // form parameters.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        HttpClient.getInstance()
                .post(CommonHttpConsts.AddTrajectory, CommonHttpConsts.AddTrajectory)
                .upRequestBody(body)
                .execute(callback);
    }

    public static void saveBatch(List<TrackModel> tracks, HttpCallback callback) {
        String token = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryUserToken();
        if (TextUtils.isEmpty(token)) {
            Log.d("HTTP", "用户token为空，不进行网络请求");
            return;
        }
        if (tracks == null || tracks.size() <= 0) {
            Log.e("HTTP", "saveBatch: 没有埋点，无需上传");
            return;
        }
        Log.e("HTTP", "上传埋点数量=" + tracks.size() + "||埋点集合=" + tracks);

        JSONObject json = new JSONObject();
        // Same shape as addTrajectory, but the list goes under the key "eventRecord".
        json.put("eventRecord", tracks);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        HttpClient.getInstance()
                .post(CommonHttpConsts.SaveBatch, CommonHttpConsts.SaveBatch)
                .upRequestBody(body)
                .execute(callback);
    }

}
