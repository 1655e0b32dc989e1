/*
 * Plain stand-in for the freight platform's location SDK (a government server, not served): it
 * keeps the SDK's own state in this process and answers with the codes the app handles; nothing
 * is sent anywhere.
 */
package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * auth with non-empty appId, appSecurity and enterpriseSenderCode authenticates. Before that,
 * start/send/stop/pause/restart fail with {@link #NOT_AUTHENTICATED}. start marks its notes
 * started (by shippingNoteNumber), stop forgets them; send, pause and restart of a note that is
 * not started fail with {@link #NOTE_NOT_STARTED}. auth, start, stop, pause and restart succeed
 * with the notes started after the call; send succeeds with the notes sent. Listeners are called
 * at once on the caller's thread.
 */
public class LocationOpenApi {

    public static final String NOT_AUTHENTICATED = "888889";
    public static final String NOTE_NOT_STARTED = "888884";

    private static boolean sAuthenticated;
    private static final Map<String, ShippingNoteInfo> STARTED = new LinkedHashMap<>();

    /**
     * Nothing to set up here.
     */
    public static synchronized void init(Context context) {
    }

    public static synchronized void auth(Context context, String appId, String appSecurity,
                                         String enterpriseSenderCode, String environment,
                                         OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)) {
            sAuthenticated = false;
            listener.onFailure(NOT_AUTHENTICATED, "鉴权失败：appId、appSecurity、enterpriseSenderCode 不能为空");
            return;
        }
        sAuthenticated = true;
        listener.onSuccess(started());
    }

    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        if (!sAuthenticated) {
            listener.onFailure(NOT_AUTHENTICATED, "未鉴权，请先调用 auth");
            return;
        }
        for (ShippingNoteInfo note : notes(shippingNoteInfos)) {
            STARTED.put(note.getShippingNoteNumber(), note);
        }
        listener.onSuccess(started());
    }

    public static synchronized void send(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] shippingNoteInfos, OnSendResultListener listener) {
        List<ShippingNoteInfo> notes = notes(shippingNoteInfos);
        if (!sAuthenticated) {
            listener.onFailure(NOT_AUTHENTICATED, "未鉴权，请先调用 auth", notes);
            return;
        }
        List<ShippingNoteInfo> notStarted = notStarted(notes);
        if (!notStarted.isEmpty()) {
            listener.onFailure(NOTE_NOT_STARTED, "运单未开启，请先调用 start", notStarted);
            return;
        }
        listener.onSuccess(notes);
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        if (!sAuthenticated) {
            listener.onFailure(NOT_AUTHENTICATED, "未鉴权，请先调用 auth");
            return;
        }
        for (ShippingNoteInfo note : notes(shippingNoteInfos)) {
            STARTED.remove(note.getShippingNoteNumber());
        }
        listener.onSuccess(started());
    }

    public static synchronized void pause(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        checkStarted(shippingNoteInfos, listener);
    }

    public static synchronized void restart(Context context, String vehicleNumber, String driverName, String remark,
                                            ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        checkStarted(shippingNoteInfos, listener);
    }

    /**
     * Forgets authentication and started notes, as a new process would (for tests).
     */
    public static synchronized void reset() {
        sAuthenticated = false;
        STARTED.clear();
    }

    private static void checkStarted(ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        if (!sAuthenticated) {
            listener.onFailure(NOT_AUTHENTICATED, "未鉴权，请先调用 auth");
            return;
        }
        if (!notStarted(notes(shippingNoteInfos)).isEmpty()) {
            listener.onFailure(NOTE_NOT_STARTED, "运单未开启，请先调用 start");
            return;
        }
        listener.onSuccess(started());
    }

    private static List<ShippingNoteInfo> notes(ShippingNoteInfo[] shippingNoteInfos) {
        return shippingNoteInfos == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(shippingNoteInfos));
    }

    private static List<ShippingNoteInfo> notStarted(List<ShippingNoteInfo> notes) {
        List<ShippingNoteInfo> result = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            if (!STARTED.containsKey(note.getShippingNoteNumber())) {
                result.add(note);
            }
        }
        return result;
    }

    private static List<ShippingNoteInfo> started() {
        return new ArrayList<>(STARTED.values());
    }
}
