/*
 * Replies to the page with the app's version name and code. On the bridge handler's thread it
 * builds a Version object, places it in a JSCallbackBean with state 1, and sends the JSON string
 * through the callback. With no current activity or no handler, no reply is sent at all.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyvirel.common.Platform;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;
import com.google.gson.annotations.Expose;

/****
 *
 * 获取本地APP版本号
 *
 * ****/
public class UiHandlerAppVersionStrategy implements IUiBridgeHandlerStrategy {
    private static final String TAG = HandlerConstants.TAG;

    @Override
    public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel jsMessageModel, CallBackFunction callBackFunction) {
        Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        if (activity == null) {
            return;
        }

        Handler handler = bridgeHandlerParam.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSCallbackBean jsCallbackBean = new JSCallbackBean();
                    // The version code is sent as a string, so a code of 42 reaches the page as
                    // "42" and not as a number.
                    Version version = new Version(Platform.getVersionName(activity), String.valueOf(Platform.getVersionCode(activity)));
                    jsCallbackBean.state = 1;
                    jsCallbackBean.data = version;
                    Log.d(TAG, "AppVersion: " + JSON.toJSONString(jsCallbackBean));
                    callBackFunction.onCallBack(JSON.toJSONString(jsCallbackBean));
                }
            });

        }
    }

    /**
     * This is the payload placed in the bean's data field, and deviceType is fixed to Android.
     */
    private static class Version {
        @Expose
        public String deviceType = "Android";
        @Expose
        public String versionName;
        @Expose
        public String versionCode;

        public Version(String versionName, String versionCode) {
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

    }
}
