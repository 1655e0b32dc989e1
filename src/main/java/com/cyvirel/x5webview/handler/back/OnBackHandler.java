package com.cyvirel.x5webview.handler.back;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.core.widget.BridgeWebView;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "historygoHandler": back goes back in the page, and closes the screen when the page cannot go
 * back; keeps the title (a fixed title wins over the page titles). The page calls apiName
 * "goBack" or "close".
 */
public class OnBackHandler extends DefaultHandler {
    private final BridgeWebView webView;
    private String fixedTitle;

    public OnBackHandler(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public String getHandlerName() {
        return "historygoHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        if (model == null) {
            return;
        }
        if (TextUtils.equals(model.getApiName(), "goBack")) {
            onWebViewBack();
        } else if (TextUtils.equals(model.getApiName(), "close")) {
            onFinish();
        }
    }

    public void onWebViewBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onFinish();
        }
    }

    /**
     * Closes the screen that shows the page.
     */
    public void onFinish() {
        if (bridgeHandlerParam != null && bridgeHandlerParam.getContext() instanceof Activity) {
            ((Activity) bridgeHandlerParam.getContext()).finish();
        }
    }

    /**
     * The page's title changed to title; shown unless a fixed title is set.
     */
    public void forword(String title) {
        if (TextUtils.isEmpty(fixedTitle)) {
            showTitle(title);
        }
    }

    public void setFixedTitle(String title) {
        fixedTitle = title;
        showTitle(title);
    }

    private void showTitle(String title) {
        if (bridgeHandlerParam != null && bridgeHandlerParam.getTopBarUiCallBack() != null) {
            bridgeHandlerParam.getTopBarUiCallBack().updateTitle(title);
        }
    }
}
