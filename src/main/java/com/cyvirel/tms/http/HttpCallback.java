/*
 * Serves as the base OkGo callback for these requests: it parses each response body into a
 * JsonBean with fastjson and forwards only successful results to the subclass's three-argument
 * onSuccess. A null bean or a bean that is not flagged as success is only logged, so the subclass
 * hears nothing in those cases. Transport errors dismiss any loading dialog and then call
 * onError(). Subclasses can override showLoadingDialog and createLoadingDialog to get a dialog
 * shown in onStart and dismissed in onFinish; by default no dialog is used.
 */
package com.cyvirel.tms.http;

import android.app.Dialog;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import okhttp3.Response;

public abstract class HttpCallback extends AbsCallback<JsonBean> {

    /**
     * 网络请求成功后回调
     *
     * @param ret  返回码
     * @param msg  返回提示信息
     * @param data 返回数据
     */
    public abstract void onSuccess(int ret, String msg, JSONObject data);

    @Override
    public JsonBean convertResponse(Response response) throws Throwable {
        // The body stream is read once as a string here, so it cannot be read again later.
        return JSON.parseObject(response.body().string(), JsonBean.class);
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<JsonBean> response) {
        JsonBean jsonBean = response.body();
        Log.e("HTTP", "HttpCallback onSuccess: " + jsonBean);
        // A null bean is logged and dropped; neither the subclass onSuccess nor onError is called.
        if (jsonBean == null) {
            Log.e("HTTP", "服务器返回值异常--->bean = null");
            return;
        }
        // Only a bean whose isSuccess is true reaches the abstract onSuccess; otherwise ret and
        // msg are only logged.
        if (jsonBean.isSuccess()) {
            onSuccess(jsonBean.getRet(), jsonBean.getMsg(), jsonBean.getData());
        } else {
            Log.e("HTTP", "服务器返回值异常--->ret: " + jsonBean.getRet() + " msg: " + jsonBean.getMsg());
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<JsonBean> response) {
        Throwable throwable = response.getException();
        Log.e("HTTP", "网络请求错误---->" + throwable.getClass() + " : " + throwable.getMessage());
        if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException
                || throwable instanceof UnknownHostException
                || throwable instanceof UnknownServiceException) {//超时或无法连接
        } else if (throwable instanceof SocketException) {
        } else {
        }
        // The dialog is dismissed here and again in onFinish, so it closes even if only one of the
        // two paths runs.
        if (showLoadingDialog()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
        // The no-argument hook gets no exception details; a subclass needing them must override
        // onError(Response) instead.
        onError();
    }

    @Override
    public void onStart(Request<JsonBean, ? extends Request> request) {
        onStart();
    }

    /**
     * The dialog is created lazily the first time it is needed and is reused by later requests on
     * the same callback.
     */
    public void onStart() {
        if (showLoadingDialog()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = createLoadingDialog();
            }
            mLoadingDialog.show();
        }
    }

    public void onError() {
    }

    @Override
    public void onFinish() {
        if (showLoadingDialog()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Shared by onStart, onError and onFinish; it stays null unless showLoadingDialog returns
     * true.
     */
    private Dialog mLoadingDialog;

    /**
     * 是否显示等待提示弹窗
     *
     * @return true:显示等待提示， false:不显示等待提示
     */
    public boolean showLoadingDialog() {
        // With the default false, onStart never creates a dialog and the dismiss branches are
        // skipped.
        return false;
    }

    /**
     * 创建加载等待弹窗
     */
    public Dialog createLoadingDialog() {
        return null;
    }

}
