package com.cyvirel.x5webview.view;

import com.cyvirel.x5webview.core.presenter.JSBridgeImpl;
import com.cyvirel.x5webview.handler.topbar.TopBarModel;

import java.util.Map;

/**
 * The screen that shows the page: loading, progress, error layouts, title and top bar.
 */
public interface IBaseWebView {
    void hideProgressBar();

    void showProgressBar();

    void showProgressBar(long value);

    void setFixedTitle(String title);

    void loadData(String url, Map<String, String> additionalHttpHeaders);

    void stopLoading();

    void showNetErrorLayout();

    void showServerErrorLayout();

    void showEmptyErrorLayout();

    void showContentView();

    void showCloseText();

    void updateTitle(String title);

    void onTopBarUpdate(TopBarModel top);

    void onToolbarLeftClick();

    void onToolbarCenterClick();

    void onToolbarRightClick();

    JSBridgeImpl getJSBridgeImpl();
}
