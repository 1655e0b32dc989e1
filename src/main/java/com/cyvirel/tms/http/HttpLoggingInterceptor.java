/*
 * An OkHttp interceptor that logs each call before and after passing it down the chain, framing
 * the request with --> and the response with <--. A failed call is logged and the same IOException
 * is rethrown, so callers see no difference. The level comes from a volatile field that any thread
 * may change between calls.
 */
package com.cyvirel.tms.http;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each call through android.util.Log under the given tag: BASIC the request line and the
 * response status, HEADERS also the headers, BODY also the bodies. The response body is read
 * through peekBody, so the caller still gets all of it.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * Response bodies are logged up to this many bytes.
     */
    private static final long MAX_BODY_LOG = 1024 * 1024;

    private final String tag;
    private volatile Level printLevel = Level.NONE;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The level is read once into a local, so the NONE shortcut and both flags agree even if
        // setPrintLevel runs during the call.
        Level level = printLevel;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // BODY turns on both flags and BASIC turns on neither, so BASIC logs only the request line
        // and the status line.
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean bodies = level == Level.BODY;

        Log.d(tag, "--> " + request.method() + " " + request.url());
        RequestBody requestBody = request.body();
        if (headers) {
            logHeaders(request.headers());
            if (requestBody != null) {
                Log.d(tag, "Content-Type: " + requestBody.contentType()
                        + ", Content-Length: " + requestBody.contentLength());
            }
        }
        if (bodies && requestBody != null) {
            // writeTo copies the request body into a separate buffer, which is then decoded as
            // UTF-8 whatever the body's Content-Type says.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Log.d(tag, buffer.readString(StandardCharsets.UTF_8));
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // The time covers only chain.proceed. For example, a start of 1,000,000,000 ns and an end
        // of 1,250,000,000 ns logs 250ms.
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        Log.d(tag, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + ms + "ms)");
        if (headers) {
            logHeaders(response.headers());
        }
        if (bodies) {
            // peekBody reads a copy of at most MAX_BODY_LOG bytes (1 MiB), so a larger body is
            // logged cut short while the returned response keeps its full stream.
            Log.d(tag, response.peekBody(MAX_BODY_LOG).string());
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            Log.d(tag, headers.name(i) + ": " + headers.value(i));
        }
    }
}
