package com.cyvirel.offline.weboffline.utils;

import com.cyvirel.offline.weboffline.websource.InterceptRequestResource;

/**
 * The offline module: the installed offline package, if any. This app installs none, so page
 * requests go to the network.
 */
public class WebCacheUtils {
    private static final WebCacheUtils INSTANCE = new WebCacheUtils();

    private InterceptRequestResource mInterceptRequestResource;

    public static WebCacheUtils getInstance() {
        return INSTANCE;
    }

    public InterceptRequestResource getInterceptRequestResource() {
        return mInterceptRequestResource;
    }
}
