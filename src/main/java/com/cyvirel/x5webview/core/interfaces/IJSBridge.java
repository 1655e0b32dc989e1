package com.cyvirel.x5webview.core.interfaces;

/**
 * Runs scripts in the page for the bridge.
 */
public interface IJSBridge {
    void executeJavascript(String javascriptCommand);

    void executeJavascript(String javascriptCommand, JavascriptCallback callback);

    void executeJavascriptBelowKitKat(String javascriptCommand);

    void bindJavascriptCallback(String callbackId, JavascriptCallback callback);
}
