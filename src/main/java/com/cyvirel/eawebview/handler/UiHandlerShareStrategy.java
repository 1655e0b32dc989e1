/*
 * Handles the share call through YDShareUtils on the bridge handler's thread. With a logo and no
 * id it shows a poster share; with a logo and an id it shows a mini-program share. All page params
 * are turned into a string map and passed on whole. Without a logo, an activity or a handler,
 * nothing is shown.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.eawebview.share.YDShareUtils;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;

import java.util.Map;

public class UiHandlerShareStrategy extends com.cyvirel.x5webview.handler.ui.UiHandlerShareStrategy {

    /***
     * 分享
     * 有id：分享小程序
     * 无id：分享海报
     * 均需要logo
     *
     */
    @Override
    public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel jsMessageModel, CallBackFunction callBackFunction) {
        if (jsMessageModel == null || jsMessageModel.getParamsObj() == null) {
            return;
        }
        Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        Handler handler = bridgeHandlerParam.getHandler();
        // This stays null if the params cannot be parsed as a string map. The id branch checks for
        // that, while the poster branch passes the value on as it is.
        Map<String, String> param = null;
        String logo = jsMessageModel.getParamsObj().getString("logo");
        String id = jsMessageModel.getParamsObj().getString("id");

        YDShareUtils ydShareUtils = new YDShareUtils(activity);
        try {
            // Round-trips the params through JSON text so that each value is read as a String; for
            // example, a numeric id of 12 becomes "12".
            param = JSONObject.parseObject(jsMessageModel.getParamsObj().toJSONString(), new TypeReference<Map<String, String>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An effectively final copy, so the anonymous runnables can capture it.
        Map<String, String> finalParam = param;
        if (handler != null && activity != null && !TextUtils.isEmpty(logo)) {
            if (TextUtils.isEmpty(id)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ydShareUtils.showSharePoster(finalParam, callBackFunction);
                    }
                });
            } else if (param != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ydShareUtils.showMiniProgram(finalParam, callBackFunction);
                    }
                });
            }
        }
    }

}
