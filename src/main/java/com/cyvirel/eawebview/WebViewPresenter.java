/*
 * Gives the base web-view presenter its target URL from a public mutable static field, so other
 * code can change the page loaded.
 */
package com.cyvirel.eawebview;

import com.cyvirel.x5webview.presenter.BaseWebViewPresenter;

public class WebViewPresenter extends BaseWebViewPresenter {

    public static String URL = "https://tms-dmc.example";

    private static final int ENV = 1;

    @Override
    public String getTargetUrl(){
        return URL;
    }
}
