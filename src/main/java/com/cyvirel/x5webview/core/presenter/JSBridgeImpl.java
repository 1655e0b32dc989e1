package com.cyvirel.x5webview.core.presenter;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.cyvirel.common.handler.MainLooper;
import com.cyvirel.x5webview.core.interfaces.BridgeHandler;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.core.interfaces.IJSBridge;
import com.cyvirel.x5webview.core.interfaces.JavascriptCallback;
import com.cyvirel.x5webview.core.message.ImplBridgeFunction;
import com.cyvirel.x5webview.core.widget.BridgeWebView;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge of one web view: runs the bridge scripts in the page (always on the main thread),
 * puts the page side of the bridge into each loaded page, and keeps the handlers.
 */
public class JSBridgeImpl implements IJSBridge {
    /**
     * The page side of the bridge, in the assets.
     */
    private static final String BRIDGE_SCRIPT = "WebViewJavascriptBridge.js";
    private static final boolean BELOW_KITKAT = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    private final BridgeWebView webView;
    private final ImplBridgeFunction bridgeFunction;
    /**
     * Below KitKat, script results come back through WVJB_INTERFACE under these ids.
     */
    private final Map<String, JavascriptCallback> scriptCallbacks = new ConcurrentHashMap<>();
    private BridgeHandlerParam bridgeHandlerParam;
    private String bridgeScript;

    public JSBridgeImpl(BridgeWebView webView) {
        this.webView = webView;
        this.bridgeFunction = new ImplBridgeFunction(this, null, BELOW_KITKAT);
        if (BELOW_KITKAT) {
            webView.addJavascriptInterface(new ScriptResultInterface(), "WVJB_INTERFACE");
        }
    }

    /**
     * The parameters every handler registered later gets.
     */
    public void setBridgeHandlerParam(BridgeHandlerParam bridgeHandlerParam) {
        this.bridgeHandlerParam = bridgeHandlerParam;
    }

    public void registerHandler(BridgeHandler handler) {
        bridgeFunction.registerHandler(handler, bridgeHandlerParam);
    }

    public BridgeHandler getBridgeHandler(String handlerName) {
        return bridgeFunction.getBridgeHandler(handlerName);
    }

    public void unregisterAllHandler() {
        bridgeFunction.unregisterAllHandler();
    }

    /**
     * Calls the page's handler handlerName with data; cb (may be null) gets the page's answer.
     */
    public void send(Object data, CallBackFunction cb, String handlerName) {
        bridgeFunction.send(data, cb, handlerName);
    }

    /**
     * The page signalled new messages: fetch its queue and hand it to the handlers.
     */
    public void flushJsMessageQueue() {
        bridgeFunction.flushJsMessageQueue(new JavascriptCallback() {
            @Override
            public void onReceiveValue(String value) {
                String messages = unquote(value);
                if (!TextUtils.isEmpty(messages)) {
                    bridgeFunction.processQueueMessage(messages);
                }
            }
        });
    }

    /**
     * evaluateJavascript gives a string result JSON-quoted ("\"[...]\""), and "null" for none;
     * the below-KitKat path gives the plain string.
     */
    private static String unquote(String value) {
        if (value == null || "null".equals(value)) {
            return null;
        }
        if (value.startsWith("\"")) {
            return (String) JSON.parse(value);
        }
        return value;
    }

    /**
     * Puts the page side of the bridge into the loaded page, then sends what was held until now.
     */
    public void onPageFinished(WebView view, String url) {
        String script = getBridgeScript();
        if (script != null) {
            if (BELOW_KITKAT) {
                executeJavascriptBelowKitKat("javascript:" + script);
            } else {
                executeJavascript(script);
            }
        }
        bridgeFunction.handleStartMessages();
    }

    private String getBridgeScript() {
        if (bridgeScript == null) {
            try (InputStream in = webView.getContext().getAssets().open(BRIDGE_SCRIPT)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bridgeScript = out.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bridgeScript;
    }

    @Override
    public void executeJavascript(final String javascriptCommand) {
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(javascriptCommand, null);
            }
        });
    }

    @Override
    public void executeJavascript(final String javascriptCommand, final JavascriptCallback callback) {
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(javascriptCommand, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onReceiveValue(value);
                    }
                });
            }
        });
    }

    @Override
    public void executeJavascriptBelowKitKat(final String javascriptCommand) {
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(javascriptCommand);
            }
        });
    }

    @Override
    public void bindJavascriptCallback(String callbackId, JavascriptCallback callback) {
        scriptCallbacks.put(callbackId, callback);
    }

    /**
     * Below KitKat, the page answers script results here (as "WVJB_INTERFACE").
     */
    private class ScriptResultInterface {
        @JavascriptInterface
        public void onResultForScript(String id, String result) {
            JavascriptCallback callback = scriptCallbacks.remove(id);
            if (callback != null) {
                callback.onReceiveValue(result);
            }
        }
    }
}
