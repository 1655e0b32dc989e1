/*
 * Wraps LitePal storage for three kinds of record: one user row, read and written at id 1, plus
 * buffered track events and buffered location points. Callers save records one at a time, read the
 * whole table back for upload, then clear it with the delete-all methods. The HTTP classes read
 * the token through queryUserToken before building each request. One shared instance is created
 * lazily from the Context passed on the first call.
 */
package com.cyvirel.tms.db;

import android.content.Context;
import android.util.Log;

import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.tms.track.TrackModel;
import com.cyvirel.tms.user.UserEntity;

import java.util.List;

import org.litepal.LitePal;

public class LiteORMUtil {

    private static final String TAG = "LiteORMUtil";

    /**
     * Created on the first getInstance call; the Context from that call is kept, and arguments
     * passed on later calls are ignored.
     */
    private static LiteORMUtil instance;
    private final Context context;

    private LiteORMUtil(Context context) {
        this.context = context;
    }

    public synchronized static LiteORMUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LiteORMUtil(context);
        }
        return instance;
    }

    //***************************************用户操作*********************************************

    public void saveUserInfo(UserEntity info) {
        // Inserts only when no row with id 1 exists; otherwise only the token and appUserId are
        // copied onto the existing row, and every other field of info is not written.
        if (LitePal.find(UserEntity.class, 1) == null) {
            Log.d(TAG, "###保存用户信息：" + info.toString());
            info.save();
        } else {
            updateUserInfo(info);
        }
    }

    public void updateUserInfo(UserEntity info) {
        Log.d(TAG, "###更新用户信息：" + info.toString());
        // Precondition: a row with id 1 must exist, because entity is used without a null check.
        UserEntity entity = LitePal.find(UserEntity.class, 1);
        entity.setToken(info.getToken());
        entity.setAppUserId(info.getAppUserId());
        entity.save();
    }

    public UserEntity queryUser() {
        return LitePal.find(UserEntity.class, 1);
    }

    /**
     * Returns an empty string rather than null when no user row exists, so callers can test it
     * with TextUtils.isEmpty; a stored row whose token is null still returns null.
     */
    public String queryUserToken() {
        UserEntity info = queryUser();
        if (info == null) {
            return "";
        }
        return info.getToken();
    }

    public String queryAppUserId() {
        UserEntity info = queryUser();
        if (info == null) {
            return "";
        }
        return info.getAppUserId();
    }

    //***************************************埋点操作*********************************************

    public void saveTrack(TrackModel track) {
        Log.d(TAG, "###saveTrack:保存埋点：" + track.toString());
        track.save();
    }

    public List<TrackModel> queryTracks() {
        List<TrackModel> tracks = LitePal.findAll(TrackModel.class);
        Log.d(TAG, "###queryLocations:查询所有埋点总数：" + tracks.size() + "--" + tracks.toString());
        return tracks;
    }

    public void deleteAllTracks() {
        Log.d(TAG, "###deleteAllTracks:删除全部埋点数据：");
        // Removes every TrackModel row, not only the ones returned by the last queryTracks call,
        // so events saved between that read and this delete are dropped.
        LitePal.deleteAll(TrackModel.class);
    }

    //***************************************定位操作*********************************************

    public void saveLocation(LocationModal modal) {
        Log.d(TAG, "###saveLocation:保存定位：" + modal.toString());
        modal.save();
    }

    public List<LocationModal> queryLocations() {
        List<LocationModal> mLocations = LitePal.findAll(LocationModal.class);
        Log.d(TAG, "###queryLocations:查询定位总数：" + mLocations.size() + "--" + mLocations.toString());
        return mLocations;
    }

    public void deleteAllLocations() {
        Log.d(TAG, "###deleteAllLocations:删除缓存定位：");
        LitePal.deleteAll(LocationModal.class);
    }

    public void deleteLocation(LocationModal modal) {
        // Removes just this one stored point; deleteAllLocations clears the whole table instead.
        modal.delete();
    }

}
