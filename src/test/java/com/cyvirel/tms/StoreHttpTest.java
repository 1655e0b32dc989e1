package com.cyvirel.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.testing.AppHarness;
import com.cyvirel.tms.db.LiteORMUtil;
import com.cyvirel.tms.http.CommonHttpConsts;
import com.cyvirel.tms.http.CommonHttpUtil;
import com.cyvirel.tms.http.HttpCallback;
import com.cyvirel.tms.location.LocationModal;
import com.cyvirel.tms.server.TmsStubServer;
import com.cyvirel.tms.track.TrackConstants;
import com.cyvirel.tms.user.UserEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;

/**
 * CommUtil's store, tracking and location jobs and the HTTP calls they make to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreHttpTest {

    private static JSONObject params(String... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static JSONObject comm(MainActivity main, String apiName, JSONObject params) throws Exception {
        return AppHarness.call(main, "CommUtil", apiName, params).last();
    }

    private static LiteORMUtil store() {
        return LiteORMUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until no HTTP call is queued or running and every callback has run. */
    private static void settle() throws InterruptedException {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        do {
            AppHarness.waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            AppHarness.idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
    }

    private static void feedFix(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void trackedEventsGoToSaveBatchUnderTheTokenAndNothingIsSentAfterLogout() throws Exception {
        MainActivity main = AppHarness.startMain();
        TmsStubServer backend = AppHarness.backend();
        comm(main, "updateUserInfo", params("token", "tok-track", "appUserId", "u-7"));
        comm(main, "addTrack", params("eventId", "9001", "eventName", "页面", "eventData", "打开运单"));
        settle();
        comm(main, "login-password", null);
        settle();

        List<JSONObject> events = backend.events("tok-track");
        assertEquals(2, events.size());
        JSONObject page = events.get(0);
        assertEquals("9001", page.getString("eventId"));
        assertEquals("页面", page.getString("eventName"));
        assertEquals("打开运单", page.getString("eventData"));
        assertEquals("u-7", page.getString("createUserId"));
        assertEquals(36, page.getString("deviceId").length());
        assertEquals(TrackConstants.EventId.USERBEHAVIOUR_01.getValue(), events.get(1).getString("eventId"));
        assertEquals("用户使用密码登录", events.get(1).getString("eventData"));
        assertTrue(ShadowLog.getLogsForTag("http").stream().noneMatch(log -> log.msg.contains("tok-track")));

        comm(main, "logout", null);
        int before = backend.requestCount(CommonHttpConsts.SaveBatch);
        comm(main, "login-password", null);
        comm(main, "addTrack", params("eventId", "9002"));
        settle();
        assertEquals(before, backend.requestCount(CommonHttpConsts.SaveBatch));
    }

    @Test
    public void getLocationUploadsTheFixOnlyWithAnInTransitBillAndThenDeletesOnlyThatFix() throws Exception {
        MainActivity main = AppHarness.startMain();
        TmsStubServer backend = AppHarness.backend();
        comm(main, "updateUserInfo", params("token", "tok-fix", "appUserId", "u-8"));
        feedFix(31.2304, 121.4737);
        int checks = backend.requestCount(CommonHttpConsts.DriverInTransitBillCode);

        comm(main, "getLocation", null);
        settle();
        assertEquals(checks + 1, backend.requestCount(CommonHttpConsts.DriverInTransitBillCode));
        assertTrue(backend.trajectories("tok-fix").isEmpty());
        assertTrue(store().queryLocations().isEmpty());

        backend.putInTransitBill("tok-fix", "WB-001");
        LocationModal earlier = new LocationModal();
        earlier.setLat(30.9);
        store().saveLocation(earlier);
        comm(main, "getLocation", null);
        settle();
        List<JSONObject> tracks = backend.trajectories("tok-fix");
        assertEquals(1, tracks.size());
        assertEquals(31.2304, tracks.get(0).getDoubleValue("lat"), 1e-9);
        assertEquals(121.4737, tracks.get(0).getDoubleValue("lon"), 1e-9);
        assertEquals(1, store().queryLocations().size());
        assertEquals(30.9, store().queryLocations().get(0).getLat(), 1e-9);
        backend.putInTransitBill("tok-fix", null);
    }

    @Test
    public void getLocLocationReturnsTheStoredFixesAndDeleteLocLocationClearsThem() throws Exception {
        MainActivity main = AppHarness.startMain();
        for (double lat : new double[]{30.1, 30.2}) {
            LocationModal modal = new LocationModal();
            modal.setLat(lat);
            modal.setLon(120.5);
            store().saveLocation(modal);
        }

        JSONObject reply = comm(main, "getLocLocation", null);
        assertEquals(0, reply.getIntValue("state"));
        JSONArray fixes = JSON.parseArray(reply.getString("data"));
        assertEquals(2, fixes.size());
        assertEquals(30.1, fixes.getJSONObject(0).getDoubleValue("lat"), 1e-9);
        assertEquals(30.2, fixes.getJSONObject(1).getDoubleValue("lat"), 1e-9);
        assertEquals(2, store().queryLocations().size());

        assertEquals("删除成功", comm(main, "deleteLocLocation", null).getString("data"));
        assertEquals("[]", comm(main, "getLocLocation", null).getString("data"));
    }

    @Test
    public void httpCallbackPassesOnlyASuccessfulBeanToOnSuccess() throws Exception {
        AppHarness.backend();
        List<String> got = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int ret, String msg, JSONObject data) {
                got.add(ret + ":" + data.getString("token"));
            }
        };
        CommonHttpUtil.getUserDetail(callback);
        settle();
        callback.onSuccess(new Response<>(null, null));
        assertTrue(got.isEmpty());

        store().saveUserInfo(new UserEntity("tok-detail", "u-9"));
        CommonHttpUtil.getUserDetail(callback);
        settle();
        assertEquals(Collections.singletonList("200:tok-detail"), got);
    }

    @Test
    public void deviceRepliesNameTheBrandTheChannelAndInstalledApps() throws Exception {
        MainActivity main = AppHarness.startMain();
        assertEquals(Build.MANUFACTURER + Build.MODEL + Build.VERSION.SDK_INT + "android" + Build.VERSION.RELEASE,
                comm(main, "getAndroidBrand", null).getString("data"));
        assertEquals("huawei", comm(main, "getChannel", null).getString("data"));
        assertEquals("1", comm(main, "isAppInstalled", params("packageName", main.getPackageName())).getString("data"));
        assertEquals("0", comm(main, "isAppInstalled", params("packageName", "com.example.absent")).getString("data"));
    }
}
