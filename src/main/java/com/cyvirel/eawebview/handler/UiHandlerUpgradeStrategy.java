/*
 * Downloads an APK from the url the page sends into the app's cache directory, shows a progress
 * dialog while it downloads, then opens the installer for it. doStrategy checks the activity and
 * posts downloadApk to the bridge handler. downloadApk deletes any earlier file with the same
 * name, builds the dialog and registers DownloadManager callbacks. The dialog appears on start and
 * its bar follows progress. On completion the dialog is dismissed a second later and installApk
 * runs. On error the error name is shown in a toast and the dialog closes. The page gets no reply.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.ea.net.utils.ToastUtils;
import com.cyvirel.DownloadManager;
import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.common.utils.FileUtils;
import com.cyvirel.permission.utils.FileProvider7;
import com.cyvirel.tms.R;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.ui.IUiBridgeHandlerStrategy;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.List;

/****
 *
 * 版本升级
 *
 * ****/
public class UiHandlerUpgradeStrategy implements IUiBridgeHandlerStrategy {
    private static final String TAG = HandlerConstants.TAG;

    @Override
    public void doStrategy(BridgeHandlerParam bridgeHandlerParam, BridgeHandlerParserModel jsMessageModel, final CallBackFunction callBackFunction) {
        if (jsMessageModel == null || jsMessageModel.getParamsObj() == null) {
            return;
        }

        final Activity activity = ActivityManager.INSTANCE.getCurrentActivity();
        // The activity must be alive here. It is checked again for finishing inside downloadApk,
        // because the posted runnable runs later.
        if (activity != null && !activity.isDestroyed()) {
            final String url = jsMessageModel.getParamsObj().getString("url");
            final Handler handler = bridgeHandlerParam.getHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadApk(url,activity,handler);
                }
            });
        }
    }


    public void downloadApk(String url, final Activity activity, final Handler handler) {
        if (activity.isFinishing()) {
            return;
        }
        String fileDir = activity.getCacheDir().getAbsolutePath();
        // The file name comes from the url, so urls that end in the same name share one cache
        // file; deleting it first makes the download write a fresh file.
        final File file = new File(fileDir, FileUtils.getFileName(url));
        if(file.exists()){
            file.delete();
        }
        final MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        // Touches outside cannot close the dialog, so it stays until completion or an error
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        DialogCustomViewExtKt.customView(dialog,R.layout.layout_common_loading,null,false,false,false,false);
        ProgressBar progressBar = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.progress_bar);
        DownloadManager.INSTANCE.download(url, file.getAbsolutePath(), new DownloadManager.FetchCallback() {
            @Override
            public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
               dialog.show();
            }

            @Override
            public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                // getProgress is a percentage, which matches a progress bar's default maximum of
                // 100.
                progressBar.setProgress(download.getProgress());
            }

            @Override
            public void onCompleted(@NonNull Download download) {
                // The install waits 1000 ms after completion before the dialog is dismissed and
                // the installer is launched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        installApk(activity,file);
                    }
                },1000);
                Log.d("BRIDGE_DEBUG", "onCompleted: "+download.getProgress());
            }

            @Override
            public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                ToastUtils.showLongToast(error.name());
                dialog.dismiss();
            }
        });



    }

    /**
     * Builds a VIEW intent with the package-archive MIME type and sets its data and type through
     * FileProvider7. NEW_TASK is set so that a context which is not an activity can start it.
     * Returns without doing anything if the file no longer exists.
     */
    public static void installApk(Context context, File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProvider7.setIntentDataAndType(context, installIntent, "application/vnd.android.package-archive", apkFile, true);
        context.startActivity(installIntent);
    }

}
