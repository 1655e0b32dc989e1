package com.cyvirel.x5webview.core.interfaces;

/**
 * Receives the value a script evaluated to.
 */
public interface JavascriptCallback {
    void onReceiveValue(String value);
}
