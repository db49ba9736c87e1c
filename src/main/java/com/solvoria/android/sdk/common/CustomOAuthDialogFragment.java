/*
 * Shows an OAuth web dialog, built from a caller-supplied custom layout when one is given, and
 * watches its navigation to finish the flow. newInstance packs the start URL, callback id and
 * layout into fragment arguments, and onCreateWebDialog reads them back to build the dialog.
 * onActivityCreated creates the RegisterUrlHandler that both WebView callbacks consult first.
 * shouldOverrideUrlLoading keeps http(s) links inside the WebView and hands other schemes to
 * startBrowser. onPageStarted detects the login and connect callback URLs, checks their parameters
 * with validateError and reports success; both callbacks dereference the handler, so they rely on
 * onActivityCreated having run.
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.util.Map;

/**
 * アメーバ連携時に表示させるダイアログのためのフラグメントです。
 * 
 */
public class CustomOAuthDialogFragment extends AbstractOAuthDialogFragment {
    public static final String TAG = CustomOAuthDialogFragment.class
            .getSimpleName();

    /**
     * アメーバ再登録・アカウント連携画面のURLリンクの判定ロジックです。
     */
    private RegisterUrlHandler validator;
    
    /**
     * インスタンスを作成して返します。
     * 
     * @param startUrl
     * @param callbackId
     * @param customDialog
     * @return created instance.
     */
    static CustomOAuthDialogFragment newInstance(String startUrl,
            long callbackId, CustomWebDialog customDialog) {
        // The start_url and custom_dialog keys must match the ones read in onCreateWebDialog;
        // callback_id is not read in this class.
        CustomOAuthDialogFragment fragment = new CustomOAuthDialogFragment();
        Bundle args = new Bundle();
        args.putString("start_url", startUrl);
        args.putLong("callback_id", callbackId);
        args.putParcelable("custom_dialog", customDialog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        Bundle argument = getArguments();
        CustomWebDialog customDialog = argument
                .getParcelable("custom_dialog");
        String startUrl = argument.getString("start_url");
        // With no custom layout stored, the dialog falls back to the default one from
        // createWebDialog, built from the same start URL and saved state.
        if (customDialog != null) {
            return new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
                    .setSavedInstanceState(savedInstanceState)
                    .setOnShouldOverrideUrlLoadingListener(this)
                    .setOnPageStartedListener(this)
                    .setOnReceivedErrorListener(this)
                    .setUrl(startUrl)
                    .setLayoutResource(customDialog.getLayoutResId(),
                            customDialog.getWebViewId())
                    .setProgressLayoutId(customDialog.getProgressLayoutId())
                    .setCancelButton(customDialog.getCancelButtonId(),
                            new BackKeyClickListener(this)).create();
        } else {
            return createWebDialog(startUrl, savedInstanceState);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is built here with the saved state, and both WebView callbacks below
        // dereference it, so they must not fire before this line.
        validator = new RegisterUrlHandler(this, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     * <p>
     * アメーバ再登録・アカウント連携などリンクについての処理を行います。
     * </p>
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AmLog.d(TAG, "shouldOverrideUrlLoading url : %s", url);
        // While mIsStopLoading is set, a navigation is only logged; the final return true still
        // keeps the WebView from loading anything.
        if (mIsStopLoading) {
            AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
        } else if (url.startsWith("http")
                || url.startsWith("https")) {
            // A URL that hookRegisterUrl consumes is not loaded. Any other http(s) URL is loaded
            // explicitly in this WebView, which is why the method returns true on every path.
            if (validator.hookRegisterUrl(url)) {
                // hookRegisterUrl が処理したURLはここでは読み込まない。
            } else {
                view.loadUrl(url);
            }
        } else {
            // Non-http schemes never load in the WebView and are handed to startBrowser.
            startBrowser(url);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(TAG, "onPageStarted url : %s", new Object[] { url });
        if (url.startsWith("http") || url.startsWith("https")) {
            // The register handler gets first look at page starts too; a URL it consumes skips the
            // callback checks below.
            if (validator.hookRegisterUrl(url)) {
                return;
            }

            // ログイン後のリダイレクト
            if (AuthUrlBuilder.isOAuthMelvozaCallbackUrl(url)) {
                // Loading stops before the parameters are parsed; when validateError returns true
                // the method returns without reporting success.
                stopLoading();
                Map<String, String> paramMap = UrlUtil
                        .parseUrlParams(url);
                if (validateError(paramMap)) {
                    return;
                }
                // There is no return here, so the connect-callback check below still runs against
                // the same URL.
                notifySuccess();
            }

            // アカウント連携後のリダイレクト
            if (AuthUrlBuilder.isConnectCallbackUrl(url)) {
                stopLoading();
                Map<String, String> paramMap = UrlUtil
                        .parseUrlParams(url);
                if (validateError(paramMap)) {
                    return;
                }
                notifySuccess();
                return;
            }
        } else {
            // A non-http page is stopped in the WebView first and then passed to startBrowser.
            view.stopLoading();
            startBrowser(url);
        }
    }
}
