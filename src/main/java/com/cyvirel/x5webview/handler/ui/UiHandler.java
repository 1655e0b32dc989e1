package com.cyvirel.x5webview.handler.ui;

import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;

/**
 * "uiHandler": runs the strategy made for the call's apiName. Subclasses make the strategies;
 * here there are none, so every call is ignored.
 */
public class UiHandler extends DefaultHandler {

    @Override
    public String getHandlerName() {
        return "uiHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        if (model == null) {
            return;
        }
        IUiBridgeHandlerStrategy strategy = createUiHandlerStrategy(model.getApiName());
        if (strategy != null) {
            strategy.doStrategy(bridgeHandlerParam, model, function);
        }
    }

    /**
     * The strategy for apiName, or null when there is none.
     */
    public IUiBridgeHandlerStrategy createUiHandlerStrategy(String apiName) {
        return null;
    }
}
