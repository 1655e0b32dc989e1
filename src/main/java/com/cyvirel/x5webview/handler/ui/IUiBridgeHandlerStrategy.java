/*
 * One action for one apiName, chosen by UiHandler or PaymentHandler and given the registration
 * parameters, the parsed call and the page's callback.
 */
package com.cyvirel.x5webview.handler.ui;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;

/**
 * What uiHandler does for one apiName.
 */
public interface IUiBridgeHandlerStrategy {
    void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel model, CallBackFunction callBackFunction);
}
