/*
 * Applies the shared WebView settings: no scroll bars, the given user agent, JavaScript with
 * automatic window opening, DOM storage, app cache with the default cache mode, overview and
 * wide-viewport layout, and password saving turned off through WebViewUtil.
 */
package com.solvoria.android.sdk.common;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.WebViewUtil;

/**
 * WebViewのセットアップを共通で行うためのクラスです。
 * 
 * 
 */
public final class WebViewSetup {
    private static final String TAG = WebViewSetup.class
            .getSimpleName();

    private WebViewSetup() {
        // non-instantiate
    }

    /**
     * WebViewのセットアップを行います。
     * 
     * @param webView
     * @param userAgent
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView, String userAgent) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // カスタムユーザーエージェント付与
        settings.setUserAgentString(userAgent);
        AmLog.d(TAG, "UserAgent = %s", userAgent);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Together with the wide viewport, overview mode zooms pages out to fit the screen width
        // instead of using a narrow default viewport.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        WebViewUtil.disableSavePassword(settings);
    }
}
