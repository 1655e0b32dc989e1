/*
 * Bridge strategy that downloads a file for the page: doStrategy checks the params and the front
 * activity, then posts downloadFile to the bridge's handler. downloadFile starts a DownloadManager
 * download into the activity's cache dir, and its callback reports the outcome to the page through
 * notifyToJs as a JSON callback bean.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.cyvirel.DownloadManager;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.common.utils.FileUtils;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;
import com.tonyodev.fetch2.Download;

import java.io.File;

/****
 *
 * 下载文件: the file at the params' url goes into the activity's cache dir; the page gets state 0
 * with the local path as data, or state 1 with the error.
 *
 * ****/
public class UiHandlerDownloadFileStrategy implements IUiBridgeHandlerStrategy {

    @Override
    public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel jsMessageModel, final CallBackFunction callBackFunction) {
        // Without params nothing happens, and the page gets no callback at all.
        if (jsMessageModel == null || jsMessageModel.getParamsObj() == null) {
            return;
        }

        // The front activity, held weakly by ActivityManager, supplies the cache dir; a missing
        // activity or an empty url also returns without a callback.
        final Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        final String url = jsMessageModel.getParamsObj().getString("url");
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }

        Handler handler = bridgeHandlerParam.getHandler();
        // If the bridge gives no handler, the download never starts and the page is not called
        // back.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadFile(url, activity, callBackFunction);
                }
            });
        }
    }

    private void downloadFile(String url, Activity activity, final CallBackFunction callBackFunction) {
        final String path = new File(activity.getCacheDir(), FileUtils.getFileName(url)).getAbsolutePath();
        DownloadManager.INSTANCE.download(url, path, new DownloadManager.FetchCallback() {
            @Override
            public void onCompleted(@NonNull Download download) {
                notifyToJs(0, "", path, callBackFunction);
            }

            @Override
            public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                // The page gets the fetch error's enum name as msg and null as data.
                notifyToJs(1, error.name(), null, callBackFunction);
            }
        });
    }

    private void notifyToJs(int state, String msg, String data, CallBackFunction function) {
        JSCallbackBean<String> jsCallbackBean = new JSCallbackBean<>();
        jsCallbackBean.state = state;
        jsCallbackBean.msg = msg;
        jsCallbackBean.data = data;
        function.onCallBack(JSON.toJSONString(jsCallbackBean));
    }
}
