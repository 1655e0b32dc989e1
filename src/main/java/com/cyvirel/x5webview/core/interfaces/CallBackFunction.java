package com.cyvirel.x5webview.core.interfaces;

/**
 * Carries a reply (JSON text) back to the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
