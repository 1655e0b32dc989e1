/*
 * Parses the page's call, picks one of the two payment strategies by apiName and runs it with the
 * registration parameters and the page's callback. Answering the page is left to the strategy.
 * Each strategy object is made once per handler and reused for every call.
 */
package com.cyvirel.x5webview.handler.pay;

import com.cyvirel.eawebview.handler.pay.PayHandlerAliStrategy;
import com.cyvirel.eawebview.handler.pay.PayHandlerWXStrategy;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;

/**
 * Bridge handler for "paymentHandler": apiName "aliPay" pays through Alipay, "weChatPay" through
 * WeChat; any other apiName is ignored without a callback.
 */
public class PaymentHandler extends DefaultHandler {
    public static final String ALI_PAY = "aliPay";
    public static final String WE_CHAT_PAY = "weChatPay";

    private final PayHandlerAliStrategy mAliStrategy = new PayHandlerAliStrategy();
    private final PayHandlerWXStrategy mWXStrategy = new PayHandlerWXStrategy();

    @Override
    public String getHandlerName() {
        return "paymentHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        // A null apiName has to return here, because a switch on a null String throws
        // NullPointerException.
        if (model == null || model.getApiName() == null) {
            return;
        }
        IUiBridgeHandlerStrategy strategy;
        switch (model.getApiName()) {
            case ALI_PAY:
                strategy = mAliStrategy;
                break;
            case WE_CHAT_PAY:
                strategy = mWXStrategy;
                break;
            default:
                return;
        }
        // bridgeHandlerParam is whatever register stored; it is null after unRegister, and the
        // strategy receives it as it is.
        strategy.doStrategy(bridgeHandlerParam, model, function);
    }
}
