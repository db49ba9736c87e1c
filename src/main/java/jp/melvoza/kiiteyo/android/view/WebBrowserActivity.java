/*
 * Hosts a WebView for the address in the "URL" extra, with JavaScript on. Any navigation to an
 * address starting with the server URL is intercepted and handed back to the caller instead of
 * being loaded. Back steps through the WebView's history before it leaves the activity.
 */
package jp.melvoza.kiiteyo.android.view;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows an outside page; a link back to the app's server ends it with RESULT_OK and that URL
 * under "kiiteyo_url".
 */
@EActivity(R.layout.web_browser)
public class WebBrowserActivity extends BaseActivity {

    @ViewById
    WebView webView;

    @Extra("URL")
    String url;

    @AfterViews
    void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the server page; false lets every
                // other address load in place.
                if (url.startsWith(KiiteyoConst.SERVER_URL)) {
                    setResult(RESULT_OK, new Intent().putExtra("kiiteyo_url", url));
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
