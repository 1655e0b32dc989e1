package com.cyvirel.x5webview.handler;

/**
 * The reply object handlers send to the page as JSON: state 0 is success.
 */
public class JSCallbackBean<T> {
    public int state;
    public String msg;
    public T data;
}
