/*
 * Opens the url parameter sent by the page in whatever external app handles a VIEW intent for it,
 * or shows a toast when no app can. The call returns silently when the params, url, activity or
 * handler is missing. It never replies to the page.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ea.net.utils.ToastUtils;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;

/****
 *
 * 用外部应用打开链接
 *
 * ****/
public class UiHandlerOpenBrowserStrategy implements IUiBridgeHandlerStrategy {

    @Override
    public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel jsMessageModel, final CallBackFunction callBackFunction) {
        if (jsMessageModel == null || jsMessageModel.getParamsObj() == null) {
            return;
        }

        final Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        // A missing url key or an empty string stops the call below. No format check is made, so
        // any string Uri.parse accepts is tried.
        final String url = jsMessageModel.getParamsObj().getString("url");

        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }

        Handler handler = bridgeHandlerParam.getHandler();
        if (handler != null && activity != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity guards startActivity, which would throw
                    // ActivityNotFoundException if no app matched the intent.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.show("未找到可以打开此文件类型的应用");
                    }
                }
            });

        }
    }
}
