/*
 * Carries messages both ways between Java and a web page's JavaScript bridge. The send overloads
 * build BridgeMessage objects and register any reply callback under a generated id. queueMessage
 * holds each message in the startup queue until handleStartMessages drains it; after that it
 * escapes the JSON and runs it as a javascript: command, using a separate entry point below
 * KitKat. JSON fetched from the page via flushJsMessageQueue goes to processQueueMessage. There,
 * replies are matched to stored callbacks and requests are sent to a named handler from the
 * handler map or to the default handler.
 */
package com.cyvirel.x5webview.core.message;

import android.text.TextUtils;
import android.util.Log;

import com.cyvirel.x5webview.core.BridgeUUID;
import com.cyvirel.x5webview.core.interfaces.BridgeHandler;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.core.interfaces.IBridgeFunction;
import com.cyvirel.x5webview.core.interfaces.IJSBridge;
import com.cyvirel.x5webview.core.interfaces.JavascriptCallback;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function for bridge
 */
public class ImplBridgeFunction implements IBridgeFunction {
    private static final String TAG = "ImplBridgeFunction";
    /**
     * prepare to execute js
     */
    private IJSBridge mIJSBridge;
    /**
     * Non-null from construction until handleStartMessages runs; while non-null, queueMessage
     * appends here instead of running JavaScript.
     */
    private List<BridgeMessage>  startupMessageQueue;
    /**
     * all cb is saved in
     */
    private Map<String, CallBackFunction> responseCallbacks;
    /**
     * default handler  , handle messages which do not appoint handler
     * from  html web
     */
    private BridgeHandler defaultHandler;
    /**
     * registered handlers, keyed by handler name
     */
    private Map<String, BridgeHandler> messageHandlers;
    /**
     * the unique id used by each java callback
     */
    private long uniqueId = 0;
    /**
     * uniqueId for registering You must ensure that you call different javascript methods each time
     */
    private long uniqueJavaCbId = 0;
    /**
     * if sdk < kitkat ,there are some difference
     */
    private boolean isBelowKitKat = false;

    /**
     * isBelowKitKat is fixed here and picks the JavaScript execution path for every later send and
     * flush.
     */
    public ImplBridgeFunction(IJSBridge mIJSBridge, BridgeHandler defaultHandler, boolean isBelowKitKat) {
        this.mIJSBridge = mIJSBridge;
        this.defaultHandler = defaultHandler;
        this.isBelowKitKat = isBelowKitKat;
        init();
    }

    /**
     * initialization
     */
    private void init() {
        this.startupMessageQueue = new ArrayList<>();
        this.responseCallbacks = new HashMap<>();
        this.messageHandlers = new HashMap<>();
    }

    /**
     * Every send overload funnels into sendData; a null callback means no reply is expected, and a
     * null or empty handler name leaves the message without one.
     */
    @Override
    public boolean send(Object data, CallBackFunction responseCallback, String handlerName) {

        return sendData(data, responseCallback, handlerName);

    }

    @Override
    public boolean send(Object data, String handlerName) {

        return sendData(data, null, handlerName);

    }

    @Override
    public boolean send(CallBackFunction responseCallback, String handlerName) {

        return sendData(null, responseCallback, handlerName);
    }


    @Override
    public boolean send(String handlerName) {

        return sendData(null, null, handlerName);

    }

    @Override
    public boolean send(Object data, CallBackFunction responseCallback) {

        return sendData(data, responseCallback, null);

    }

    private boolean sendData(Object data, CallBackFunction responseCallback, String handlerName) {
        BridgeMessage m = new BridgeMessage();
        m.setData(data);
        if (responseCallback != null) {
            // The id is stored with the callback so that a later message from JavaScript whose
            // responseId equals it can be routed back in dealWithForJsResponse.
            String callbackId = BridgeUUID.INSTANCE.getUniqueIdForCallBack(uniqueId);
            responseCallbacks.put(callbackId, responseCallback);
            m.setCallbackId(callbackId);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        queueMessage(m);
        // Returns true in every case, including when the message only went into the startup queue.
        return true;
    }

    private void queueMessage(BridgeMessage m) {
        if (startupMessageQueue != null) {
            startupMessageQueue.add(m);
        } else {
            // The JSON is placed inside a single-quoted JavaScript string literal, so quotes and
            // backslashes must be escaped first.
            String messageJson = toEscapedJson(m);
            String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromObjC('%s');", messageJson);
            if (!isBelowKitKat) {
                mIJSBridge.executeJavascript(javascriptCommand);
            } else {
                mIJSBridge.executeJavascriptBelowKitKat(javascriptCommand);
            }
        }
    }

    @Override
    public void flushJsMessageQueue(JavascriptCallback callback) {
        if (!isBelowKitKat) {
            mIJSBridge.executeJavascript("WebViewJavascriptBridge._fetchQueue()", callback);
        } else {
            // Below KitKat no result comes back from executing script, so the callback is bound
            // under a fresh numeric id; pre-increment makes the first id "1". The script then
            // hands that id and the fetched queue to window.WVJB_INTERFACE.onResultForScript.
            String resultId = String.valueOf(++uniqueJavaCbId);
            mIJSBridge.bindJavascriptCallback(resultId, callback);
            String javascriptCommand = String.format("javascript:window.WVJB_INTERFACE.onResultForScript(%s,%s)", resultId, "WebViewJavascriptBridge._fetchQueue()");
            mIJSBridge.executeJavascriptBelowKitKat(javascriptCommand);
        }
    }

    @Override
    public void processQueueMessage(String messageJson) {
        // deserialize the message
        List<BridgeMessage> list = null;
        // Malformed JSON is logged and the whole batch is dropped, not just the bad message.
        try {
            list = BridgeMessage.toArrayList(messageJson);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        for (BridgeMessage m : list) {
            String responseId = m.getResponseId();
            // A responseId marks a reply to a message Java sent earlier; anything else is a
            // request started by JavaScript.
            if (!TextUtils.isEmpty(responseId)) {
                dealWithForJsResponse(m, responseId);
            } else {
                dealWithForJsRequest(m);
            }
        }
    }

    /**
     * deal with the message from JS the JS request
     *
     * @param m
     */
    private void dealWithForJsRequest(BridgeMessage m) {
        Log.d(TAG, "######dealWithForJsRequest: Start######");
        String responseId = m.getCallbackId();
        final CallBackFunction responseFunction;

        // A callback id from JavaScript means the page waits for a reply; otherwise a no-op
        // callback is used so handlers can call it either way.
        if (!TextUtils.isEmpty(responseId)) {
            responseFunction = initJsCallBackFunction(responseId);
        } else {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    // do nothing
                }
            };
        }

        BridgeHandler handler;
        if (!TextUtils.isEmpty(m.getHandlerName())) {
            handler = messageHandlers.get(m.getHandlerName());
        } else {
            handler = defaultHandler;
        }

        // A handler name with nothing registered gives null here, and the message is dropped
        // without a reply.
        if (handler != null) {
            try {
                // Exceptions from the handler, including one from null data, are caught and logged
                // so the remaining messages in the batch are still processed.
                handler.handle(m.getData().toString(), responseFunction);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "######dealWithForJsRequest: End######");

    }

    private void dealWithForJsResponse(BridgeMessage m, String responseId) {
        CallBackFunction responseFunction;
        // remove makes each stored callback one-shot, so the map does not keep callbacks that have
        // already been answered.
        responseFunction = responseCallbacks.remove(responseId);
        responseFunction.onCallBack(m.getResponseData().toString());
    }

    /**
     * serialize the message and escape it for use inside a single-quoted javascript string
     */
    private String toEscapedJson(BridgeMessage m) {
        String messageJson = m.toJson().toString();
        // Backslashes are doubled first so the backslashes added by later steps are not doubled
        // again; for example {"a":"x"} ends up as {\"a\":\"x\"}.
        messageJson = messageJson.replaceAll("\\\\", "\\\\\\\\");
        messageJson = messageJson.replaceAll("\"", "\\\\\"");
        messageJson = messageJson.replaceAll("'", "\\\\'");
        messageJson = messageJson.replaceAll("\n", "\\\\\n");
        messageJson = messageJson.replaceAll("\r", "\\\\\r");
        messageJson = messageJson.replaceAll("\f", "\\\\\f");
        return messageJson;
    }

    /**
     * The handler's reply is wrapped with the page's callback id and goes through queueMessage, so
     * a reply made before startup is queued like any other message.
     */
    private CallBackFunction initJsCallBackFunction(final String callbackId) {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                BridgeMessage m = new BridgeMessage(callbackId, data);
                queueMessage(m);
            }
        };
    }

    @Override
    public void registerHandler(BridgeHandler handler, BridgeHandlerParam params) {
        // Handlers without a name are ignored, since they could not be looked up by name.
        if (handler == null) return;
        if (TextUtils.isEmpty(handler.getHandlerName())) return;
        try {
            // A failing register is logged, but the handler is still stored; an existing handler
            // with the same name is replaced without its unRegister being called.
            handler.register(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageHandlers.put(handler.getHandlerName(), handler);
    }

    @Override
    public void unregisterHandler(BridgeHandler handler) {
        if (handler == null || TextUtils.isEmpty(handler.getHandlerName())) return;
        // unRegister is called on the passed instance, and only when some handler is registered
        // under its name.
        if (!messageHandlers.containsKey(handler.getHandlerName())) return;
        try {
            handler.unRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageHandlers.remove(handler.getHandlerName());
    }

    @Override
    public void unregisterHandler(String handlerName) {
        if (TextUtils.isEmpty(handlerName)) return;
        if (messageHandlers.containsKey(handlerName)) {
            // A name mapped to null stays in the map, because this early return skips the removal.
            if (messageHandlers.get(handlerName) == null) return;
            try {
                messageHandlers.get(handlerName).unRegister();
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageHandlers.remove(handlerName);
        }
    }

    @Override
    public void unregisterAllHandler() {
        // Entries are not removed inside the loop; the map is cleared afterwards, because removing
        // while iterating the key set would throw ConcurrentModificationException.
        for (String key : messageHandlers.keySet()) {
            if (messageHandlers.containsKey(key)) {
                if (messageHandlers.get(key) == null) continue;
                try {
                    messageHandlers.get(key).unRegister();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        messageHandlers.clear();

    }

    @Override
    public BridgeHandler getBridgeHandler(String handlerName) {
        return messageHandlers.get(handlerName);
    }

    @Override
    public void handleStartMessages() {
        // Once the queue is null, later calls do nothing.
        if (startupMessageQueue != null) {
            // clear the queue first so that queueMessage sends instead of queueing again
            List<BridgeMessage> pendingMessages = startupMessageQueue;
            startupMessageQueue = null;
            // Pending messages go out in the order they were queued.
            for (int i = 0; i < pendingMessages.size(); i++) {
                queueMessage(pendingMessages.get(i));
            }
        }
    }
}
