/*
 * Applies one fixed set of settings to a WebView passed in by the caller. It makes the view
 * focusable by touch and hides its scrollbars. On API 22 and up it also uses a hardware layer. On
 * the settings object it turns off zoom and enables JavaScript, DOM storage, the database, the app
 * cache and geolocation. File access is allowed while universal access from file URLs stays off.
 * The settings affect pages loaded after the call.
 */
package com.cyvirel.tms

import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

class WebViewSetting {
    companion object{
        fun initWebView(webView: WebView) {
            webView.isFocusableInTouchMode = true
            // Takes focus straight away, so fields in the page can receive key input.
            webView.requestFocusFromTouch()
            webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
            webView.isScrollbarFadingEnabled = false
            // LOLLIPOP_MR1 is API 22; below it the view keeps its default layer type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            webView.isHorizontalScrollBarEnabled = false //是否显示水平滚动条
            webView.isVerticalScrollBarEnabled = false //是否显示竖直滚动条
            webView.settings.setSupportZoom(false) //是否可以缩放
            webView.settings.allowFileAccess = true //是否允许访问文件
            webView.settings.saveFormData = true // 设置保存WebView表格数据
            // With loadWithOverviewMode below, the page's viewport width is honoured and the page
            // is then zoomed out to fit the screen width.
            webView.settings.useWideViewPort = true
            webView.settings.loadWithOverviewMode = true //设置webview是否以概览模式加载网页，即缩放至屏幕大小显示。
            webView.settings.standardFontFamily = "sans-serif" //标准字体
            webView.settings.fixedFontFamily = "monospace"////monospace字体名称
            webView.settings.blockNetworkLoads = false //是否阻止网络访问
            webView.settings.javaScriptEnabled = true //支持js
            webView.settings.allowUniversalAccessFromFileURLs = false //不允许跨越访问
            webView.settings.setAppCacheEnabled(true)
            webView.settings.databaseEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.setGeolocationEnabled(true)
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.settings.defaultTextEncodingName = "UTF-8" // 设置编码格式
            // Images fetched from the network are not loaded while this stays true; other
            // resources still load.
            webView.settings.blockNetworkImage = true //阻止网络图片
            webView.settings.textZoom = 100 //文本缩放比例
            // LOLLIPOP is API 21, where the mixed content setting is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE//允许https页面加载http图片、媒体等资源
            }
            webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            // Long.MAX_VALUE means this call puts no practical bound on the app cache size.
            webView.settings.setAppCacheMaxSize(Long.MAX_VALUE)

            // 根据cache-control决定是否从网络上取数据
            webView.settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        }
    }
}
