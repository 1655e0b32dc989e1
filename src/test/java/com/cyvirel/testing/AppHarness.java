package com.cyvirel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.tms.config.EAConfigs;
import com.cyvirel.tms.server.TmsStubServer;
import com.cyvirel.x5webview.core.interfaces.BridgeHandler;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as the page and the host do: starts the main screen, calls a registered handler
 * with a page message, waits for background work, and shares one backend stand-in (on the port
 * that the build passes as tms.host).
 */
public final class AppHarness {
    private static TmsStubServer backend;

    private AppHarness() {
    }

    public static MainActivity startMain() {
        // FileProvider keeps the folders of the first test that used it for the whole JVM, while
        // Robolectric gives each test new ones.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * The page message {"apiName": apiName, "params": params} handed to the handler the main screen
     * registered under handlerName.
     */
    public static Replies call(MainActivity main, String handlerName, String apiName, Object params) throws Exception {
        BridgeHandler handler = main.webFragment.mJSBridgeImpl.getBridgeHandler(handlerName);
        JSONObject message = new JSONObject();
        message.put("apiName", apiName);
        message.put("params", params);
        Replies replies = new Replies();
        handler.handle(message.toJSONString(), replies);
        idle();
        return replies;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The backend stand-in at EAConfigs' host, started once.
     */
    public static synchronized TmsStubServer backend() throws Exception {
        if (backend == null) {
            backend = new TmsStubServer(URI.create(EAConfigs.getHOST()).getPort());
            backend.start();
        }
        return backend;
    }

    /**
     * A GET request of url, as the WebView hands it to its client.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * What a handler answered, in order.
     */
    public static class Replies implements CallBackFunction {
        public final List<String> values = new ArrayList<>();

        @Override
        public synchronized void onCallBack(String data) {
            values.add(data);
        }

        public synchronized JSONObject last() {
            return values.isEmpty() ? null : JSON.parseObject(values.get(values.size() - 1));
        }
    }
}
