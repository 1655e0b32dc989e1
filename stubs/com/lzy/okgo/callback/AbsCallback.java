/*
 * Stand-in for OkGo (not served): the callback a request reports to.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * convertResponse runs on OkHttp's thread; the other methods run on the main thread, in the order
 * onStart, then onSuccess or onError, then onFinish.
 */
public abstract class AbsCallback<T> {

    /**
     * Turns the raw response into the result; a throwable here is reported through onError.
     */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
