/*
 * Builds a fresh WebView for a WebViewLoader, applies the shared setup and the owner's client,
 * stores the view in owner.webView and loads the URL. It runs on the main thread after
 * WebViewLoader.loadUrl posts it.
 */
package com.solvoria.android.sdk.common;

import android.webkit.WebView;

class LoadUrlRunnable implements Runnable {

    final WebViewLoader owner;
    final String url;

    LoadUrlRunnable(WebViewLoader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        // Webview上に loadUrl でURLを読み込む
        owner.webView = new WebView(owner.context);
        WebViewSetup.setupWebView(owner.webView, Solvoria.getUserAgent());
        owner.webView.setWebViewClient(owner.webViewClient);
        owner.webView.loadUrl(url);
    }

}
