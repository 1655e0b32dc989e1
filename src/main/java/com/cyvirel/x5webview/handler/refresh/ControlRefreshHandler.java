/*
 * Reads the enable flag from the page's call and applies it to the refresh layout, turning the
 * pull-to-reload gesture on or off. The page gets no answer, because function is never called.
 */
package com.cyvirel.x5webview.handler.refresh;

import com.cyvirel.common.handler.MainLooper;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.core.widget.RefreshWebLayout;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "controlRefreshHandler": the page turns pull-to-refresh on or off (params {"enable": true|false}).
 */
public class ControlRefreshHandler extends DefaultHandler {
    private final RefreshWebLayout refreshWebLayout;

    /**
     * refreshWebLayout is null when the fragment's layout has none; calls are then ignored.
     */
    public ControlRefreshHandler(RefreshWebLayout refreshWebLayout) {
        this.refreshWebLayout = refreshWebLayout;
    }

    @Override
    public String getHandlerName() {
        return "controlRefreshHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        if (model == null || refreshWebLayout == null) {
            return;
        }
        // getBooleanValue gives false when enable is missing or null. For example, params {} turns
        // the gesture off.
        final boolean enable = model.getParamsObj().getBooleanValue("enable");
        // The view is changed through MainLooper.runOnUiThread, so the change happens on the main
        // thread whatever thread handle runs on.
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshWebLayout.setEnabled(enable);
            }
        });
    }
}
