/*
 * Routes a WebView's navigation, errors and resource loading for pages that use a JS bridge.
 * shouldOverrideUrlLoading flushes the bridge queue on wvjbscheme URLs, sends app, phone, map and
 * payment schemes to other apps, lets http(s) load in place, and blocks other schemes by returning
 * true. Resource requests are served from mapped local images or, when the offline-cache class is
 * present, from its interceptor; otherwise default loading applies. A 404 on an .html request
 * shows an error layout unless loading has already finished, and other resource errors go by
 * reflection to a crash reporter.
 */
package com.cyvirel.x5webview.core.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.cyvirel.common.view.MyToast;
import com.cyvirel.offline.weboffline.utils.WebCacheUtils;
import com.cyvirel.offline.weboffline.websource.InterceptRequestResource;
import com.cyvirel.x5webview.core.Constant;
import com.cyvirel.x5webview.core.ResourceNotFoundException;
import com.cyvirel.x5webview.core.presenter.JSBridgeImpl;
import com.cyvirel.x5webview.handler.image.ImageHandler;
import com.cyvirel.x5webview.view.IBaseWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

public class BridgeWebViewClient extends WebViewClient {
    /**
     * Set once by the static block below, so the class lookup runs once per process rather than on
     * each request.
     */
    private static boolean hadOffline;

    public BridgeWebViewClient(JSBridgeImpl jsBridge,IBaseWebView baseWebView) {
        this.jsBridge = jsBridge;
        this.baseWebView = baseWebView;

    }


    /**
     * Swaps the view that receives progress and error calls; jsBridge stays as given to the
     * constructor.
     */
    public void setBaseWebView(IBaseWebView baseWebView) {
        this.baseWebView = baseWebView;
    }

    protected JSBridgeImpl jsBridge;
    protected IBaseWebView baseWebView;

    static {
        /**
         * 判断是否有离线包，静态化，防止频繁判断
         */
        try {
            // Class.forName throws rather than returning null for a missing class, so the catch
            // leaves hadOffline false.
            if (Class.forName("com.cyvirel.offline.weboffline.utils.WebCacheUtils") != null) {
                hadOffline = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * While false, a 404 on an .html request replaces the page with the error layout;
     * setIsLoadFinish changes it.
     */
    protected boolean isLoadFinish = false;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // baseWebView is null-checked here and in showError before use.
        if (baseWebView != null) {
            baseWebView.showProgressBar();
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The bridge is notified before the base class handles the finished page.
        jsBridge.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Bridge URLs are always consumed; the queue is flushed only when the marker appears
            // after the first character.
            if (url.startsWith("wvjbscheme")) {
                if (url.indexOf("__WVJB_QUEUE_MESSAGE_") > 0) {
                    jsBridge.flushJsMessageQueue();
                }
                return true;
            }
            //处理一些拉起微信,拨打电话等链接
            try {
                // Any URL with these prefixes is opened externally here. If no app can take it,
                // payment links go on to the install hints below; for the rest the catch returns
                // false and the WebView loads the URL itself.
                if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto://")
                        || url.startsWith("tel://") || url.startsWith("baidumap://") || url.startsWith("androidamap://")
                        || url.startsWith("qqmap://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // startActivity throws when no app handles the scheme, which sends control to
                    // the catch below.
                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                if (!url.startsWith("weixin://wap/pay?") && !url.startsWith("alipays://platformapi/startApp?")) {
                    return false;
                }
            }
            try {
                Uri uri = Uri.parse(url);
                // 本 APP 的 scheme 以可浏览的方式打开
                if (TextUtils.equals(uri.getScheme(), getAppSchema())) {
                    // The BROWSABLE and DEFAULT categories make the intent resolve like a link
                    // opened from a browser.
                    view.getContext().startActivity(new Intent().addCategory(Intent.CATEGORY_BROWSABLE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(uri));
                    return true;
                }
                if (TextUtils.equals(uri.getScheme(), "tel")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                /**
                 * 微信支付
                 */
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ActivityCompat.startActivity(view.getContext(), intent, null);
                        return true;
                    } catch (Exception e) {
                        // Steps the WebView back off the payment link before showing the install
                        // hint.
                        view.goBack();
                        MyToast.show("系统检测未安装微信，请先安装微信");
                        return true;
                    }
                }
                /**
                 * 支付宝支付
                 */
                if (url.startsWith("alipays://platformapi/startApp?")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ActivityCompat.startActivity(view.getContext(), intent, null);
                        return true;
                    } catch (Exception e) {
                        // The URL is still consumed, so the WebView does not try to load the
                        // payment scheme itself.
                        MyToast.show("系统检测未安装支付宝，请先安装支付宝");
                        return true;
                    }
                }
                // http and https URLs get default handling; any other scheme that reaches here
                // returns true, so the WebView does not load it.
                if ((url.startsWith("http") || url.startsWith("https")) && !TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A URL that parsing or startActivity rejects falls back to default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The older callback only defers to the base class, so it neither shows the error page nor
        // reports.
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }


    /**
     * html 页面 404 时显示错误页，其它错误上报 Bugly
     */
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // Example: a 404 for page.html shows the error layout, while a 404 for a .js file or any
        // other code for page.html is reported instead.
        if (null != webResourceError && webResourceError.getErrorCode() == 404 && null != webResourceRequest &&
                webResourceRequest.getUrl().toString().contains(".html")) {
            showError(webView, webResourceRequest);
        }else{
            // A null error is reported with code 0.
            reportToBugly(webResourceRequest,webResourceError==null?0:webResourceError.getErrorCode());
        }
    }

    /**
     * 加载请求失误反馈：html 页面 404 时显示错误页，其它错误上报 Bugly
     */
    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, errorResponse);
        // Same rule as the callback above, applied to HTTP status codes; a null response is
        // reported as status 0.
        if (null != errorResponse && errorResponse.getStatusCode() == 404 && null != webResourceRequest &&
                webResourceRequest.getUrl().toString().contains(".html")) {
            showError(webView, webResourceRequest);
        }else {
            reportToBugly(webResourceRequest,errorResponse==null?0:errorResponse.getStatusCode());
        }
    }

    private void reportToBugly(WebResourceRequest webResourceRequest, int errorResponseStatusCode) {
        // Nothing is reported without a request, because its URL and headers make up the exception
        // message.
        if (null != webResourceRequest) {
            try {
                Class<?> buglyCls = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                /**
                 * 通过反射的方式调取postCatchedException 防止未接入或错误依赖的情况
                 *
                 */
                Method postCatchedException = buglyCls.getMethod("postCatchedException", Throwable.class);
                // The message lists the status code, URL and request headers on separate lines.
                // Any reflection failure is caught and printed, so a failed report does not affect
                // the callback.
                postCatchedException.invoke(buglyCls.newInstance(),
                        new ResourceNotFoundException("errorResponseStatusCode: " + errorResponseStatusCode + "\n" +
                                "requestUrl:" + webResourceRequest.getUrl().toString() + "\n" +
                                "requestHeader:" + webResourceRequest.getRequestHeaders().toString()));
                // Logged only after the report call returns without throwing.
                Log.e("WebView error", webResourceRequest.getUrl().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void showError(WebView webView, WebResourceRequest webResourceRequest) {
        int needMoniter = 0;
        // webResourceRequest must be non-null, since its URL is read before any check.
        String webURL = webResourceRequest.getUrl().toString();
        // URLs containing cnzz set the flag that suppresses the error page, so their 404s leave
        // the current page in place.
        if (null != webURL && webURL.contains("cnzz")) {
            needMoniter = 1;
        }
        if (null != baseWebView && !isLoadFinish && needMoniter == 0) {
            // An empty document clears the failed page's content before the error layout is shown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            baseWebView.showNetErrorLayout();
        }
    }

    /**
     * 证书验证：证书出错时取消加载
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling means any page with a certificate error fails to load, because there is no
        // proceed path.
        sslErrorHandler.cancel();
    }


    /**
     * 有离线包时交给离线包拦截资源
     * @param webView Webview内核
     * @param url Request相关URL地址
     * @return 待拦截的资源Request
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        //Android 使用 < 5.0，会调用到这个接口
        WebResourceResponse response;
        // Without the offline-cache class, WebCacheUtils is not called at all.
        if (!hadOffline) {
            return super.shouldInterceptRequest(webView, url);
        }

        // A null interceptor and a null response both fall back to default loading.
        InterceptRequestResource resource = WebCacheUtils.getInstance().getInterceptRequestResource();
        if (resource != null) {
            response = resource.onInterceptRequestResource(webView, url);
            if (response == null) return super.shouldInterceptRequest(webView, url);
            return response;
        } else {
            return super.shouldInterceptRequest(webView, url);
        }
    }

    /**
     * 本地图片映射及离线包资源拦截
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        //-- h5的图片通过本地图片进行渲染
        Uri uri = request.getUrl();
        // Mapped images are always served as image/png. If the id is unmapped or the mapped file is
        // missing, the request goes to default handling.
        if (uri.toString().startsWith(ImageHandler.IMG_REQUEST_PROTOCOL)) {
            String absPath = Constant.mImgMappings.get(uri.toString());
            // An image URL with no mapping gets default handling.
            if (absPath == null) {
                return super.shouldInterceptRequest(view, request);
            }
            File file = new File(absPath);
            try {
                // The open stream goes to the WebView inside the response and is not closed here.
                FileInputStream in = new FileInputStream(file);
                return new WebResourceResponse("image/png", "UTF-8",in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, request);

        }
        // Image-protocol requests never reach the offline interceptor; all other requests follow
        // the same fallback rules as the URL-only overload.
        if(!hadOffline){
            return super.shouldInterceptRequest(view, request);
        }
        WebResourceResponse response;
        InterceptRequestResource resource = WebCacheUtils.getInstance().getInterceptRequestResource();
        if (resource != null) {
            response = resource.shouldInterceptRequest(view,request);
            if (response == null) return super.shouldInterceptRequest(view, request);
            return response;
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * 已加载完成时，404 不再显示错误页面
     */
    public void setIsLoadFinish(boolean loadFinish) {
        // True makes showError leave the page as it is; false turns the error layout back on.
        isLoadFinish = loadFinish;
    }

    /**
     *
     * 默认APP用自己的APP标识，但如果有特殊业务需求，可以直接重写此方法
     * @return App标识
     */
    public String getAppSchema(){
        // Compared with the URI scheme in shouldOverrideUrlLoading, so a subclass that overrides
        // this changes which links open in another app.
        return "eabuyer";
    }
}
