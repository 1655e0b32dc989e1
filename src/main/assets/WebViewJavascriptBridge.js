/*
 * The page side of the bridge: the page calls native handlers by name and answers native calls.
 * Native code puts this script into every loaded page; a second injection does nothing.
 * Messages use the fields of BridgeMessage: data, callbackId, handlerName, responseId, responseData.
 * Only block comments: below KitKat the script is loaded as one javascript: URL.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }

    var QUEUE_URL = 'wvjbscheme://__WVJB_QUEUE_MESSAGE__';
    var sendQueue = [];
    var handlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var messagingIframe;

    /* Navigating the hidden iframe tells native code to fetch the queue. */
    function signalNative() {
        if (!messagingIframe) {
            messagingIframe = document.createElement('iframe');
            messagingIframe.style.display = 'none';
            document.documentElement.appendChild(messagingIframe);
        }
        messagingIframe.src = QUEUE_URL;
    }

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        signalNative();
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({handlerName: handlerName, data: data}, responseCallback);
    }

    function send(data, responseCallback) {
        doSend({data: data}, responseCallback);
    }

    /* Native code reads the queued messages; the queue is emptied. */
    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendQueue);
        sendQueue = [];
        return messageQueueString;
    }

    /* A message from native code: an answer to a page call, or a call of a page handler. */
    function _handleMessageFromObjC(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                delete responseCallbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var handler = handlers[message.handlerName];
        if (!handler) {
            return;
        }
        var callbackId = message.callbackId;
        handler(message.data, function (responseData) {
            if (callbackId) {
                doSend({responseId: callbackId, responseData: responseData});
            }
        });
    }

    window.WebViewJavascriptBridge = {
        registerHandler: registerHandler,
        callHandler: callHandler,
        send: send,
        _fetchQueue: _fetchQueue,
        _handleMessageFromObjC: _handleMessageFromObjC
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
