/*
 * Shares to a WeChat chat: showSharePoster and showMiniProgram build the media object from the
 * params. share registers the app with the WeChat API, downloads the params' logo into the cache
 * dir and decodes it. send then scales the logo to a thumbnail, sends the request and reports the
 * result to the page.
 */
package com.cyvirel.eawebview.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.cyvirel.eawebview.pay.WeChatPay;
import com.cyvirel.eawebview.util.BitmapUtil;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.ea.net.response.EADefaultSubscriber;
import com.ea.net.transformer.LifecycleTransformer;
import com.ea.net.utils.DownLoadUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Map;

/**
 * 微信分享: a web page (poster) or a mini program, with the page's title, desc and url, and its logo
 * fetched as the thumbnail. The page is told whether WeChat took the request: state 0 yes, 1 no
 * (or WeChat not installed, or the logo could not be fetched).
 */
public class YDShareUtils {
    /**
     * The thumbnail's longer side; as JPEG it stays under the SDK's 64 KB (128 KB for a mini
     * program).
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Supplies the context for the WeChat API and the cache dir for the logo download.
     */
    private final Activity mActivity;

    public YDShareUtils(Activity activity) {
        mActivity = activity;
    }

    public void showSharePoster(Map<String, String> params, CallBackFunction callBackFunction) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.get("url");
        // The transaction prefix "webpage" gets a timestamp appended in send.
        share(webpage, params, "webpage", callBackFunction);
    }

    public void showMiniProgram(Map<String, String> params, CallBackFunction callBackFunction) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // The params' id becomes the mini program's userName.
        miniProgram.userName = params.get("id");
        miniProgram.path = params.get("path");
        miniProgram.webpageUrl = params.get("url");
        share(miniProgram, params, "miniProgram", callBackFunction);
    }

    private void share(WXMediaMessage.IMediaObject mediaObject, Map<String, String> params, String transaction, CallBackFunction callBackFunction) {
        // Registering with WeChatPay's APP_ID on each share is what lets WeChat accept requests
        // from this app.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, WeChatPay.APP_ID, true);
        api.registerApp(WeChatPay.APP_ID);
        if (!api.isWXAppInstalled()) {
            notifyToJs(1, "未安装微信客户端", callBackFunction);
            return;
        }
        // A timestamped name keeps two shares from writing to the same cache file.
        String name = "share_logo_" + System.currentTimeMillis();
        // The download's Boolean result is not checked; success is judged only by whether the file
        // decodes.
        DownLoadUtils.downloadFile(params.get("logo"), mActivity.getCacheDir().getPath(), name, "")
                .compose(new LifecycleTransformer<Boolean>())
                .subscribe(new EADefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        File file = new File(mActivity.getCacheDir(), name);
                        Bitmap logo = BitmapUtil.compressPicture(file.getPath());
                        // The logo file is deleted once decoding has been tried, whether or not it
                        // worked, so cache files do not pile up.
                        file.delete();
                        if (logo != null) {
                            send(api, mediaObject, params, transaction, logo, callBackFunction);
                        } else {
                            // A logo that cannot be decoded is reported the same way as a failed
                            // download.
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyToJs(1, "微信分享失败", callBackFunction);
                    }
                });
    }

    private void send(IWXAPI api, WXMediaMessage.IMediaObject mediaObject, Map<String, String> params, String transaction, Bitmap logo, CallBackFunction callBackFunction) {
        WXMediaMessage message = new WXMediaMessage(mediaObject);
        message.title = params.get("title");
        message.description = params.get("desc");
        // The logo is only ever shrunk: a 600x300 logo gives scale 150/600 = 0.25 and a 150x75
        // thumbnail, while a 100x80 logo keeps scale 1 and its size.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(logo.getWidth(), logo.getHeight()));
        // Each side is rounded and kept at least 1 px, because createScaledBitmap rejects a zero
        // width or height.
        message.setThumbImage(Bitmap.createScaledBitmap(logo, Math.max(1, Math.round(logo.getWidth() * scale)),
                Math.max(1, Math.round(logo.getHeight() * scale)), true));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request its own transaction, e.g. "webpage" followed by the current
        // milliseconds.
        req.transaction = transaction + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a single chat, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // sendReq only tells whether the request reached WeChat, not whether the user completed
        // the share.
        if (api.sendReq(req)) {
            notifyToJs(0, "", callBackFunction);
        } else {
            notifyToJs(1, "微信分享失败", callBackFunction);
        }
    }

    private void notifyToJs(int state, String msg, CallBackFunction callBackFunction) {
        JSCallbackBean<String> callbackBean = new JSCallbackBean<>();
        callbackBean.state = state;
        callbackBean.msg = msg;
        callBackFunction.onCallBack(JSON.toJSONString(callbackBean));
    }
}
