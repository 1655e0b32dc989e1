/*
 * Implements BasePay for WeChat through the WeChat open SDK. The constructor creates and registers
 * the IWXAPI and subscribes this object through EventBusUtils. pay() checks the client and its API
 * level before sending the mini program request, and onPayResult turns the WeChatEvent posted back
 * into onPayFinished, onPayCanceled or onPayError. release() clears the listener and unsubscribes.
 */
package com.cyvirel.eawebview.pay;

import android.app.Activity;

import com.cyvirel.tms.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

/*
 * 微信支付实现类
 *
 * */
public class WeChatPay extends BasePay {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI mWXApi;

    public WeChatPay(WeakReference<Activity> reference) {
        super(reference);
        if(mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        }

        // 将该app注册到微信
        mWXApi.registerApp(APP_ID);

        EventBusUtils.register(this);
    }

    @Override
    public void pay() {

        if (!checkInstalled()) {
            onPayError("您尚未安装微信，请重新选择支付方式");
            return;
        }
        // 微信版本过低时不支持支付
        if (mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            onPayError("请先升级到最新版微信再进行支付");
            return;
        }

        // 拉起小程序支付
        WXLaunchMiniProgram.Req req = getParameter().getMiniProgramPayReq();
        if(req == null) {
            onPayError("参数错误");
            return ;
        }
        mWXApi.sendReq(req);
    }

    @Override
    public boolean checkInstalled() {
        return mWXApi.isWXAppInstalled();
    }

    /*
     * 接收微信回调的支付结果
     *
     * */
    @Subscribe
    public void onPayResult(WXEntryActivity.WeChatEvent event) {
        // ERR_OK maps to finished, ERR_USER_CANCEL to canceled, and every other code to an error
        // carrying errorStr.
        if (event.errorCode == BaseResp.ErrCode.ERR_OK) {
            onPayFinished();
        } else if (event.errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            onPayCanceled();
        } else {
            onPayError(event.errorStr);
        }
    }

    @Override
    public void release() {
        super.release();
        EventBusUtils.unregister(this);
    }


}
