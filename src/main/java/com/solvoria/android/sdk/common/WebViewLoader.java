/*
 * Creates and loads a WebView on the main thread from any calling thread. loadData and loadUrl
 * each post a runnable through a main-looper Handler, and that runnable builds a new view with the
 * stored client and assigns it to webView. webView is therefore null until the first posted
 * runnable runs, and each call replaces it.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView生成をUIスレッド上に行う.
 *
 */
class WebViewLoader {

    WebView webView;
    Context context;
    WebViewClient webViewClient;

    public WebViewLoader(Context context, WebViewClient webViewClient) {
        this.context = context;
        this.webViewClient = webViewClient;
    }

    public void loadData(String url, String html) {
        Runnable action = new LoadDataRunnable(this, url, html);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(action);
    }

    public void loadUrl(String url) {
        Runnable action = new LoadUrlRunnable(this, url);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(action);
    }

}
