/*
 * Receives WeChat SDK callbacks. onCreate registers the app, passes the launch intent to the SDK,
 * and then handles it itself: when extras are present, it joins the configured host with the
 * extInfo extra into an H5 address and stores that in WebViewPresenter.URL only if it keeps the
 * host's scheme and authority. It then opens SplashActivity and finishes. onReq only logs
 * mini-program launch requests, while onResp posts a WeChatEvent with the error code and text on
 * the default EventBus.
 */
package com.cyvirel.tms.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirel.eawebview.WebViewPresenter;
import com.cyvirel.tms.SplashActivity;
import com.cyvirel.tms.config.EAConfigs;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动微信小程序的入口activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WeChat";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "WXEntryActivity onCreate in..");
        // The SDK object is created and registered before handleIntent, which can call back onReq
        // or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        handleOpenRequest(getIntent());

    }

    /**
     * Any non-null intent, with or without extras, leads to SplashActivity and closes this
     * activity; a null intent leaves it open.
     */
    private void handleOpenRequest(Intent intent) {
        if (null != intent) {
            Bundle extras = intent.getExtras();
            String result;
            if (null != extras) {
                // When the extra is absent, result is null and the concatenation below inserts the
                // text "null".
                result = extras.getString("_wxappextendobject_extInfo");
                Log.d(TAG, "extinfo: " + result);
                String host = EAConfigs.getHOST();
                // With host H and extInfo E, the address is H + E + "&device=0".
                String url = host + result + "&device=0";//拼接H5地址
                // If extInfo changes the parsed scheme or authority, the URL is dropped and the
                // earlier WebViewPresenter.URL remains.
                if (isSameOrigin(host, url)) {
                    WebViewPresenter.URL = url;
                    Log.d(TAG, "微信H5拼接网址: " + WebViewPresenter.URL);
                }
            }
            Intent intentMain = new Intent(WXEntryActivity.this, SplashActivity.class);   //接收后跳转到相应的页面
            startActivity(intentMain);
            finish();
        }
    }

    /**
     * True only when both parse to the same scheme, ignoring case, and the same non-null encoded
     * authority; path and query are not compared.
     */
    private static boolean isSameOrigin(String base, String url) {
        if (base == null || url == null) {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        Uri target = Uri.parse(url);
        return baseUri.getScheme() != null
                && baseUri.getScheme().equalsIgnoreCase(target.getScheme())
                && baseUri.getEncodedAuthority() != null
                && TextUtils.equals(baseUri.getEncodedAuthority(), target.getEncodedAuthority());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "WXEntryActivity onNewIntent in..");
        // setIntent keeps getIntent current. handleOpenRequest is not called here, so a new intent
        // does not redirect to SplashActivity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "WXEntryActivity onReq in..");
        Log.d(TAG, "WXEntryActivity onReq in  baseReq.." + baseReq.getType());
        switch (baseReq.getType()) {
            // The cast below relies on this type. extData is only logged and not passed on.
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: // 拉起小程序
                WXLaunchMiniProgram.Req launchMiniProgramReq = (WXLaunchMiniProgram.Req) baseReq;
                String extMsg = launchMiniProgramReq.extData; // 对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
                Log.d(TAG, "onResp: " + extMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "WXEntryActivity onResp in..");
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) { // 拉起小程序
            // The cast matches the type checked on the line above.
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProgramResp.extMsg; // 对应JsApi navigateBackApplication中的extraData字段数据
            Log.d(TAG, "onResp: " + extraData);
            // Only errCode and errStr reach subscribers; extMsg is logged but not posted.
            EventBus.getDefault().post(new WeChatEvent(baseResp.errCode, baseResp.errStr));
        }
    }

    /**
     * WeChat's answer to a mini-program launch, for WeChatPay.
     */
    public static class WeChatEvent {
        /**
         * Both fields are final, so an event cannot change after it is posted.
         */
        public final int errorCode;
        public final String errorStr;

        public WeChatEvent(int errorCode, String errorStr) {
            this.errorCode = errorCode;
            this.errorStr = errorStr;
        }
    }
}
