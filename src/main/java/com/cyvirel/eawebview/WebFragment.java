/*
 * Hosts the app's web page in the shared web-view fragment and connects native features to page
 * JavaScript. registerHandler adds the bridge handlers and keeps three of them in fields.
 * onActivityResult and onRequestPermissionsResult later pass results to those fields by request
 * code. A load failure swaps in an error view, and tapping it restores the content and reloads.
 * The result methods assume registerHandler has already filled the fields.
 */
package com.cyvirel.eawebview;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvirel.common.utils.ActivityManager;
import com.cyvirel.eawebview.handler.ImageHandler;
import com.cyvirel.eawebview.handler.PermissionHandler;
import com.cyvirel.eawebview.handler.UiHandler;
import com.cyvirel.eawebview.util.CommUtil;
import com.cyvirel.eawebview.util.ImagePickerHandler;
import com.cyvirel.eawebview.util.MapService;
import com.cyvirel.eawebview.util.MapUtilHandler;
import com.cyvirel.eawebview.util.SJQRCodeDecoder;
import com.cyvirel.mvp.interfaces.RequiresPresenter;
import com.cyvirel.tms.R;
import com.cyvirel.x5webview.databinding.WebviewBaseFragmentBinding;
import com.cyvirel.x5webview.view.BaseWebViewFragment;

@RequiresPresenter(WebViewPresenter.class)
public class WebFragment extends BaseWebViewFragment<WebViewPresenter> {
    private CommUtil commUtil;
    private SJQRCodeDecoder codeDecoder;

    private ImagePickerHandler imagePickerHandler;

    @Override
    public void registerHandler() {
        super.registerHandler();
        mJSBridgeImpl.registerHandler(new UiHandler());
        mJSBridgeImpl.registerHandler(new ImageHandler());
        mJSBridgeImpl.registerHandler(new MapUtilHandler());
        mJSBridgeImpl.registerHandler(new MapService());
        commUtil = new CommUtil(this);
        mJSBridgeImpl.registerHandler(commUtil);
        mJSBridgeImpl.registerHandler(new PermissionHandler());
        codeDecoder = new SJQRCodeDecoder(this);
        mJSBridgeImpl.registerHandler(codeDecoder);
        imagePickerHandler = new ImagePickerHandler(this);
        mJSBridgeImpl.registerHandler(imagePickerHandler);
    }



    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Marks this fragment's activity as current each time the fragment resumes, so code that
        // reads the shared ActivityManager gets the visible activity.
        ActivityManager.INSTANCE.setCurrentActivity(getActivity());
    }

    @Override
    public int getCustomToolBarLayout() {
        // Returns -1, read by the base class as no custom toolbar layout.
        return -1;
    }

    @Override
    public void showNetErrorLayout() {
        // Acts only when the root binding is the base fragment's binding type; any other binding
        // leaves the view unchanged.
        if (rootDataBinding instanceof WebviewBaseFragmentBinding) {
            WebviewBaseFragmentBinding binding = (WebviewBaseFragmentBinding) rootDataBinding;
            binding.customContent.removeAllViews();
            View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.webview_error_view, null);
            binding.customContent.addView(errorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A tap brings back the web content and asks the presenter to reload, so the user can
            // retry after a network error.
            errorView.setOnClickListener(v -> {
                showContentView();
                getPresenter().reloadData();
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 105 is passed to the QR decoder. The image picker below receives every result code
        // and must ignore codes it did not start.
        if (requestCode == 105) {
            codeDecoder.onActivityResult(requestCode, resultCode, data);
        }
        if (imagePickerHandler != null) {
            imagePickerHandler.onActivityResult(requestCode, resultCode, data);
        }

        Log.d("55555555555",String.valueOf(requestCode));
        Log.d("55555555555",String.valueOf(resultCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // commUtil gets every result and filters its own codes. The QR decoder (104, 103) and the
        // image picker (100-102) answer any code they are handed, so each gets only its own.
        commUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104 || requestCode == 103) {
            codeDecoder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode >= 100 && requestCode <= 102) {
            imagePickerHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
