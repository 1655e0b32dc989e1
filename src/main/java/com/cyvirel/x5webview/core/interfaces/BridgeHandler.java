package com.cyvirel.x5webview.core.interfaces;

import com.cyvirel.x5webview.handler.BridgeHandlerParam;

/**
 * A native handler the page reaches by name through the bridge.
 */
public interface BridgeHandler {
    String getHandlerName();

    void handle(String data, CallBackFunction function) throws Exception;

    void register(BridgeHandlerParam param) throws Exception;

    void unRegister();
}
