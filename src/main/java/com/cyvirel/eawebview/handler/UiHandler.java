/*
 * Maps a bridge API name sent by the web page to a strategy object that handles it, and falls back
 * to the parent handler for any name not matched here. Most names get their own strategy class,
 * while the cookie sync and isApp calls are answered by inline strategies. A new strategy instance
 * is created on each lookup, so no state carries over between calls.
 */
package com.cyvirel.eawebview.handler;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;

public class UiHandler extends com.cyvirel.x5webview.handler.ui.UiHandler {
    /**
     * These are the API names exactly as the page sends them, compared case-sensitively through
     * TextUtils.equals; "share" is matched as a literal instead.
     */
    public final String DOWNLOAD_FILE = "downloadFile";
    public final String OPEN_BROWSER = "openBrowser";
    public final String SYNC_COOKIE = "syncCookie";
    public final String OPEN_ALI_PAY_APP = "openAliPayApp";
    public final String IS_APP = "isApp";
    public final String APP_VERSION = "getAppVersion";
    public final String DOWNLOAD_APP = "downloadApp";

    @Override
    public IUiBridgeHandlerStrategy createUiHandlerStrategy(String apiName) {
        Log.d("BRIDGE_DEBUG", "createUiHandlerStrategy: "+apiName);
        if (TextUtils.equals(apiName, "share")) {
            return new UiHandlerShareStrategy();
        }else if (TextUtils.equals(apiName, SYNC_COOKIE)){
            return new IUiBridgeHandlerStrategy() {
                @Override
                public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel model, CallBackFunction callBackFunction) {
                    // Writes in-memory cookies to storage: flush exists from API 21, and older
                    // releases use CookieSyncManager instead. No reply is sent to the page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                }
            };
        }
        else if (TextUtils.equals(apiName, DOWNLOAD_FILE)) {
            return new UiHandlerDownloadFileStrategy();
        }  else if (TextUtils.equals(apiName, OPEN_BROWSER)) {
            return new UiHandlerOpenBrowserStrategy();
        } else if (TextUtils.equals(apiName, OPEN_ALI_PAY_APP)) {
            return new UiHandlerOpenAliStrategy();
        }else if (TextUtils.equals(apiName, IS_APP)) {
            return new IUiBridgeHandlerStrategy() {
                @Override
                public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel model, CallBackFunction callBackFunction) {
                    // Answers with state 1 and a fixed message, so the page can tell it is running
                    // inside the app.
                    notifyToJsProgress(1,"在APP中",callBackFunction);
                }
            };
        }else if (TextUtils.equals(apiName, APP_VERSION)) {
            return new UiHandlerAppVersionStrategy();
        }else if (TextUtils.equals(apiName, DOWNLOAD_APP)) {
            return new UiHandlerUpgradeStrategy();
        }
        // Names not matched above, including null or empty ones, go to the parent implementation.
        return super.createUiHandlerStrategy(apiName);
    }
    /**
     * Sends a JSCallbackBean with the given state and message as a JSON string; nothing is sent
     * when the callback is null.
     */
    private void notifyToJsProgress(int state,String msg,CallBackFunction function) {
            if (function != null) {
                JSCallbackBean jsCallbackBean = new JSCallbackBean();
                jsCallbackBean.state = state;
                jsCallbackBean.msg = msg;
                function.onCallBack(JSON.toJSONString(jsCallbackBean));
            }
    }

}
