/*
 * Stand-in for OkGo (not served): the result handed to a callback.
 */
package com.lzy.okgo.model;

/**
 * Either a converted body (success) or the exception that ended the request (error).
 */
public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
