package com.cyvirel.eawebview.handler;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * Bridge handler "permissionHandler": registered by WebFragment, but the page has no apiName for
 * it, so every call is ignored.
 */
public class PermissionHandler extends DefaultHandler {

    @Override
    public String getHandlerName() {
        return "permissionHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
    }
}
