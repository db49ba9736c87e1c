/*
 * Builds a fresh WebView for a WebViewLoader and stores it in the owner's webView field. It
 * applies the shared setup and client, then loads HTML against a base URL so that relative links
 * resolve against that URL. It runs on the main thread once WebViewLoader.loadData posts it.
 */
package com.solvoria.android.sdk.common;

import android.webkit.WebView;

class LoadDataRunnable implements Runnable {

    final WebViewLoader owner;
    final String baseUrl;
    final String html;

    LoadDataRunnable(WebViewLoader owner, String url, String html) {
        this.owner = owner;
        this.baseUrl = url;
        this.html = html;
    }

    @Override
    public void run() {
        // Webview上に loadData でhtmlコードセットする
        owner.webView = new WebView(owner.context);
        WebViewSetup.setupWebView(owner.webView, Solvoria.getUserAgent());
        owner.webView.setWebViewClient(owner.webViewClient);
        owner.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

}
