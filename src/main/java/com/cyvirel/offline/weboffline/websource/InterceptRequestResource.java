package com.cyvirel.offline.weboffline.websource;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * An offline package that can answer page requests; null means "not in the package".
 */
public interface InterceptRequestResource {
    WebResourceResponse onInterceptRequestResource(WebView webView, String url);

    WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);
}
