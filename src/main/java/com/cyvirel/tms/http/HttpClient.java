/*
 * Serves as a singleton that configures OkHttp and OkGo and builds GET and POST requests against
 * the host taken from EAConfigs. init sets timeouts, an in-memory cookie store, a logging
 * interceptor and OkGo's global options; it must run before cancel, which needs mOkHttpClient.
 * Each get or post rereads the stored token through LiteORMUtil and attaches it as the
 * Authorization header, along with app id, app type, version and device headers. It then tags the
 * request so cancel can find it.
 */
package com.cyvirel.tms.http;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirel.common.Platform;
import com.cyvirel.eawebview.EaApplication;
import com.cyvirel.eawebview.util.CommUtil;
import com.cyvirel.tms.config.EAConfigs;
import com.cyvirel.tms.db.LiteORMUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient {

    private static final String TAG = "HttpClient";
    /**
     * 10 * 1000 ms gives a 10-second limit, which is applied to connect, read and write
     * separately.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Shared static value, overwritten on every get or post; getInstance logs only whether it is
     * empty.
     */
    private static String token;
    private static HttpClient sInstance;

    private OkHttpClient mOkHttpClient;
    /**
     * Read once when the singleton is constructed, so a later change to what getHOST returns does
     * not affect this instance.
     */
    private String mUrl = EAConfigs.getHOST();

    private HttpClient() {

    }

    public static HttpClient getInstance() {
        Log.d(TAG, "接口请求token是否为空：" + TextUtils.isEmpty(token));
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间
        builder.connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        //使用内存保持cookie，app退出后，cookie消失
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // OkHttp silently retries connection failures here, and OkGo's retry count of 1 below can
        // add one more attempt on top.
        builder.retryOnConnectionFailure(true);
        // 其他配置
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("http");
        // Only a debuggable build logs, at BODY level: full request and response bodies for every call.
        boolean debuggable = (CommonAppContext.sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setPrintLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        mOkHttpClient = builder.build();
        // OkGo needs the application context and this client before any OkGo request is built.
        OkGo.getInstance().init(CommonAppContext.sInstance)//必须调用初始化
                .setOkHttpClient(mOkHttpClient)//必须设置OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)//全局统一缓存模式，不使用缓存
                .setRetryCount(1);//设置重试次数
    }

    public GetRequest<JsonBean> get(String url, String tag) {
        // The token is reloaded from the database on every call, so requests carry the latest
        // saved login; it is an empty string when no user row exists.
        token = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryUserToken();
        return OkGo.<JsonBean>get(mUrl + url)
                .headers("Connection", "keep-alive")
                .headers("Appid", "YOUR_APP_ID")
                .headers("Apptype", "android")
                .headers("Authorization", token)
                .headers("appVersion", Platform.getVersion(EaApplication.getContext()))
                .headers("deviceId", CommUtil.getDeviceId())
                .tag(tag);
    }

    public PostRequest<JsonBean> post(String url, String tag) {
        token = LiteORMUtil.getInstance(CommonAppContext.sInstance).queryUserToken();
        return OkGo.<JsonBean>post(mUrl + url)
                .headers("Connection", "keep-alive")
                .headers("Authorization", token)
                .headers("Appid", "YOUR_APP_ID")
                .headers("Apptype", "android")
                .headers("appVersion", Platform.getVersion(EaApplication.getContext()))
                .headers("deviceId", CommUtil.getDeviceId())
                .tag(tag);
    }

    public void cancel(String tag) {
        // Cancels queued and running calls carrying this tag on the client built by init; it
        // relies on init having run first.
        OkGo.cancelTag(mOkHttpClient, tag);
    }

}
