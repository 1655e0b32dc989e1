package com.cyvirel.x5webview.handler.uploadlog;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "uploadLogHandler": the log upload handler of the base fragment.
 * It has no api yet: every call is ignored.
 */
public class UploadLogHandler extends DefaultHandler {

    @Override
    public String getHandlerName() {
        return "uploadLogHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
    }
}
