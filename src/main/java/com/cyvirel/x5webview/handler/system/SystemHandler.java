package com.cyvirel.x5webview.handler.system;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "systemHandler": the system handler of the base fragment.
 * It has no api yet: every call is ignored.
 */
public class SystemHandler extends DefaultHandler {

    @Override
    public String getHandlerName() {
        return "systemHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
    }
}
