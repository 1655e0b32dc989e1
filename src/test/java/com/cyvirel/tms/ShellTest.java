/*
 * Covers the app shell under Robolectric: splash consent, the start of a returning user, the main
 * screen's page loading, error view, back handling and chrome client answers, the external entry
 * activity's URL check, and the page's permission and service calls. Start state lives in the
 * preferences that prefs() opens, which tests seed or read back. The static WebViewPresenter.URL
 * and MainActivity fields are shared across tests, so a test that changes them puts them back or
 * resets them first. Page calls go through AppHarness, which gives back the handler's replies in
 * order.
 */
package com.cyvirel.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app shell: start, consent on the splash screen, the main screen and the WeChat entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The same preferences file that EaApplication reads, so tests can set or check the first-run
     * and privacy flags.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(EaApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunAgreeNeedsBothBoxesThenOpensMainAndIsRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View agree = dialog.findViewById(R.id.btn_agree);
        // Agree stays disabled until both boxes are checked; checking only one is not enough.
        assertFalse(agree.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_agreement)).setChecked(true);
        assertFalse(agree.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        assertTrue(agree.isEnabled());

        agree.performClick();

        // Agreeing starts the main screen and stores first-run false and privacy accepted.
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
        // Each link starts the same document screen, and extra_type selects which document it
        // shows.
        assertEquals("agreement", agreement.getStringExtra("extra_type"));
        dialog.findViewById(R.id.tv_privacy).performClick();
        assertEquals("privacy", shadowOf(splash).getNextStartedActivity().getStringExtra("extra_type"));

        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The default is true, so this holds whether the flag was never written or was written as
        // true; exit stores nothing false.
        assertTrue(prefs().getBoolean(EaApplication.IS_FIRST_RUN, true));
    }

    @Test
    public void returningUserGoesStraightToMain() {
        // commit() writes synchronously, so the flags are in place before the splash screen reads
        // them.
        prefs().edit().putBoolean(EaApplication.IS_FIRST_RUN, false).putBoolean(EaApplication.IS_PRIVACY_ACCEPTED, true).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No dialog for a returning user; the splash screen moves straight on.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserStartIsTrackedAndStartsTheLocationServiceWhoseEventsThePageReads() throws Exception {
        AppHarness.backend();
        Application app = RuntimeEnvironment.getApplication();
        LiteORMUtil.getInstance(app).saveUserInfo(new UserEntity("token-start", "u1"));
        prefs().edit().putBoolean(EaApplication.IS_FIRST_RUN, false).putBoolean(EaApplication.IS_PRIVACY_ACCEPTED, true).commit();
        // Clears the static main-screen reference so that no main screen left by an earlier test
        // is visible during the start below.
        MainActivity.instance = null;

        ((EaApplication) app).onCreate();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationServer.class.getName(), started.getComponent().getClassName());
        // The start event reaches the backend from background work, so the main looper is run and
        // the backend is polled for events under this token, for up to 10 s.
        AppHarness.waitFor(() -> {
            try {
                return !AppHarness.backend().events("token-start").isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject event = AppHarness.backend().events("token-start").get(0);
        assertEquals("1001-APP启动", event.getString("eventId"));

        // Created with the same intent that the start used; create sets serviceOn and destroy
        // clears it.
        ServiceController<LocationServer> service = Robolectric.buildService(LocationServer.class, started).create();
        assertTrue(MainActivity.serviceOn);
        service.destroy();
        assertFalse(MainActivity.serviceOn);
        // The track log read through the page must hold the entries the service wrote on start and
        // on destroy and none with the failure word; deleteTrack leaves the empty array "[]".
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

        // A 404 for a page under the app URL must replace the page content with the error view.
        main.webFragment.bridgeWebViewClient.onReceivedHttpError(main.webFragment.mWebView,
                AppHarness.request(WebViewPresenter.URL + "/index.html"), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found",
                        Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0])));
        ViewGroup content = ((WebviewBaseFragmentBinding) main.webFragment.rootDataBinding).customContent;
        View errorView = content.getChildAt(0);
        assertEquals(main.getString(R.string.net_error), ((TextView) errorView).getText().toString());

        // A blank page is loaded first, so the last-loaded check below proves that the click
        // reloaded the app URL.
        main.webFragment.mWebView.loadUrl("about:blank");
        errorView.performClick();

        // After the click the content view is back as the first child.
        assertEquals(main.webFragment.contentDatabinding.getRoot(), content.getChildAt(0));
        assertEquals(WebViewPresenter.URL, shadowOf(main.webFragment.mWebView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        MainActivity main = AppHarness.startMain();
        // With history, back goes back in the page once and the screen stays open; without
        // history, back finishes it.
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
    public void pageFileChoosersMediaRequestsAndAlertsAreAnswered() {
        MainActivity main = AppHarness.startMain();
        WebView web = main.webFragment.mWebView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // As on a device, the public folders lie inside the external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());

        chrome.onShowFileChooser(web, uris -> { }, accepting("video/*"));
        Intent video = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        assertEquals("content", video.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());

        chrome.onShowFileChooser(web, uris -> { }, accepting("image/*"));
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(main.getApplication()).grantPermissions(asked);
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        List<String> answers = new ArrayList<>();
        // A media request from another origin is denied and one from the app URL is granted, in
        // that order.
        chrome.onPermissionRequest(mediaRequest("https://other.example", answers));
        chrome.onPermissionRequest(mediaRequest(WebViewPresenter.URL, answers));
        assertEquals(Arrays.asList("deny", "grant"), answers);

        boolean[] done = {false};
        // The alert counts as handled, and its result is confirmed at once.
        assertTrue(chrome.onJsAlert(web, WebViewPresenter.URL, "saved", new JsResult(result -> done[0] = true)));
        assertTrue(done[0]);
    }

    /**
     * Only the accepted type varies; the other answers are empty because only the accept type is
     * checked.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Records each grant or deny in order, so the test can check what was answered for each
     * origin.
     */
    private static PermissionRequest mediaRequest(String origin, List<String> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        };
    }

    @Test
    public void weChatEntryTakesASameOriginPageOnlyAndOpensTheSplash() {
        String before = WebViewPresenter.URL;
        // Prefixed with the host, "@evil.example/…" would become a URL whose host is evil.example.
        // So the URL must stay as it was, and the splash screen still opens and the entry activity
        // finishes.
        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxappextendobject_extInfo", "@evil.example/pay?id=1")).setup().get();
        assertEquals(before, WebViewPresenter.URL);
        assertEquals(SplashActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());

        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxappextendobject_extInfo", "/h5/waybill?id=7")).setup();
        // A plain path is appended to the host with "&device=0" added, for example host +
        // "/h5/waybill?id=7&device=0".
        assertEquals(EAConfigs.getHOST() + "/h5/waybill?id=7&device=0", WebViewPresenter.URL);
        assertNotEquals(before, WebViewPresenter.URL);
        // URL is static, so it is put back to keep later tests loading the usual page.
        WebViewPresenter.URL = before;
    }

    @Test
    public void pagePermissionChecksAndServiceStartGoThroughTheMainScreen() throws Exception {
        MainActivity main = AppHarness.startMain();
        // Answers "0" before location access is granted and "1" after; requestPermission must ask
        // for fine location.
        assertEquals("0", AppHarness.call(main, "CommUtil", "checkLocationPermission", null).last().getString("data"));
        AppHarness.call(main, "CommUtil", "requestPermission", null);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("1", AppHarness.call(main, "CommUtil", "checkLocationPermission", null).last().getString("data"));

        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // With notifications turned off the check answers "0"; openService must start
        // LocationServer.
        assertEquals("0", AppHarness.call(main, "CommUtil", "checkNotificationPermission", null).last().getString("data"));

        AppHarness.call(main, "CommUtil", "openService", null);
        assertEquals(LocationServer.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }
}
