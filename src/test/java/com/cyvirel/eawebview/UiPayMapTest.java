package com.cyvirel.eawebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cyvirel.testing.AppHarness;
import com.cyvirel.testing.AppHarness.Replies;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.tms.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * uiHandler's strategies, the payments and the map sheet, reached through the handlers the main screen registered.
 */
@RunWith(RobolectricTestRunner.class)
public class UiPayMapTest {
    /** WeChat's signing certificate, as the SDK checks it before it hands WeChat a request. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * A local server answering every path with its own name as body, except paths ending in "missing" (404) and
     * in ".png" (a 400x300 PNG image).
     */
    private String serve() throws Exception {
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png.toByteArray() : path.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JSONObject params(Object... keyValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void appVersionComesFromTheManifestAndIsAppSaysSo() throws Exception {
        MainActivity main = AppHarness.startMain();
        JSONObject version = AppHarness.call(main, "uiHandler", "getAppVersion", new JSONObject()).last();
        assertEquals(1, version.getIntValue("state"));
        assertEquals("1.0.0", version.getJSONObject("data").getString("versionName"));
        assertEquals("1", version.getJSONObject("data").getString("versionCode"));
        assertEquals("Android", version.getJSONObject("data").getString("deviceType"));

        assertEquals(1, AppHarness.call(main, "uiHandler", "isApp", new JSONObject()).last().getIntValue("state"));
    }

    @Test
    public void downloadAppShowsProgressThenOpensTheInstallerForTheFile() throws Exception {
        String base = serve();
        MainActivity main = AppHarness.startMain();
        File apk = new File(main.getCacheDir(), "app.apk");

        AppHarness.call(main, "uiHandler", "downloadApp", params("url", base + "/app.apk?v=2"));
        AppHarness.waitFor(() -> apk.length() == "/app.apk".length() && ShadowDialog.getLatestDialog() != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(progress.findViewById(R.id.progress_bar) != null);
        AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(main).peekNextStartedActivity() != null;
        });

        Intent install = shadowOf(main).getNextStartedActivity();
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.cyvirel.tms.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals("/app.apk".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(apk.toPath()));

        // A second download is heard by its own callback alone: the first dialog stays closed, one installer opens.
        AppHarness.call(main, "uiHandler", "downloadApp", params("url", base + "/app2.apk"));
        AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(progress.isShowing());
        assertEquals("app2.apk", shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void downloadFileRepliesTheLocalPathOrTheError() throws Exception {
        String base = serve();
        MainActivity main = AppHarness.startMain();

        Replies ok = AppHarness.call(main, "uiHandler", "downloadFile", params("url", base + "/files/report.pdf"));
        AppHarness.waitFor(() -> !ok.values.isEmpty());
        File file = new File(main.getCacheDir(), "report.pdf");
        assertEquals(0, ok.last().getIntValue("state"));
        assertEquals(file.getAbsolutePath(), ok.last().getString("data"));
        assertEquals("/files/report.pdf", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Replies failed = AppHarness.call(main, "uiHandler", "downloadFile", params("url", base + "/missing"));
        AppHarness.waitFor(() -> !failed.values.isEmpty());
        assertEquals(1, failed.last().getIntValue("state"));
        assertNull(failed.last().getString("data"));
        assertEquals(1, ok.values.size());
    }

    @Test
    public void openBrowserStartsTheUrlOrSaysNoAppCanOpenIt() throws Exception {
        MainActivity main = AppHarness.startMain();
        String url = "https://example.com/help";

        AppHarness.call(main, "uiHandler", "openBrowser", params("url", url));
        AppHarness.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("未找到可以打开此文件类型的应用", ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        AppHarness.call(main, "uiHandler", "openBrowser", params("url", url));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void shareNeedsALogoAndWeChatThenSendsTheFetchedLogoAsThumbnail() throws Exception {
        String base = serve();
        MainActivity main = AppHarness.startMain();
        assertTrue(AppHarness.call(main, "uiHandler", "share", params("title", "货源", "url", "https://example.com/g/1")).values.isEmpty());
        JSONObject reply = AppHarness.call(main, "uiHandler", "share", params("title", "货源", "url", "https://example.com/g/1", "logo", "https://example.com/l.png")).last();
        assertEquals(1, reply.getIntValue("state"));
        assertEquals("未安装微信客户端", reply.getString("msg"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Replies shared = AppHarness.call(main, "uiHandler", "share", params("title", "货源", "id", "gh_1", "path", "/p", "url", "https://example.com/g/1", "logo", base + "/logo.png"));
        AppHarness.waitFor(() -> !shared.values.isEmpty());
        assertEquals(0, shared.last().getIntValue("state"));
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("gh_1", sent.getStringExtra("_wxminiprogram_username"));
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, thumbnail.getWidth());
        assertEquals(113, thumbnail.getHeight());

        Replies noLogo = AppHarness.call(main, "uiHandler", "share", params("title", "货源", "url", "https://example.com/g/1", "logo", base + "/missing"));
        AppHarness.waitFor(() -> !noLogo.values.isEmpty());
        assertEquals("微信分享失败", noLogo.last().getString("msg"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void weChatPayWithoutWeChatRepliesNotInstalled() throws Exception {
        MainActivity main = AppHarness.startMain();
        Replies replies = AppHarness.call(main, "paymentHandler", "weChatPay", params("appId", "wx1", "partnerId", "p",
                "prepayId", "pre", "package", "Sign=WXPay", "nonceStr", "n", "timeStamp", "1", "sign", "s"));
        assertEquals(1, replies.values.size());
        assertEquals(-1, replies.last().getIntValue("state"));
        assertEquals("未安装微信客户端", replies.last().getString("msg"));
    }

    @Test
    public void aliPayNeedsTheAppAndRepliesTheTaskOutcome() throws Exception {
        MainActivity main = AppHarness.startMain();
        assertEquals(-1, AppHarness.call(main, "paymentHandler", "aliPay", params("sign", "order")).last().getIntValue("state"));

        install("com.eg.android.AlipayGphone");
        Replies unpaid = AppHarness.call(main, "paymentHandler", "aliPay", params("sign", "order"));
        AppHarness.waitFor(() -> !unpaid.values.isEmpty());
        assertEquals(1, unpaid.last().getIntValue("state"));
        assertEquals("用户取消支付", unpaid.last().getString("msg"));

        PayTask.setNextResult("4000", "订单支付失败", "");
        Replies failed = AppHarness.call(main, "paymentHandler", "aliPay", params("sign", "order"));
        AppHarness.waitFor(() -> !failed.values.isEmpty());
        assertEquals(1, failed.last().getIntValue("state"));
        assertEquals("订单支付失败", failed.last().getString("msg"));

        PayTask.setNextResult("9000", "", "ok");
        Replies paid = AppHarness.call(main, "paymentHandler", "aliPay", params("sign", "order"));
        AppHarness.waitFor(() -> !paid.values.isEmpty());
        assertEquals(0, paid.last().getIntValue("state"));

        AppHarness.call(main, "paymentHandler", "aliPay", params("type", "1", "alipayUrl", "alipays://platformapi/pay?o=1"));
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, h5.getAction());
        assertEquals("alipays://platformapi/pay?o=1", h5.getDataString());
    }

    @Test
    public void openMapToastsWithoutMapsAndOffersOnlyTheInstalledOne() throws Exception {
        MainActivity main = AppHarness.startMain();
        JSONObject place = params("type", "0", "lat", "30.5", "lng", "114.25", "name", "仓库");

        AppHarness.call(main, "mapUtilHandler", "openMap", place);
        assertEquals("请先安装地图", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        install("com.autonavi.minimap");
        AppHarness.call(main, "mapUtilHandler", "openMap", place);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sheet.isShowing());
        assertArrayEquals(new CharSequence[]{"高德地图"}, shadowOf(sheet).getItems());

        shadowOf(sheet).clickOnItem(0);
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        assertTrue(navigate.getDataString().startsWith("androidamap://route?"));
        assertTrue(navigate.getDataString().contains("dlat=30.5&dlon=114.25&dname=" + Uri.encode("仓库")));

        install("com.tencent.map");
        AppHarness.call(main, "mapUtilHandler", "openMap", place);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("qqmap://map/routeplan?type=drive&"));
    }
}
