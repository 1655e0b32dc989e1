/*
 * Starts a payment app's launcher activity through an explicit component when that package is
 * installed. Otherwise it replies to the page with state 0 and a not-installed message. The check
 * and the launch run inside a runnable posted to the bridge handler. A successful launch sends no
 * reply, and launch exceptions are only printed.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;

/****
 *
 * 打开支付宝客户端
 *
 * ****/
public class UiHandlerOpenAliStrategy implements IUiBridgeHandlerStrategy {
    /**
     * This package name is used both for the install check and as the package of the explicit
     * launch component.
     */
    private static final String ALI_PAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    @Override
    public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel jsMessageModel, CallBackFunction callBackFunction) {
        final Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        if (activity == null) {
            return;
        }

        Handler handler = bridgeHandlerParam.getHandler();
        if (handler != null && activity != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (checkInstalled(activity)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // If the package has no activity with this class name, startActivity
                            // throws, and the exception is only printed without a reply to the
                            // page.
                            ComponentName cn = new ComponentName(ALI_PAY_PACKAGE_NAME, "com.alipay.mobile.quinox.LauncherActivity");
                            intent.setComponent(cn);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifyToJsProgress(0, "未安装支付宝客户端", callBackFunction);
                    }

                }
            });
        }
    }

    /**
     * Unlike the helper in UiHandler, this one uses the callback without a null check, so callers
     * must pass a non-null callback.
     */
    private void notifyToJsProgress(int state, String msg, CallBackFunction function) {
        JSCallbackBean jsCallbackBean = new JSCallbackBean();
        jsCallbackBean.state = state;
        jsCallbackBean.msg = msg;
        function.onCallBack(JSON.toJSONString(jsCallbackBean));
    }

    /**
     * Asks PackageManager for the package info; NameNotFoundException means the package is not
     * installed and gives false.
     */
    private boolean checkInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ALI_PAY_PACKAGE_NAME, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }
}
