/*
 * Wraps a third-party payment behind one abstract type: PayBuilder collects an activity, a pay
 * type, a PayParameter and a PayResultListener, then build() picks WeChatPay for WE_CHAT_PAY and
 * AliPay for anything else. Subclasses implement checkInstalled() and pay(), and report outcomes
 * by calling onPayFinished, onPayError or onPayCanceled. Those calls do not reach the listener
 * directly; they become messages on a PayHandler, whose handleMessage looks up the current
 * listener and dispatches. release() clears the listener so any later message is dropped.
 */
package com.cyvirel.eawebview.pay;

import android.app.Activity;
import android.os.Message;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;

/**
 * 支付封装基类
 */
public abstract class BasePay {

    /**
     * Held weakly so a pending payment does not keep the activity alive; getActivity() returns
     * null once it is cleared.
     */
    private WeakReference<Activity> mReference;
    private PayResultListener mResultListener;
    private PayParameter mParameter;
    /*
     * 使用handler 异步执行 onPayFinished/onPayError/onPayCanceled
     * 方便调用端使用
     * */
    private PayHandler mHandler;

    public BasePay(WeakReference<Activity> reference) {
        mReference = reference;
        // Each BasePay gets its own PayHandler; because the handler reads the listener only when a
        // message is delivered, setResultListener may run after construction, as build() does.
        mHandler = new PayHandler(this);
    }

    /**
     * 初始化设置支付结果回调
     *
     * @param resultListener 支付结果回调
     */
    void setResultListener(PayResultListener resultListener) {
        mResultListener = resultListener;
    }

    /**
     * 初始化设置唤起支付App的参数
     *
     * @param parameter 支付App的参数
     */
    void setParameters(PayParameter parameter) {
        mParameter = parameter;
    }

    Activity getActivity() {
        // Returns null if no reference was given or the activity has been garbage collected.
        return mReference != null ? mReference.get() : null;
    }

    /**
     * @return 支付参数
     */
    public PayParameter getParameter() {
        return mParameter;
    }

    public PayResultListener getResultListener() {
        return mResultListener;
    }

    /**
     * 支付是否可用
     *
     * @return true 表示支付可用
     */
    public abstract boolean checkInstalled();

    /**
     * 拉起三方支付
     */
    public abstract void pay();

    /**
     * 支付完成回调
     */
    public void onPayFinished() {
        mHandler.sendEmptyMessage(PayHandler.MSG_FINISHED);
    }

    /**
     * 支付出错的回调
     *
     * @param msg 出错的信息
     */
    public void onPayError(String msg) {
        // The error text travels in Message.obj and is cast back to String in handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(PayHandler.MSG_ERROR, msg));
    }

    /**
     * 取消支付回调
     */
    public void onPayCanceled() {
        mHandler.sendEmptyMessage(PayHandler.MSG_CANCELED);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only the listener is cleared; messages already queued still arrive, but handleMessage
        // drops them because the listener is null.
        mResultListener = null;
    }

    /**
     * 支付类型
     */
    public interface PayType {
        /**
         * Values for PayBuilder.payType; build() treats any value other than WE_CHAT_PAY,
         * including the default 0, as ALI_PAY.
         */
        int WE_CHAT_PAY = 1;
        int ALI_PAY = 2;
    }

    public interface PayResult {
    }

    /**
     * 构建者模式提供
     */
    public static class PayBuilder {
        private PayResultListener mListener;
        private WeakReference<Activity> mReference;
        private int mPayType;
        private PayParameter mParameters;

        /**
         * 支付的Activity  重要！
         *
         * @param activity Activity
         * @return PayBuilder
         */
        public PayBuilder activity(Activity activity) {
            // Always wraps the argument, so even activity(null) yields a non-null reference and
            // passes build()'s check; only skipping this call fails it.
            mReference = new WeakReference<>(activity);
            return this;
        }

        /**
         * 支付结果回调
         *
         * @param resultListener PayResultListener
         * @return PayBuilder
         */
        public PayBuilder listener(PayResultListener resultListener) {
            mListener = resultListener;
            return this;
        }

        /**
         * 支付类型 支付宝还是微信支付...
         *
         * @param payType 类型
         * @return PayBuilder
         */
        public PayBuilder payType(int payType) {
            this.mPayType = payType;
            return this;
        }

        /**
         * 支付参数
         *
         * @param parameters 参数
         * @return PayBuilder
         */
        public PayBuilder parameters(PayParameter parameters) {
            mParameters = parameters;
            return this;
        }

        /**
         * 终端操作 生成支付的实体对象
         *
         * @return BasePay
         */
        public BasePay build() {
            BasePay pay;
            // Checks run in the order activity, then subclass creation, then listener, then
            // parameters, and each missing one throws a RuntimeException; the subclass is
            // constructed before the listener and parameters are checked.
            if (mReference == null) {
                throw new RuntimeException("Activity cant not be null");
            }
            // Example: payType(1) gives WeChatPay, while payType(2), payType(5) or no payType call
            // at all gives AliPay.
            if (mPayType == PayType.WE_CHAT_PAY) {
                pay = new WeChatPay(mReference);
            } else {
                pay = new AliPay(mReference);
            }
            if (mListener != null) {
                pay.setResultListener(mListener);
            } else {
                throw new RuntimeException("PayResultListener cant not be null");
            }
            if (mParameters != null) {
                pay.setParameters(mParameters);
            } else {
                throw new RuntimeException("PayParameter cant not be null");
            }
            return pay;
        }
    }

    /*
     * 支付回调
     * */
    public interface PayResultListener {
        void onPayFinished();

        void onPayError(String error);

        void onPayCanceled();
    }

    /**
     * 封装请求实体的参数
     */
    public static class PayParameter {
        private String order;
        private String type;
        private PayReq payReq;
        private WXLaunchMiniProgram.Req miniProgramPayReq;

        /**
         * @param order    签名后的支付信息
         * @param type     0 表示用sdk 1 表示用h5  alipayUrl 字段
         */
        public PayParameter aliParameter(String order, String type) {
            this.order = order;
            this.type = type;
            return this;
        }

        public PayParameter weChatParameter(String appId, String partnerId, String prepayId,
                                            String packageValue, String nonceStr, String timeStamp,
                                            String sign) {

            payReq = new PayReq();
            payReq.appId = appId;
            payReq.partnerId = partnerId;
            payReq.prepayId = prepayId;
            payReq.packageValue = packageValue;
            payReq.nonceStr = nonceStr;
            payReq.timeStamp = timeStamp;
            payReq.sign = sign;

            return this;
        }

        public PayParameter weChatMiniProgramParameter(String userName, String path) {
            miniProgramPayReq = new WXLaunchMiniProgram.Req();
            miniProgramPayReq.userName = userName;
            miniProgramPayReq.path = path;
            // Always targets the released mini program rather than a test or preview build.
            miniProgramPayReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            return this;
        }

        public String getOrder() {
            return order;
        }

        public String getType() {
            return type;
        }

        public PayReq getPayReq() {
            return payReq;
        }

        public WXLaunchMiniProgram.Req getMiniProgramPayReq() {
            return miniProgramPayReq;
        }

        public void setMiniProgramPayReq(WXLaunchMiniProgram.Req miniProgramPayReq) {
            this.miniProgramPayReq = miniProgramPayReq;
        }
    }

    /*
     * 异步实现类
     * */
    static class PayHandler extends WeakReferenceHandler<BasePay> {
        /**
         * Message codes sent by onPayFinished, onPayError and onPayCanceled; each must differ from
         * the others for the switch in handleMessage to route correctly.
         */
        static final int MSG_FINISHED = 0x01;
        static final int MSG_ERROR = 0x02;
        static final int MSG_CANCELED = 0x03;

        public PayHandler(BasePay basePay) {
            super(basePay);
        }

        @Override
        protected void handleMessage(BasePay basePay, Message msg) {
            PayResultListener listener = basePay.getResultListener();
            if (listener == null) {
                return;
            }
            // A code outside the three constants falls through the switch and is ignored.
            switch (msg.what) {
                case MSG_FINISHED:
                    listener.onPayFinished();
                    break;
                case MSG_ERROR:
                    listener.onPayError((String) msg.obj);
                    break;
                case MSG_CANCELED:
                    listener.onPayCanceled();
                    break;
            }
        }
    }
}
