package com.cyvirel.x5webview.handler.notify;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "notificationCenterHandler": the notification center handler of the base fragment.
 * It has no api yet: every call is ignored.
 */
public class NotificationCenterHandler extends DefaultHandler {

    @Override
    public String getHandlerName() {
        return "notificationCenterHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
    }
}
