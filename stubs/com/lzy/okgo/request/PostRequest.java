/*
 * Stand-in for OkGo (not served): a POST request; without upRequestBody it sends an empty body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected void method(okhttp3.Request.Builder builder) {
        builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
    }
}
