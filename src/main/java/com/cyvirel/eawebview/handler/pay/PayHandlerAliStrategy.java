/*
 * Handles a JS bridge request to pay with Alipay: it reads sign, alipayUrl and type from the
 * request params, builds an ALI_PAY BasePay whose listener answers JS through callBackFunction,
 * and posts pay() to the bridge's Handler. The reply is a fastjson-serialized JSCallbackBean whose
 * state is 0 on success, 1 on error or cancel, and -1 when the client is not installed. The
 * strategy keeps one PayLifeCycleObserver, which is given the newest BasePay on each call and
 * added to the current AppCompatActivity's lifecycle before pay() is posted.
 */
package com.cyvirel.eawebview.handler.pay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.eawebview.pay.BasePay;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;

public class PayHandlerAliStrategy implements IUiBridgeHandlerStrategy {

    private final PayLifeCycleObserver mPayLifecycleObserver = new PayLifeCycleObserver();

    @Override
    public void doStrategy(BridgeHandlerParam bridgeParams, BridgeHandlerParserModel parserModel, CallBackFunction callBackFunction) {
        JSONObject jsonObject = parserModel.getParamsObj();

        // This check and the ones below return without calling callBackFunction, so JS gets no
        // reply when params, activity, handler or the type's sign or alipayUrl are missing.
        if (jsonObject == null) {
            return;
        }

        Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        String sign = jsonObject.getString("sign");
        String alipayUrl = jsonObject.getString("alipayUrl");
        String type = jsonObject.getString("type");
        Handler handler = bridgeParams.getHandler();

        // A missing type means the SDK path, so type defaults to "0"; any other value, such as
        // "1", selects alipayUrl instead.
        if (type == null) {
            type = "0";
        }
        // The value the type pays with, sign for "0" and alipayUrl otherwise, must be non-empty.
        if (activity == null || handler == null || TextUtils.isEmpty(type.equals("0") ? sign : alipayUrl)) {
            return;
        }
        // sdk支付用 sign,h5用alipayUrl

        final BasePay.PayParameter parameter = new BasePay.PayParameter().aliParameter(type.equals("0") ? sign : alipayUrl, type);
        final BasePay basePay = new BasePay.PayBuilder()
                .activity(activity)
                .payType(BasePay.PayType.ALI_PAY)
                .parameters(parameter)
                .listener(new BasePay.PayResultListener() {
                    @Override
                    public void onPayFinished() {
                        notifyToJsProgress(0, "", callBackFunction);
                    }

                    @Override
                    public void onPayError(String error) {
                        notifyToJsProgress(1, error, callBackFunction);
                    }

                    @Override
                    public void onPayCanceled() {
                        notifyToJsProgress(1, "用户取消支付", callBackFunction);
                    }
                }).build();
        // 需要判断当前是否允许支付
        if (!basePay.checkInstalled()) {
            notifyToJsProgress(-1, "未安装支付宝客户端", callBackFunction);
            return;
        }
        if (activity instanceof AppCompatActivity) {
            mPayLifecycleObserver.setBasePay(basePay);
            ((AppCompatActivity) activity).getLifecycle().addObserver(mPayLifecycleObserver);
        }

        // pay() runs later on the bridge Handler's thread rather than inline; results come back
        // only through the listener above, not from this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                basePay.pay();
            }
        });
    }

    /**
     * Builds the reply sent to JS; for example onPayError("timeout") yields a bean with state 1
     * and msg "timeout", serialized by fastjson.
     */
    private void notifyToJsProgress(int status, String msg, CallBackFunction callBackFunction) {
        JSCallbackBean<String> callbackBean = new JSCallbackBean<>();
        callbackBean.state = status;
        callbackBean.msg = msg;
        callBackFunction.onCallBack(JSON.toJSONString(callbackBean));
    }
}
