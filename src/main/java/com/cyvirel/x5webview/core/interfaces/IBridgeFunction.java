/*
 * Declares the native half of the page bridge: five send overloads that differ only in which of
 * data, reply callback and handler name they take, pulling the page's queue, and a handler
 * registry.
 */
package com.cyvirel.x5webview.core.interfaces;

import com.cyvirel.x5webview.handler.BridgeHandlerParam;

/**
 * The native side of the bridge: messages to the page, the page's queue, and the handlers.
 */
public interface IBridgeFunction {
    boolean send(Object data, CallBackFunction responseCallback, String handlerName);

    boolean send(Object data, String handlerName);

    boolean send(CallBackFunction responseCallback, String handlerName);

    boolean send(String handlerName);

    boolean send(Object data, CallBackFunction responseCallback);

    /**
     * JSBridgeImpl unquotes the value this callback receives and, if it is not empty, passes it to
     * processQueueMessage.
     */
    void flushJsMessageQueue(JavascriptCallback callback);

    void processQueueMessage(String messageJson);

    void registerHandler(BridgeHandler handler, BridgeHandlerParam params);

    void unregisterHandler(BridgeHandler handler);

    void unregisterHandler(String handlerName);

    void unregisterAllHandler();

    BridgeHandler getBridgeHandler(String handlerName);

    /**
     * JSBridgeImpl calls this right after it injects the bridge script on page load.
     */
    void handleStartMessages();
}
