/*
 * Bundles what a bridge handler needs: the context, an Android Handler, the JSBridgeImpl, the
 * target url, the top-bar callback and the refresh layout. It is filled field by field through
 * Builder. JSBridgeImpl.setBridgeHandlerParam stores it and passes it to each handler registered
 * afterwards, and DefaultHandler keeps it until unRegister.
 */
package com.cyvirel.x5webview.handler;

import android.content.Context;
import android.os.Handler;

import com.cyvirel.x5webview.core.presenter.JSBridgeImpl;
import com.cyvirel.x5webview.core.widget.RefreshWebLayout;
import com.cyvirel.x5webview.view.IBaseWebView;

/**
 * What a handler gets when it is registered.
 */
public class BridgeHandlerParam {
    /**
     * There are no setters, so after build() these fields change only through the Builder that
     * made the object.
     */
    private Handler handler;
    private Context context;
    private JSBridgeImpl jsBridge;
    private String targetUrl;
    /**
     * OnBackHandler and TopBarHandler check this for null before use, so it may be left unset.
     */
    private IBaseWebView topBarUiCallBack;
    private RefreshWebLayout refreshWebLayout;

    public Handler getHandler() {
        return handler;
    }

    public Context getContext() {
        return context;
    }

    public JSBridgeImpl getJsBridge() {
        return jsBridge;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public IBaseWebView getTopBarUiCallBack() {
        return topBarUiCallBack;
    }

    public RefreshWebLayout getRefreshWebLayout() {
        return refreshWebLayout;
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance, and build() returns it without
         * copying. Setting a field after build() therefore changes the object already handed out,
         * and two build() calls return the same object.
         */
        private final BridgeHandlerParam param = new BridgeHandlerParam();

        public Builder handler(Handler handler) {
            param.handler = handler;
            return this;
        }

        public Builder context(Context context) {
            param.context = context;
            return this;
        }

        public Builder jsBridge(JSBridgeImpl jsBridge) {
            param.jsBridge = jsBridge;
            return this;
        }

        public Builder targetUrl(String targetUrl) {
            param.targetUrl = targetUrl;
            return this;
        }

        public Builder topBarUiCallBack(IBaseWebView topBarUiCallBack) {
            param.topBarUiCallBack = topBarUiCallBack;
            return this;
        }

        public Builder refreshWebLayout(RefreshWebLayout refreshWebLayout) {
            param.refreshWebLayout = refreshWebLayout;
            return this;
        }

        public BridgeHandlerParam build() {
            return param;
        }
    }
}
