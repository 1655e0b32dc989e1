package com.cyvirel.x5webview.handler.systemcomponent;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "systemComponentHandler": the system component handler of the base fragment.
 * It has no api yet: every call is ignored.
 */
public class SystemComponentHandler extends DefaultHandler {

    @Override
    public String getHandlerName() {
        return "systemComponentHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
    }
}
