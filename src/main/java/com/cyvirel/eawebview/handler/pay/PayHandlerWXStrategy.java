/*
 * Handles a JS bridge request to pay with WeChat: it reads the order fields from the params,
 * builds a WE_CHAT_PAY BasePay whose listener answers JS through callBackFunction, and posts pay()
 * to the bridge's Handler. A type of "0", the default when absent, fills a PayReq from partnerId,
 * prepayId, package, nonceStr, timeStamp and sign; any other type fills a mini program request
 * from userName and path. Replies carry state 0 on success, 1 on error or cancel and -1 when
 * WeChat is not installed, while a missing activity, handler or required field ends the call with
 * no reply.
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

public class PayHandlerWXStrategy implements IUiBridgeHandlerStrategy {

    private final PayLifeCycleObserver mPayLifecycleObserver = new PayLifeCycleObserver();

    @Override
    public void doStrategy(BridgeHandlerParam bridgeParams, BridgeHandlerParserModel parserModel, CallBackFunction callBackFunction) {
        JSONObject jsonObject = parserModel.getParamsObj();

        if (jsonObject == null) {
            return;
        }
        // Declared final and assigned in exactly one branch below, so each path must set it before
        // the builder uses it.
        final BasePay.PayParameter parameter;


        Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        String appId = jsonObject.getString("appId");
        String partnerId = jsonObject.getString("partnerId");
        String prepayId = jsonObject.getString("prepayId");
        String packageValue = jsonObject.getString("package");
        String nonceStr = jsonObject.getString("nonceStr");
        String timeStamp = jsonObject.getString("timeStamp");
        String sign = jsonObject.getString("sign");
        String userName = jsonObject.getString("userName");
        String path = jsonObject.getString("path");
        String type = jsonObject.getString("type");
        Handler handler = bridgeParams.getHandler();

        if (type == null) {
            type = "0";
        }
        if (type.equals("0")) {
            // appId is passed through to the PayReq but is not checked here, unlike the other
            // PayReq fields.
            if (activity == null || handler == null || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(packageValue) || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp) || TextUtils.isEmpty(sign)) {
                return;
            }
            parameter = new BasePay.PayParameter().weChatParameter(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
        } else {
            // Any type other than "0", for example "1", takes this branch and needs only userName
            // and path.
            if (activity == null || handler == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) {
                return;
            }
            parameter = new BasePay.PayParameter().weChatMiniProgramParameter(userName, path);
        }

        final BasePay basePay = new BasePay.PayBuilder()
                .activity(activity)
                .payType(BasePay.PayType.WE_CHAT_PAY)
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
            notifyToJsProgress(-1, "未安装微信客户端", callBackFunction);
            return;
        }
        // Only an AppCompatActivity exposes getLifecycle here; for other activities the observer
        // is not attached and the payment still proceeds.
        if (activity instanceof AppCompatActivity) {
            mPayLifecycleObserver.setBasePay(basePay);
            ((AppCompatActivity) activity).getLifecycle().addObserver(mPayLifecycleObserver);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                basePay.pay();
            }
        });
    }

    /**
     * Same reply format as the Alipay strategy: state 0 on finish, 1 with the error text or the
     * cancel message, -1 when the client is missing.
     */
    private void notifyToJsProgress(int status, String msg, CallBackFunction callBackFunction) {
        JSCallbackBean<String> callbackBean = new JSCallbackBean<>();
        callbackBean.state = status;
        callbackBean.msg = msg;
        callBackFunction.onCallBack(JSON.toJSONString(callbackBean));
    }
}
