/*
 * Hosts an H5 page in a bridge-enabled WebView inside a fragment, built from up to three layouts
 * (toolbar, content, bottom) inflated into slots of the root binding. initView inflates them, and
 * inflating the content runs setContentBinding, which finds the WebView, attaches the bridge
 * client, chrome client and download listener, and applies the settings. addEvents then registers
 * the named bridge handlers and the toolbar clicks, so it relies on the WebView having been found
 * first. Back, title and toolbar actions go to handlers looked up by name, with finishing the
 * activity as the fallback. Page file-chooser callbacks wait in mFilePathCallback until
 * onActivityResult answers them, and onDetach tears down location, handlers and the WebView.
 */
package com.cyvirel.x5webview.view;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocationClient;
import com.cyvirel.common.Platform;
import com.cyvirel.common.handler.MainLooper;
import com.cyvirel.mvp.base.BaseBindingLazyFragment;
import com.cyvirel.mvp.interfaces.RequiresPresenter;
import com.cyvirel.permission.utils.FileProvider7;
import com.cyvirel.photo.utils.PhotoUtils;
import com.cyvirel.x5webview.R;
import com.cyvirel.x5webview.core.client.BridgeWebViewClient;
import com.cyvirel.x5webview.core.interfaces.BridgeHandler;
import com.cyvirel.x5webview.core.presenter.JSBridgeImpl;
import com.cyvirel.x5webview.core.widget.BridgeWebView;
import com.cyvirel.x5webview.core.widget.RefreshWebLayout;
import com.cyvirel.x5webview.databinding.WebviewBaseContentBinding;
import com.cyvirel.x5webview.databinding.WebviewBaseFragmentBinding;
import com.cyvirel.x5webview.databinding.WebviewBaseToolbarBinding;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.back.OnBackHandler;
import com.cyvirel.x5webview.handler.image.ImageHandler;
import com.cyvirel.x5webview.handler.notify.NotificationCenterHandler;
import com.cyvirel.x5webview.handler.pay.PaymentHandler;
import com.cyvirel.x5webview.handler.refresh.ControlRefreshHandler;
import com.cyvirel.x5webview.handler.system.SystemHandler;
import com.cyvirel.x5webview.handler.systemcomponent.SystemComponentHandler;
import com.cyvirel.x5webview.handler.topbar.TopBarHandler;
import com.cyvirel.x5webview.handler.topbar.TopBarModel;
import com.cyvirel.x5webview.handler.ui.UiHandler;
import com.cyvirel.x5webview.handler.uploadlog.UploadLogHandler;
import com.cyvirel.x5webview.presenter.BaseWebViewPresenter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基于h5交互业务的基类
 * <p>
 * 注: layout 需要引入 RefreshWebLayout
 */

@RequiresPresenter(BaseWebViewPresenter.class)
public class BaseWebViewFragment<P extends BaseWebViewPresenter> extends BaseBindingLazyFragment<P> implements IBaseWebView  {
    /**
     * Binding of the toolbar layout, null when getCustomToolBarLayout returns -1; every toolbar
     * method checks for WebviewBaseToolbarBinding, so a custom toolbar layout turns them all into
     * no-ops.
     */
    public ViewDataBinding headerDatabinding;
    /**
     * Content binding whose root view is put back into customContent by the show*Layout and
     * showContentView methods.
     */
    public ViewDataBinding contentDatabinding;
    public ViewDataBinding bottomDatabinding;
    /**
     * Kept so the show*Layout methods can swap the children of the customContent slot later.
     */
    public ViewDataBinding rootDataBinding;

    /**
     * Set only when the content binding is a WebviewBaseContentBinding; its content view is where
     * initBridgeWebView looks for the BridgeWebView.
     */
    public RefreshWebLayout mRefreshWebLayout;
    /**
     * Must be non-null once initBridgeWebView has run, or checkBridgeWebView throws; onDetach sets
     * it back to null, which is why several methods guard against null.
     */
    public BridgeWebView mWebView;
    /**
     * Container for fullscreen video views handed over in onShowCustomView; it is assigned only
     * together with mRefreshWebLayout.
     */
    public FrameLayout mVideoView;
    /**
     * Null until initJSBridge runs; most bridge lookups below return early while it is null.
     */
    public JSBridgeImpl mJSBridgeImpl;
    public BridgeWebViewClient bridgeWebViewClient;
    /**
     * When true, every file-chooser request records a video instead of offering images, whatever
     * the page accepts.
     */
    private boolean videoFlag = false;
    /**
     * Created in initBridgeWebView and stopped and destroyed in onDetach.
     */
    private AMapLocationClient locationClient;

    /**
     * The root layout's binding is expected to be WebviewBaseFragmentBinding, with customHeader,
     * customContent and customBottom slots for the three optional layouts.
     */
    @Override
    public int getLayoutId() {
        return R.layout.webview_base_fragment;
    }

    /**
     * Inflation order is header, content, bottom, then setToolBar; content comes before bottom so
     * the WebView is ready before any bottom binding is handed over. A root binding of another
     * type inflates nothing, and a subclass must then assign the binding fields itself.
     */
    @Override
    public void initView(ViewDataBinding binding) {
        rootDataBinding = binding;
        if (binding instanceof WebviewBaseFragmentBinding) {
            WebviewBaseFragmentBinding baseFragmentBinding = (WebviewBaseFragmentBinding) binding;
            // -1 is the sentinel for no layout; inflating with attach set to true adds the view to
            // its slot at once.
            if (getCustomToolBarLayout() != -1) {
                headerDatabinding = DataBindingUtil.inflate(getLayoutInflater(), getCustomToolBarLayout(), baseFragmentBinding.customHeader, true);
            }

            if (getCustomContentLayout() != -1) {
                contentDatabinding = DataBindingUtil.inflate(getLayoutInflater(), getCustomContentLayout(), baseFragmentBinding.customContent, true);
                // This is the only place in this class that starts WebView setup, so returning -1
                // from getCustomContentLayout also skips finding and configuring the WebView.
                setContentBinding(contentDatabinding);
            }

            if (getCustomBottomLayout() != -1) {
                bottomDatabinding = DataBindingUtil.inflate(getLayoutInflater(), getCustomBottomLayout(), baseFragmentBinding.customBottom, true);
                setBottomBinding(bottomDatabinding);
            }
            // setToolBar is an override hook and may get a null binding; the try keeps a failure
            // in it from aborting initView.
            try {
                setToolBar(headerDatabinding);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e("自定义View需要重新赋值  各个布局Binding，尤其是需要特殊处理 ToolBarBinding，详细内容参考源码");
        }
    }

    /**
     * The order is required: the refresh layout yields the WebView, the check throws if there is
     * none, the bridge needs mWebView, and the settings apply to it last. An override that keeps
     * its own content binding can assign mWebView before calling this, because initBridgeWebView
     * leaves the field untouched when no refresh layout is found.
     */
    public void setContentBinding(ViewDataBinding contentDatabinding) {
        initRefreshWebLayout(contentDatabinding);
        initBridgeWebView();
        checkBridgeWebView();
        initJSBridge();
        initWebViewSetting();
    }

    /**
     * Hook for subclasses; the base class ignores the bottom binding.
     */
    public void setBottomBinding(ViewDataBinding bottomDatabinding) {
    }

    /**
     * Hook for subclasses; the binding may be null when no toolbar layout was inflated.
     */
    public void setToolBar(ViewDataBinding headDataBinding) {

    }

    /**
     * -1 means no bottom layout is inflated.
     */
    public int getCustomBottomLayout() {
        return -1;
    }

    /**
     * The client subclass cancels the request on any certificate error; on API 21 exactly, it then
     * also sets the view's mixed-content mode to always allow.
     */
    public void initJSBridge() {
        mJSBridgeImpl = new JSBridgeImpl(mWebView);
        bridgeWebViewClient = new BridgeWebViewClient(mJSBridgeImpl, this) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            }


        };
        // The chrome client handles permissions, titles, progress, fullscreen video and file
        // choosers; the download listener passes download URLs to another app.
        mWebView.setWebViewClient(bridgeWebViewClient);
        mWebView.setWebChromeClient(new PickWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    /**
     * Throws IllegalArgumentException when neither the refresh layout nor a subclass supplied a
     * WebView.
     */
    public void checkBridgeWebView() {
        if (mWebView == null) {
            throw new IllegalArgumentException("自定义的布局文件，必须初始化 mRefreshWebLayout （RefreshWebLayout） 或者 mWebView (BridgeWebView或者 其子类)");
        }
    }

    /**
     * Takes the WebView only if the refresh layout's content view is a BridgeWebView; otherwise
     * any existing mWebView stays as it is. The privacy show and agree calls are made before the
     * location client is built, and startAssistantLocation ties the client to this WebView. Any
     * exception there is caught and logged, so a location failure never stops WebView setup.
     */
    public void initBridgeWebView() {
        if (mRefreshWebLayout == null || !(mRefreshWebLayout.getContentView() instanceof BridgeWebView)) {
            return;
        }
        mWebView = (BridgeWebView) mRefreshWebLayout.getContentView();

        try {
            AMapLocationClient.updatePrivacyShow(getActivity(),true, true);
            AMapLocationClient.updatePrivacyAgree(getActivity(),true);
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.startAssistantLocation(mWebView);
            Log.d("333333",JSON.toJSONString(locationClient));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("333333",JSON.toJSONString(e));
        }
    }

    /**
     * Only the default content binding type is recognised; for any other type both fields keep
     * their values, which may be null.
     */
    public void initRefreshWebLayout(ViewDataBinding contentDatabinding) {
        if (contentDatabinding instanceof WebviewBaseContentBinding) {
            WebviewBaseContentBinding contentBinding = (WebviewBaseContentBinding) contentDatabinding;
            mRefreshWebLayout = contentBinding.refreshWebLayout;
            mVideoView = contentBinding.flVideo;
        }
    }

    /**
     * Returns early if the bridge was never created. The parameter object is installed before any
     * handler is registered. Other methods fetch handlers by name and check their type, so a
     * lookup that returns another type is treated as no handler.
     */
    public void registerHandler() {
        if (mJSBridgeImpl == null) {
            return;
        }

        // Handlers post work through the shared MainLooper, load the presenter's target URL and
        // call back into this fragment for top-bar changes.
        BridgeHandlerParam handlerParam = new BridgeHandlerParam.Builder()
                .handler(MainLooper.getInstance())
                .context(getActivity())
                .jsBridge(mJSBridgeImpl)
                .targetUrl(getPresenter().getTargetUrl())
                .topBarUiCallBack(this)
                .refreshWebLayout(mRefreshWebLayout)
                .build();

        mJSBridgeImpl.setBridgeHandlerParam(handlerParam);

        // OnBackHandler gets the WebView and ControlRefreshHandler the refresh layout; the other
        // handlers take only the shared parameters.
        mJSBridgeImpl.registerHandler(new OnBackHandler(mWebView));
        mJSBridgeImpl.registerHandler(new TopBarHandler());
        mJSBridgeImpl.registerHandler(new PaymentHandler());
        mJSBridgeImpl.registerHandler(new UiHandler());
        mJSBridgeImpl.registerHandler(new SystemHandler());
        mJSBridgeImpl.registerHandler(new UploadLogHandler());
        mJSBridgeImpl.registerHandler(new NotificationCenterHandler());
        mJSBridgeImpl.registerHandler(new ControlRefreshHandler(mRefreshWebLayout));
        mJSBridgeImpl.registerHandler(new SystemComponentHandler());
        mJSBridgeImpl.registerHandler(new ImageHandler());
    }

    /**
     * Handlers are registered here rather than in initJSBridge, so the bridge exists but has no
     * handlers between the two calls.
     */
    @Override
    public void addEvents(ViewDataBinding binding) {
        super.addEvents(binding);
        registerHandler();
        addToolBarEvent();
    }

    /**
     * Does nothing unless the default toolbar binding is in use. The default and custom areas on
     * each side share one click path, so either left area runs onToolbarLeftClick and either right
     * area runs onToolbarRightClick.
     */
    public void addToolBarEvent() {
        if (headerDatabinding instanceof WebviewBaseToolbarBinding) {
            WebviewBaseToolbarBinding toolbarBinding = (WebviewBaseToolbarBinding) headerDatabinding;
            toolbarBinding.rlLeftToolBarDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarLeftClick();
                }
            });

            toolbarBinding.rlLeftToolBarCustomArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarLeftClick();
                }
            });

            toolbarBinding.rlCenterToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarCenterClick();
                }
            });


            toolbarBinding.rlRightToolBarCustomArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarRightClick();
                }
            });

            toolbarBinding.rlRightToolBarDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarRightClick();
                }
            });

            // The close text asks OnBackHandler to finish outright, without stepping back through
            // web history; nothing happens when the bridge or the handler is missing.
            toolbarBinding.tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mJSBridgeImpl == null) {
                        return;
                    }
                    BridgeHandler bridgeHandler = mJSBridgeImpl.getBridgeHandler("historygoHandler");
                    if (bridgeHandler instanceof OnBackHandler) {
                        ((OnBackHandler) bridgeHandler).onFinish();
                    }
                }
            });
        }
    }


    /**
     * Single-URI callback stored by openFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request code given to startActivityForResult in showFileChooser.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x31;
    /**
     * Path of the camera output built in showFileChooser: a .jpg named with the current wall-clock
     * millis in the external storage root.
     */
    private String mCameraFilePath;


    /**
     * Every result first goes to the ImageHandler, which receives the request codes of its own
     * bridge calls. The two branches after it answer a pending page file chooser. If the bridge is
     * null the method returns before either branch, and a pending chooser callback is left
     * unanswered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mJSBridgeImpl == null) {
            return;
        }
        BridgeHandler imageHandler = mJSBridgeImpl.getBridgeHandler(ImageHandler.HANDLER_NAME);
        if (imageHandler instanceof ImageHandler) {
            ((ImageHandler) imageHandler).onImageHandlerResult(requestCode, resultCode, data);
        }


        // Video capture: OK with a data URI yields one URI, OK without data yields null, and a
        // cancel yields an empty array. The callback is cleared either way so that the next
        // chooser request starts fresh.
        if (requestCode == VIDEO_REQUEST) {
            if (mFilePathCallback == null) {
                return;
            }
            Uri[] results = null;
            String image_data = data != null ? data.getDataString() : null;
            if (image_data != null) {
                results = new Uri[]{Uri.parse(image_data)};
            }
            if (mFilePathCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else {

                    mFilePathCallback.onReceiveValue(new Uri[]{});
                    mFilePathCallback = null;
                }
            }
        }

        // Image chooser from take(): OK with no data intent means the camera wrote to imageUri
        // through EXTRA_OUTPUT, so that URI is reported, or Uri.EMPTY if none was set. OK with
        // data reports the picked document's URI. A cancel leaves results null, which the WebView
        // treats as a cancelled selection.
        if (requestCode == REQUEST_CODE_LOLIPOP) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (imageUri != null) {
                        results = new Uri[]{imageUri};
                    } else {
                        results = new Uri[]{Uri.EMPTY};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(results);
            }
            // Cleared even when no callback was pending, so a stale callback can never be answered
            // twice.
            mFilePathCallback = null;
        }
    }

    // 定义 Toolbar 的 Layout 布局
    public int getCustomToolBarLayout() {
        // Overriding this to return -1 skips toolbar inflation, and every toolbar update and click
        // method then does nothing.
        return R.layout.webview_base_toolbar;
    }

    // 定义 子类的 Layout 布局
    public int getCustomContentLayout() {
        // Returning -1 skips content inflation, and with it the WebView setup in initView.
        return R.layout.webview_base_content;
    }

    @Override
    public void hideProgressBar() {

    }

    @Override
    public void showProgressBar() {

    }

    /**
     * Progress hooks for subclasses: onProgressChanged calls this with each new value from 0 to
     * 100 and calls hideProgressBar at 100.
     */
    @Override
    public void showProgressBar(long value) {

    }

    /**
     * Remote debugging is a static switch, so it applies to every WebView in the process, not only
     * this one.
     */
    protected void initWebViewSetting() {
        // 远程连接页面调试模式
        WebView.setWebContentsDebuggingEnabled(true);
        // Makes the WebView focusable in touch mode and takes focus, so page input fields can
        // receive focus and text entry.
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocusFromTouch();

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Hardware layer rendering is applied only on API 22 and above.
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        mWebView.getSettings().setSupportZoom(false);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setStandardFontFamily("sans-serif");
        mWebView.getSettings().setFixedFontFamily("monospace");
        mWebView.getSettings().setBlockNetworkLoads(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);// file 协议页面不跨域访问
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);//本地存储
        mWebView.getSettings().setDomStorageEnabled(true);//本地存储
        // getDir creates a private app directory for the name if it is missing; its path is used
        // as the geolocation database location.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        // 启用地理定位
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setGeolocationEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        // Network images start blocked; onProgressChanged lifts the block at 100 so images are
        // fetched after the rest of the page.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);// 正常显示
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // Pages may mix HTTPS and HTTP resources on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Only exact density constants match. For example 240 (high) and 320 (xhigh) give FAR and
        // 160 gives MEDIUM, while 480 matches no case and falls through to MEDIUM.
        int densityDpi = BaseWebViewPresenter.getDensityDpi(getActivity());
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Long.MAX_VALUE removes any practical limit on the app cache size.
        mWebView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        // The cache mode is chosen once during setup: LOAD_DEFAULT when online, otherwise cached
        // pages are preferred. It is not updated if connectivity changes later.
        if (Platform.isNetworkAvailable(getActivity())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * The one pending page chooser callback: onShowFileChooser stores it, overwriting any earlier
     * one, and onActivityResult answers it and clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback = null;
    /**
     * Request code 1, used by take() and openImageFile, whose results are answered in the image
     * branch of onActivityResult.
     */
    private int REQUEST_CODE_LOLIPOP = 1;


    private void showFileChooser() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // Create camera capture image intent
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create camera captured image file path and name
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.orhanobut.logger.fileProvider", new File(mCameraFilePath));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }
        // Create file chooser intent
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        // Set camera intent to file chooser
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]
                {captureIntent});
        // On select image call onActivityResult method of activity
        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);

    }


    /**
     * Output URI of the latest camera or video capture; take, takePhoto, openCamera and
     * recordVideo all overwrite it, and onActivityResult reports it when the camera returns no
     * data intent.
     */
    private Uri imageUri;

    /**
     * Public entry point that opens the same chooser as take().
     */
    public void takePohote() {
        take();
    }

    /**
     * Creates Pictures/MyApp/IMG_<millis>.jpg and gets its URI through FileProvider7. It builds
     * one capture intent per installed camera app, each aimed at that URI, and offers them beside
     * a document picker for images. For example, with two camera apps the chooser lists the picker
     * plus both cameras, and the result comes back under REQUEST_CODE_LOLIPOP.
     */
    private void take() {
        Log.d("授权------------------6", "成功");
        // Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        // Creates the shared MyApp directory when it is missing so the output file can be written.
        if (!root.exists()) {
            root.mkdirs();
        }
        final String fname = "IMG_" + System.currentTimeMillis() + ".jpg";
        final File sdImageMainDirectory = new File(root + File.separator + fname);
        imageUri = FileProvider7.getUriForFile(getActivity(), sdImageMainDirectory);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntents, 0);
        // Each intent names an explicit component, so every listed camera app receives the same
        // EXTRA_OUTPUT target.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent takePhotoIntent = new Intent(captureIntents);
            takePhotoIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            takePhotoIntent.setPackage(packageName);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(takePhotoIntent);
        }
        Intent Images = new Intent(Intent.ACTION_GET_CONTENT);
        Images.addCategory(Intent.CATEGORY_OPENABLE);
        Images.setType("image/*");

        // Create file chooser intent
        Intent chooserIntent = Intent.createChooser(Images, "Image Chooser");
        final Intent captureIntent1 = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        captureIntent1.addCategory(Intent.CATEGORY_OPENABLE);
        captureIntent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Set camera intents to file chooser
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, REQUEST_CODE_LOLIPOP);
    }

    /**
     * Request codes for gallery and camera launches; of these, only VIDEO_REQUEST has its own
     * branch in onActivityResult.
     */
    private static final int PHOTO_REQUEST = 100; // 相册
    private static final int REQUEST_CODE_OPEN_ALBUM = 101;
    private static final int VIDEO_REQUEST = 120;//视频

    private void takePhoto() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        }

        PhotoUtils.takePicture(getActivity(), imageUri, PHOTO_REQUEST);
    }


    /**
     * Teardown order: pending MainLooper callbacks, then location, then bridge handlers, then the
     * WebView. Each risky WebView step is in its own try, so one failure does not skip destroy(),
     * and clearing both clients stops callbacks into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MainLooper.getInstance().removeCallbacks(null);
        if (locationClient != null) {
            locationClient.stopAssistantLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (mJSBridgeImpl != null) {
            mJSBridgeImpl.unregisterAllHandler();
        }

        try {
            if (mWebView != null) {
                try {
                    // The WebView is removed from its parent before destroy(), since destroy is
                    // meant to be called only once the view is out of the view hierarchy.
                    if (mWebView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                    }
                } catch (Exception e) {

                }

                mWebView.stopLoading();
                mWebView.removeAllViews();

                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                try {
                    mWebView.clearCache(false);
                } catch (Exception e) {
                }
                try {
                    mWebView.destroyDrawingCache();
                } catch (Exception e) {

                }
                try {
                    mWebView.destroy();
                } catch (Exception e) {
                }
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title changes go through OnBackHandler, which is registered under the historygoHandler name;
     * nothing happens when the bridge or the handler is missing.
     */
    @Override
    public void setFixedTitle(String title) {
        if (mJSBridgeImpl == null) {
            return;
        }

        BridgeHandler bridgeHandler = mJSBridgeImpl.getBridgeHandler("historygoHandler");

        if (bridgeHandler instanceof OnBackHandler) {
            ((OnBackHandler) bridgeHandler).setFixedTitle(title);
        }
    }


    /**
     * No null check, so this must only be called after content setup and before onDetach.
     */
    @Override
    public void loadData(String url, Map<String, String> additionalHttpHeaders) {
        mWebView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void stopLoading() {
        if (mWebView == null) {
            return;
        }

        mWebView.stopLoading();
    }

    /**
     * Clears the content slot and puts the content view back, adding nothing if the content
     * binding is null; a root binding of another type only logs an error.
     */
    @Override
    public void showNetErrorLayout() {
        if (rootDataBinding instanceof WebviewBaseFragmentBinding) {
            WebviewBaseFragmentBinding baseFragmentBinding = (WebviewBaseFragmentBinding) rootDataBinding;
            baseFragmentBinding.customContent.removeAllViews();

            if (contentDatabinding!=null) {
                baseFragmentBinding.customContent.addView(contentDatabinding.getRoot());
            }

        } else {
            Logger.e("子类需实现 showServerErrorLayout 页面");
        }
    }

    /**
     * Behaves the same as showNetErrorLayout: the content slot is cleared and the content view put
     * back if it exists.
     */
    @Override
    public void showServerErrorLayout() {
        if (rootDataBinding instanceof WebviewBaseFragmentBinding) {
            WebviewBaseFragmentBinding baseFragmentBinding = (WebviewBaseFragmentBinding) rootDataBinding;
            baseFragmentBinding.customContent.removeAllViews();

            if (contentDatabinding!=null) {
                baseFragmentBinding.customContent.addView(contentDatabinding.getRoot());
            }

        } else {
            Logger.e("子类需实现 showServerErrorLayout 页面");
        }
    }

    /**
     * Unlike the two methods above, this does not check contentDatabinding for null, so it needs
     * the content layout to have been inflated.
     */
    @Override
    public void showEmptyErrorLayout() {
        if (rootDataBinding instanceof WebviewBaseFragmentBinding) {
            WebviewBaseFragmentBinding baseFragmentBinding = (WebviewBaseFragmentBinding) rootDataBinding;
            baseFragmentBinding.customContent.removeAllViews();
            baseFragmentBinding.customContent.addView(contentDatabinding.getRoot());

        } else {
            Logger.e("子类需实现 showEmptyErrorLayout 页面");
        }
    }

    /**
     * clearCache(true) also deletes cached disk files. Resetting the client's load-finished flag
     * lets onProgressChanged set it again at 100. This requires bridgeWebViewClient, which is
     * created together with the bridge.
     */
    @Override
    public void showContentView() {
        if (mWebView == null) {
            return;
        }

        mWebView.clearCache(true);

        bridgeWebViewClient.setIsLoadFinish(false);

        if (rootDataBinding instanceof WebviewBaseFragmentBinding) {
            WebviewBaseFragmentBinding baseFragmentBinding = (WebviewBaseFragmentBinding) rootDataBinding;
            baseFragmentBinding.customContent.removeAllViews();
            baseFragmentBinding.customContent.addView(contentDatabinding.getRoot());

        } else {
            Logger.e("子类需实现 showContentView 页面");
        }
    }

    /**
     * Posted to the UI thread because bridge handlers may call it from elsewhere. Web history back
     * is left to OnBackHandler when it is registered; without it the activity is finished. The
     * close text is then re-evaluated.
     */
    public void onWebViewBack() {
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading(false);
                BridgeHandler bridgeHandler = mJSBridgeImpl == null ? null : mJSBridgeImpl.getBridgeHandler("historygoHandler");
                if (bridgeHandler instanceof OnBackHandler) {
                    ((OnBackHandler) bridgeHandler).onWebViewBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                showCloseText();
            }
        });
    }

    @Override
    public void showCloseText() {
        if (headerDatabinding instanceof WebviewBaseToolbarBinding) {
            WebviewBaseToolbarBinding toolbarBinding = (WebviewBaseToolbarBinding) headerDatabinding;
            String target = getPresenter().getTargetUrl();
            boolean show = mWebView != null && mWebView.canGoBack() && !mWebView.getUrl().contains(target) && getPresenter().isLoadSuccess();
            if (show) {
                toolbarBinding.tvClose.setVisibility(View.VISIBLE);
            } else {
                toolbarBinding.tvClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新标题
     *
     * @param title
     */
    @Override
    public void updateTitle(String title) {
        // Works only with the default toolbar binding.
        if (headerDatabinding instanceof WebviewBaseToolbarBinding) {
            WebviewBaseToolbarBinding toolbarBinding = (WebviewBaseToolbarBinding) headerDatabinding;
            toolbarBinding.tbCenterTv.setText(title);
        }
    }


    /**
     * A background value that Color.parseColor rejects, such as "#12", is ignored and the current
     * colour is kept. After that, nativeDirection picks one side: left and right go to their
     * update methods, and center shows the title area and routes the text through setFixedTitle to
     * the back handler instead of setting tbCenterTv here.
     */
    @Override
    public void onTopBarUpdate(TopBarModel top) {
        if (headerDatabinding instanceof WebviewBaseToolbarBinding) {
            WebviewBaseToolbarBinding toolbarBinding = (WebviewBaseToolbarBinding) headerDatabinding;
            if (!TextUtils.isEmpty(top.getBackground())) {
                try {
                    toolbarBinding.toolbar.setBackgroundColor(Color.parseColor(top.getBackground()));
                } catch (Exception e) {

                }
            }

            // 更新 左侧
            if (TextUtils.equals(top.getNativeDirection(), "left")) {
                boolean isCustom = onUpdateLeftView(top);
                if (!isCustom) {
                    return;
                }
            }

            // 中间的标题
            if (TextUtils.equals(top.getNativeDirection(), "center")) {
                if (!TextUtils.isEmpty(top.getText())) {
                    toolbarBinding.rlCenterToolBar.setVisibility(View.VISIBLE);
                    setFixedTitle(top.getText());
                }
            }

            // 更新 右侧
            if (TextUtils.equals(top.getNativeDirection(), "right")) {
                boolean isCustom = onUpdateRightView(top);
                if (!isCustom) {
                    return;
                }
            }
        }
    }

    /**
     * @param top
     * @return true 代表 用的客户自定义
     */
    public boolean onUpdateRightView(TopBarModel top) {
        //更新右侧
        if (headerDatabinding instanceof WebviewBaseToolbarBinding) {
            // Shows and sets the right text when present and applies textcolor if it parses. A
            // non-empty icon only makes the default area visible and returns false, since the icon
            // value itself is not drawn here. An empty icon clears the model's custom item and
            // returns true. For example, text "Share" with no icon shows the text and returns
            // true.
            WebviewBaseToolbarBinding toolbarBinding = (WebviewBaseToolbarBinding) headerDatabinding;
            if (!TextUtils.isEmpty(top.getText())) {
                // 文案 右侧
                toolbarBinding.rlRightToolBarDefault.setVisibility(View.VISIBLE);
                toolbarBinding.tbRightTv.setText(top.getText());
            }

            try {
                if (!TextUtils.isEmpty(top.getTextcolor())) {
                    toolbarBinding.tbRightTv.setTextColor(Color.parseColor(top.getTextcolor()));
                }
            } catch (Exception e) {
            }


            // 图标 右侧
            if (!TextUtils.isEmpty(top.getIcon())) {
                toolbarBinding.rlRightToolBarDefault.setVisibility(View.VISIBLE);
            } else {
                // 其他图标 右侧 : icon 检测失败 走自定义
                top.setTopBarCustomItem(null);
                return true;
            }

        }

        return false;
    }

    /**
     * @param top
     * @return true 代表 用的客户自定义
     */
    public boolean onUpdateLeftView(TopBarModel top) {
        // Returns true at once, leaving the views untouched, when both text and icon are empty.
        // Otherwise it clears the left image, sets text and colour when given, and returns false
        // if an icon is present or true after clearing the custom item if not. A non-default
        // toolbar returns false.
        if (headerDatabinding instanceof WebviewBaseToolbarBinding) {
            WebviewBaseToolbarBinding toolbarBinding = (WebviewBaseToolbarBinding) headerDatabinding;// 方案 返回 左侧
            if (TextUtils.isEmpty(top.getText()) && TextUtils.isEmpty(top.getIcon())) {
                return true;
            } else {
                // setImageResource(0) removes whatever image the left slot held before.
                try {
                    // 清空左侧图片
                    toolbarBinding.ivLeft.setImageResource(0);
                } catch (Exception e) {

                }
                if (!TextUtils.isEmpty(top.getText())) {
                    toolbarBinding.rlLeftToolBarDefault.setVisibility(View.VISIBLE);
                    toolbarBinding.tbLeftTv.setText(top.getText());
                }

                try {
                    if (!TextUtils.isEmpty(top.getTextcolor())) {
                        toolbarBinding.tbLeftTv.setTextColor(Color.parseColor(top.getTextcolor()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(top.getIcon())) {
                    toolbarBinding.rlLeftToolBarDefault.setVisibility(View.VISIBLE);
                } else {
                    // 其他图标 左侧 : icon 检测失败 走自定义
                    top.setTopBarCustomItem(null);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 左侧点击事件
     */
    @Override
    public void onToolbarLeftClick() {
        // TopBarHandler gets the first chance via onTopBarItemClick("left"); if it does not
        // consume the click, or no such handler is registered, the click falls back to
        // onWebViewBack.
        if (mJSBridgeImpl == null) {
            return;
        }

        BridgeHandler bridgeHandler = mJSBridgeImpl.getBridgeHandler("topbarHandler");
        if (bridgeHandler instanceof TopBarHandler) {
            boolean consume = ((TopBarHandler) bridgeHandler).onTopBarItemClick("left");
            if (!consume) {
                onWebViewBack();
            }
        } else {
            onWebViewBack();
        }
    }

    /**
     * 标题点击事件
     */
    @Override
    public void onToolbarCenterClick() {
        // The center click only notifies TopBarHandler and has no fallback.
        if (mJSBridgeImpl == null) {
            return;
        }

        BridgeHandler bridgeHandler = mJSBridgeImpl.getBridgeHandler("topbarHandler");
        if (bridgeHandler instanceof TopBarHandler) {
            ((TopBarHandler) bridgeHandler).onTopBarItemClick("center");
        }
    }

    /**
     * 右侧按钮点击事件
     */
    @Override
    public void onToolbarRightClick() {
        // The right click only notifies TopBarHandler and has no fallback.
        if (mJSBridgeImpl == null) {
            return;
        }

        BridgeHandler bridgeHandler = mJSBridgeImpl.getBridgeHandler("topbarHandler");
        if (bridgeHandler instanceof TopBarHandler) {
            ((TopBarHandler) bridgeHandler).onTopBarItemClick("right");
        }
    }

    /**
     * Null before initJSBridge has run.
     */
    @Override
    public JSBridgeImpl getJSBridgeImpl() {
        return mJSBridgeImpl;
    }


    /**
     * Inner class, so it reads and writes the fragment's callback, video and bridge fields
     * directly.
     */
    private class PickWebChromeClient extends WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only the target page's own origin (scheme and authority) gets what it asks for.
            Uri target = Uri.parse(getPresenter().getTargetUrl());
            if (!TextUtils.equals(target.getScheme(), request.getOrigin().getScheme())
                    || !TextUtils.equals(target.getEncodedAuthority(), request.getOrigin().getEncodedAuthority())) {
                request.deny();
                return;
            }
            // Every resource the page asked for is granted. Afterwards, if the camera runtime
            // permission is denied and no rationale is due, camera and storage are requested with
            // code 5, the code onRequestPermissionsResult handles by opening take()'s chooser on a
            // grant.
            request.grant(request.getResources());
            Log.d("22222", "22222222222");
            boolean cameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
            boolean cameraDenied = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;

            if (!cameraRationale && cameraDenied) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }


        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
                boolean isUrl = Patterns.WEB_URL.matcher(title).matches();
                boolean isBase64 = TextUtils.equals("data:text/html;charset=utf-8;base64,", title);
                boolean isBlank = TextUtils.equals("about:blank", title);

                if (!isUrl && !isBase64 && !isBlank) {
                    if (mJSBridgeImpl != null) {
                        BridgeHandler bridgeHandler = mJSBridgeImpl.getBridgeHandler("historygoHandler");
                        if (bridgeHandler instanceof OnBackHandler) {
                            ((OnBackHandler) bridgeHandler).forword(title);
                        }
                    }
                    super.onReceivedTitle(view, title);
                }

            }
        }

        /**
         * Called repeatedly with values from 0 to 100; only at 100 does it update close text,
         * unblock images, hide progress and mark the load finished. On devices whose model
         * contains Mi-4c, an offline state at that point shows the net error layout.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            showProgressBar(newProgress);

            if (newProgress == 100) {
                showCloseText();
                if (mWebView.getSettings().getBlockNetworkImage()) {
                    mWebView.getSettings().setBlockNetworkImage(false);
                }

                hideProgressBar();

                bridgeWebViewClient.setIsLoadFinish(true);
                if (Build.MODEL.contains("Mi-4c") && !Platform.isNetworkAvailable(view.getContext())) {
                    showNetErrorLayout();
                }
            }
        }

        /**
         * super runs first. If a fullscreen view is already shown, the new one is dismissed
         * straight away through its callback. Otherwise it is added to mVideoView, which must
         * exist, meaning the default content binding was used.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            mCustomView.setVisibility(View.VISIBLE);
            mCustomViewCallback = callback;

            mVideoView.addView(mCustomView);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.bringToFront();
        }

        /**
         * 隐藏视频全屏
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);

            mVideoView.removeView(mCustomView);
            mCustomView = null;

            mVideoView.setVisibility(View.GONE);
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {

            }

        }

        /**
         * The alert is confirmed at once and true is returned, so no dialog appears and the
         * message is dropped.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // The WebView's own dialog lets the user confirm or cancel.
            return super.onJsConfirm(view, url, message, result);

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Log.d("2222222", JSON.toJSONString(acceptTypes));

            if(videoFlag) {
                recordVideo();
            }else {
                Log.d("22222", "22222222222");
                // 未授权且无需解释时需要申请权限
                boolean cameraNeedRequest = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
                boolean storageNeedRequest = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;

                if(acceptTypes[0].equals("video/*")) {
                    recordVideo();
                }else{
                    Log.d("222222", "2222222");
                    if (!cameraNeedRequest && !storageNeedRequest) {
                        take();
                    } else {
                        // Code 5 leads to onRequestPermissionsResult, which opens take() only if
                        // the first result, for CAMERA, is granted.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    }
                }
            }

            return true;
        }

        /**
         * Uses REQUEST_CODE_LOLIPOP, so the result is answered in the image branch of
         * onActivityResult.
         */
        public void openImageFile() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_LOLIPOP);
        }

        /**
         * Three text rows in a bottom sheet; the two actions run first and then dismiss the sheet.
         * The padding values are pixels.
         */
        private void showActionSheet() {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(30, 30, 30, 30);

            TextView openGallery = new TextView(getActivity());
            openGallery.setText("Open Gallery");
            openGallery.setTextSize(18);
            openGallery.setGravity(Gravity.CENTER);
            openGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery();
                    bottomSheetDialog.dismiss();
                }
            });
            layout.addView(openGallery);

            TextView openCamera = new TextView(getActivity());
            openCamera.setText("Open Camera");
            openCamera.setTextSize(18);
            openCamera.setGravity(Gravity.CENTER);
            openCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                    bottomSheetDialog.dismiss();
                }
            });
            layout.addView(openCamera);

            TextView cancelButton = new TextView(getActivity());
            cancelButton.setText("Cancel");
            cancelButton.setTextSize(18);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            layout.addView(cancelButton);

            bottomSheetDialog.setContentView(layout);
            bottomSheetDialog.show();
        }

        /**
         * Launches a document picker for images under PHOTO_REQUEST.
         */
        private void openGallery() {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, PHOTO_REQUEST);
        }

        /**
         * Writes to Pictures/MyApp/IMG_<millis>.jpg through FileProvider7 and grants read access
         * on API 24 and above; the result comes back under REQUEST_CODE_OPEN_ALBUM.
         */
        private void openCamera() {
            final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
            if (!root.exists()) {
                root.mkdirs();
            }
            final String fname = "IMG_" + System.currentTimeMillis() + ".jpg";
            final File sdImageMainDirectory = new File(root + File.separator + fname);
            imageUri = FileProvider7.getUriForFile(getActivity(), sdImageMainDirectory);
            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(captureIntent, REQUEST_CODE_OPEN_ALBUM);
        }

        /**
         * Records an .mp4 in the same MyApp directory with EXTRA_VIDEO_QUALITY 1 and a 10-second
         * limit. onActivityResult answers with the returned data URI, not with imageUri.
         */
        private void recordVideo() {
            final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
            if (!root.exists()) {
                root.mkdirs();
            }
            final String fname = "vedio_" + System.currentTimeMillis() + ".mp4";
            final File sdImageMainDirectory = new File(root + File.separator + fname);
            imageUri = FileProvider7.getUriForFile(getActivity(), sdImageMainDirectory);
            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            // 设置视频质量（1 高质量）
            captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            // 录制时长（单位：秒）
            captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(captureIntent, VIDEO_REQUEST);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d("11111111111", JSON.toJSONString(mUploadMessage));
            mUploadMessage = uploadMsg;
            take();
        }

        /**
         * 定位权限默认授予
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Allows location for this origin without retaining the choice (retain is false), so
            // the prompt is raised again next time.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW; failures such as no matching
     * activity are swallowed.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Non-null while a fullscreen video view is shown; onShowCustomView uses it to refuse a second
     * view.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;


    /**
     * Code 5 comes from both onPermissionRequest and onShowFileChooser. Only the first result is
     * checked, which is CAMERA in both requests; the storage result and an empty result array, as
     * from an interrupted request, open nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("222222233333333333","requestCode");
        if (requestCode == 5 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            take();
        }
    }


}
