package com.cyvirel.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvirel.eawebview.EaApplication;
import com.cyvirel.eawebview.WebViewPresenter;
import com.cyvirel.eawebview.util.LocationServer;
import com.cyvirel.testing.AppHarness;
import com.cyvirel.tms.config.EAConfigs;
import com.cyvirel.tms.db.LiteORMUtil;
import com.cyvirel.tms.user.UserEntity;
import com.cyvirel.tms.wxapi.WXEntryActivity;
import com.cyvirel.x5webview.databinding.WebviewBaseFragmentBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The app shell: start, consent on the splash screen, the main screen and the WeChat entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(EaApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunAgreeNeedsBothBoxesThenOpensMainAndIsRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View agree = dialog.findViewById(R.id.btn_agree);
        assertFalse(agree.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_agreement)).setChecked(true);
        assertFalse(agree.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        assertTrue(agree.isEnabled());

        agree.performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean(EaApplication.IS_FIRST_RUN, true));
        assertTrue(prefs().getBoolean(EaApplication.IS_PRIVACY_ACCEPTED, false));
    }

    @Test
    public void linksOpenTheDocumentsAndExitCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("agreement", agreement.getStringExtra("extra_type"));
        dialog.findViewById(R.id.tv_privacy).performClick();
        assertEquals("privacy", shadowOf(splash).getNextStartedActivity().getStringExtra("extra_type"));

        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(prefs().getBoolean(EaApplication.IS_FIRST_RUN, true));
    }

    @Test
    public void returningUserGoesStraightToMain() {
        prefs().edit().putBoolean(EaApplication.IS_FIRST_RUN, false).putBoolean(EaApplication.IS_PRIVACY_ACCEPTED, true).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserStartIsTrackedAndStartsTheLocationServiceWhoseEventsThePageReads() throws Exception {
        AppHarness.backend();
        Application app = RuntimeEnvironment.getApplication();
        LiteORMUtil.getInstance(app).saveUserInfo(new UserEntity("token-start", "u1"));
        prefs().edit().putBoolean(EaApplication.IS_FIRST_RUN, false).putBoolean(EaApplication.IS_PRIVACY_ACCEPTED, true).commit();
        MainActivity.instance = null;

        ((EaApplication) app).onCreate();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationServer.class.getName(), started.getComponent().getClassName());
        AppHarness.waitFor(() -> {
            try {
                return !AppHarness.backend().events("token-start").isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject event = AppHarness.backend().events("token-start").get(0);
        assertEquals("1001-APP启动", event.getString("eventId"));

        ServiceController<LocationServer> service = Robolectric.buildService(LocationServer.class, started).create();
        assertTrue(MainActivity.serisOn);
        service.destroy();
        assertFalse(MainActivity.serisOn);
        MainActivity main = AppHarness.startMain();
        String tracks = AppHarness.call(main, "CommUtil", "getTrack", null).last().getString("data");
        assertTrue(tracks.contains("appsever开启成功"));
        assertTrue(tracks.contains("定位服务销毁"));
        assertFalse(tracks.contains("失败"));
        AppHarness.call(main, "CommUtil", "deleteTrack", null);
        assertEquals("[]", AppHarness.call(main, "CommUtil", "getTrack", null).last().getString("data"));
    }

    @Test
    public void mainScreenLoadsThePageAndANetworkErrorShowsTheErrorViewThatReloads() {
        MainActivity main = AppHarness.startMain();
        assertEquals(WebViewPresenter.URL, shadowOf(main.webFragment.mWebView).getLastLoadedUrl());

        main.webFragment.bridgeWebViewClient.onReceivedHttpError(main.webFragment.mWebView,
                AppHarness.request(WebViewPresenter.URL + "/index.html"), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found",
                        Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0])));
        ViewGroup content = ((WebviewBaseFragmentBinding) main.webFragment.rootDataBinding).customContent;
        View errorView = content.getChildAt(0);
        assertEquals(main.getString(R.string.net_error), ((TextView) errorView).getText().toString());

        main.webFragment.mWebView.loadUrl("about:blank");
        errorView.performClick();

        assertEquals(main.webFragment.contentDatabinding.getRoot(), content.getChildAt(0));
        assertEquals(WebViewPresenter.URL, shadowOf(main.webFragment.mWebView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        MainActivity main = AppHarness.startMain();
        shadowOf(main.webFragment.mWebView).setCanGoBack(true);
        main.onBackPressed();
        AppHarness.idle();
        assertEquals(1, shadowOf(main.webFragment.mWebView).getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowOf(main.webFragment.mWebView).setCanGoBack(false);
        main.onBackPressed();
        AppHarness.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void weChatEntryTakesASameOriginPageOnlyAndOpensTheSplash() {
        String before = WebViewPresenter.URL;
        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxappextendobject_extInfo", "@evil.example/pay?id=1")).setup().get();
        assertEquals(before, WebViewPresenter.URL);
        assertEquals(SplashActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());

        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxappextendobject_extInfo", "/h5/waybill?id=7")).setup();
        assertEquals(EAConfigs.getHOST() + "/h5/waybill?id=7&device=0", WebViewPresenter.URL);
        assertNotEquals(before, WebViewPresenter.URL);
        WebViewPresenter.URL = before;
    }

    @Test
    public void pagePermissionChecksAndServiceStartGoThroughTheMainScreen() throws Exception {
        MainActivity main = AppHarness.startMain();
        assertEquals("0", AppHarness.call(main, "CommUtil", "checkLocationPermission", null).last().getString("data"));
        AppHarness.call(main, "CommUtil", "requestPermission", null);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("1", AppHarness.call(main, "CommUtil", "checkLocationPermission", null).last().getString("data"));

        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("0", AppHarness.call(main, "CommUtil", "checkNotificationPermission", null).last().getString("data"));

        AppHarness.call(main, "CommUtil", "openService", null);
        assertEquals(LocationServer.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }
}
