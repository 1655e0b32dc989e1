package com.cyvirel.x5webview.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvirel.mvp.base.BasePresenter;
import com.cyvirel.x5webview.view.IBaseWebView;

import java.util.HashMap;

/**
 * Loads the target page into the screen once the screen is ready, and again on reloadData.
 */
public class BaseWebViewPresenter extends BasePresenter<IBaseWebView> {
    private boolean loadSuccess;

    /**
     * The page to show; subclasses name it.
     */
    public String getTargetUrl() {
        return "";
    }

    public static int getDensityDpi(Activity activity) {
        return activity.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * True once the target page has been handed to the screen.
     */
    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void reloadData() {
        loadTargetUrl();
    }

    @Override
    protected void onTakeView(IBaseWebView view) {
        loadTargetUrl();
    }

    private void loadTargetUrl() {
        String url = getTargetUrl();
        if (getView() == null || TextUtils.isEmpty(url)) {
            return;
        }
        getView().loadData(url, new HashMap<String, String>());
        loadSuccess = true;
    }
}
