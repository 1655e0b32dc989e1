/*
 * Drives the page's location calls and the background location service under Robolectric and
 * checks the replies, the settings that get stored and how far the platform library has got for a
 * note. Each test resets the library's static state and then starts a fresh main screen, so page
 * calls always meet a blank platform. The service tests grant location access, enable GPS, create
 * the service and feed it simulated fixes. After each fix, platformSend sends to the library, and
 * the failure code it gets back (not authenticated, note not started, or "ok") shows which step
 * the service has reached.
 */
package com.cyvirel.eawebview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.testing.AppHarness;
import com.cyvirel.tms.MainActivity;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The page's "mapServiceHandler" calls and LocationServer's own reporting to the freight platform.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Filled in once per test instance with the application Robolectric built for that test; the
     * settings reads and writes and the platform calls below all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // The reset is a static call, so whatever it clears is shared by every test in the JVM; it
        // runs before startMain so nothing the main screen does on start meets state left by an
        // earlier test.
        LocationOpenApi.reset();
        main = AppHarness.startMain();
    }

    /**
     * Builds the params object that the page sends: one order holding a single shipping note with
     * the given number. The same shape is what "start" stores under orderInfo and what the last
     * test saves directly.
     */
    private static JSONObject order(String noteNumber) {
        JSONObject note = new JSONObject();
        note.put("shippingNoteNumber", noteNumber);
        note.put("serialNumber", "0000");
        JSONObject order = new JSONObject();
        order.put("driverName", "张三");
        order.put("vehicleNumber", "沪A12345");
        order.put("remark", "");
        order.put("ltdId", "1");
        order.put("shippingNoteInfos", new JSONArray(Collections.singletonList(note)));
        return order;
    }

    /**
     * Every reply the handler gives is kept in order, so a test can read the final answer with
     * last() or an earlier one from values.
     */
    private AppHarness.Replies map(String apiName, Object params) throws Exception {
        return AppHarness.call(main, "mapServiceHandler", apiName, params);
    }

    /**
     * Gives null once the order has been cleared, which is what the stop test checks for.
     */
    private String storedOrder() {
        return Locstorage.getSettingNote(app, "location", "orderInfo");
    }

    /** The platform's answer to a send of this note: "ok" or the failure code. */
    private String platformSend(String noteNumber) {
        ShippingNoteInfo note = new ShippingNoteInfo();
        note.setShippingNoteNumber(noteNumber);
        // A one-element array lets the anonymous listener write the result. It is read as soon as
        // send returns, so a failure that is reported later, or not at all, leaves "ok".
        String[] code = {"ok"};
        LocationOpenApi.send(app, "", "", "", new ShippingNoteInfo[]{note}, new OnSendResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> notes) {
            }

            @Override
            public void onFailure(String failure, String msg, List<ShippingNoteInfo> notes) {
                code[0] = failure;
            }
        });
        return code[0];
    }

    /**
     * The permissions and the enabled GPS provider are set before the service is created, so the
     * simulated fixes below reach it; the idle then runs anything its creation posted to the main
     * looper.
     */
    private LocationManager startServer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationServer.class).create();
        AppHarness.idle();
        return manager;
    }

    /**
     * Latitude is the only field that varies, so the tests can tell the stored fixes apart.
     * Elapsed time is minute × 61 s in nanoseconds (minute 1 → 61e9, minute 2 → 122e9), so
     * consecutive fixes lie just over a minute apart. The long literal keeps the product from
     * overflowing int.
     */
    private static void fix(LocationManager manager, double lat, int minute) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(minute * 61_000_000_000L);
        shadowOf(manager).simulateLocation(fix);
        AppHarness.idle();
    }

    /**
     * Each call answers state 0, and after start the stored order's first note carries the number
     * that was sent.
     */
    @Test
    public void authThenStartThenSendEachSucceedAndStartStoresTheOrder() throws Exception {
        assertEquals(0, map("auth", order("SN1")).last().getIntValue("state"));
        assertEquals(0, map("start", order("SN1")).last().getIntValue("state"));
        assertEquals("SN1", JSON.parseObject(storedOrder()).getJSONArray("shippingNoteInfos")
                .getJSONObject(0).getString("shippingNoteNumber"));
        assertEquals(0, map("send", order("SN1")).last().getIntValue("state"));
    }

    /**
     * Sending before the note is started answers -1. Restart then replies twice: its first reply
     * has state -1 and its last has state 0, and the send that follows succeeds, which shows the
     * note is running again.
     */
    @Test
    public void sendBeforeStartFailsAndANotStartedRestartStartsTheNoteAgain() throws Exception {
        map("auth", order("SN2"));
        assertEquals(-1, map("send", order("SN2")).last().getIntValue("state"));

        AppHarness.Replies restart = map("restart", order("SN2"));
        assertEquals(-1, JSON.parseObject(restart.values.get(0)).getIntValue("state"));
        assertEquals(0, restart.last().getIntValue("state"));
        assertEquals(0, map("send", order("SN2")).last().getIntValue("state"));
    }

    /**
     * A stop for a different note leaves the stored order in place; only a stop for the stored
     * note clears it. A second stop for the already-stopped note still answers state 0, with the
     * fixed text as data.
     */
    @Test
    public void stopClearsTheStoredOrderOnlyForItsOwnNote() throws Exception {
        map("auth", order("SN3"));
        map("start", order("SN3"));
        map("stop", order("SN4"));
        assertNotNull(storedOrder());

        assertEquals(0, map("stop", order("SN3")).last().getIntValue("state"));
        assertNull(storedOrder());
        JSONObject ended = JSON.parseObject(map("stop", order("SN3")).values.get(0));
        assertEquals("已结束", ended.getString("data"));
        assertEquals(0, ended.getIntValue("state"));
    }

    @Test
    public void getDeviceIdGivesTheSameIdEveryTime() throws Exception {
        String first = map("getDeviceId", null).last().getString("data");
        // 36 is the length of a hyphenated UUID string; the second call must give back the same
        // value.
        assertEquals(36, first.length());
        assertEquals(first, map("getDeviceId", null).last().getString("data"));
    }

    @Test
    public void aFixWithoutAStoredOrderIsKeptAndNothingGoesToThePlatform() {
        fix(startServer(), 31.1, 1);

        JSONArray stored = JSON.parseArray(Locstorage.getSettingNote(app, "location", "location"));
        assertEquals(1, stored.size());
        assertEquals(31.1, stored.getJSONObject(0).getDoubleValue("lat"), 1e-9);
        assertEquals(LocationOpenApi.NOT_AUTHENTICATED, platformSend("SN5"));
    }

    /**
     * The first fix only gets as far as authentication (NOTE_NOT_STARTED), and the second starts
     * the note (send is "ok"). Stopping the note directly through the library then shows that the
     * third fix starts it again. All three fixes stay in the stored list.
     */
    @Test
    public void withAStoredOrderTheFixesAuthenticateThenStartThenSend() {
        Locstorage.saveSettingNote(app, "location", Collections.singletonMap("orderInfo", order("SN6")));
        LocationManager manager = startServer();

        fix(manager, 31.1, 1);
        assertEquals(LocationOpenApi.NOTE_NOT_STARTED, platformSend("SN6"));
        fix(manager, 31.2, 2);
        assertEquals("ok", platformSend("SN6"));

        ShippingNoteInfo note = new ShippingNoteInfo();
        note.setShippingNoteNumber("SN6");
        // Stops the note without the service knowing; both listener callbacks are ignored because
        // only the next fix's effect is checked.
        LocationOpenApi.stop(app, "", "", "", new ShippingNoteInfo[]{note}, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> notes) {
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        fix(manager, 31.3, 3);
        assertEquals("ok", platformSend("SN6"));
        assertEquals(3, JSON.parseArray(Locstorage.getSettingNote(app, "location", "location")).size());
    }
}
