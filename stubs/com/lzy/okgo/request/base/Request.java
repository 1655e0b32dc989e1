/*
 * Stand-in for OkGo (not served): a request being built; execute() runs it for real through the
 * OkHttpClient given to OkGo.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Headers set twice keep the last value; a null value sends no header. A call that fails without
 * a response is tried again OkGo's retry count times. An HTTP status outside 2xx is an error.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Sets the method and body on the builder.
     */
    protected abstract void method(okhttp3.Request.Builder builder);

    public void execute(final AbsCallback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        method(builder);
        final OkGo okGo = OkGo.getInstance();
        final Handler main = okGo.getDelivery();
        final Call first = okGo.getOkHttpClient().newCall(builder.build());
        runOnMain(main, () -> callback.onStart(this));
        first.enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException is retried here, and a cancelled call still reaches onError;
                // OkGo retries only on SocketTimeoutException and reports nothing for a cancelled
                // call.
                if (!call.isCanceled() && retries < okGo.getRetryCount()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(main, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Every status outside 2xx is an error here; OkGo treats only 404 and 5xx as
                    // errors and passes other codes to convertResponse.
                    if (!response.isSuccessful()) {
                        deliverError(main, callback, new IOException("HTTP " + response.code() + " " + url));
                        return;
                    }
                    final T body = callback.convertResponse(response);
                    main.post(() -> {
                        callback.onSuccess(new Response<>(body, null));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    deliverError(main, callback, t);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(Handler main, AbsCallback<T> callback, Throwable t) {
        main.post(() -> {
            callback.onError(new Response<>(null, t));
            callback.onFinish();
        });
    }

    private static void runOnMain(Handler main, Runnable r) {
        if (Looper.myLooper() == main.getLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
