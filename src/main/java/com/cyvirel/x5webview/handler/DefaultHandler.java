package com.cyvirel.x5webview.handler;

import com.cyvirel.x5webview.core.interfaces.BridgeHandler;

/**
 * Base of the handlers: keeps the parameters it was registered with.
 */
public abstract class DefaultHandler implements BridgeHandler {
    protected BridgeHandlerParam bridgeHandlerParam;

    @Override
    public void register(BridgeHandlerParam param) throws Exception {
        this.bridgeHandlerParam = param;
    }

    @Override
    public void unRegister() {
        bridgeHandlerParam = null;
    }
}
