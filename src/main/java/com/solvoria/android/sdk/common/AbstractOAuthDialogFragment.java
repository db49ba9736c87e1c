/*
 * Shows an authorization page in a WebDialog and reports the outcome to the callback whose id is
 * the fragment's "callback_id" argument. Subclasses build the dialog in onCreateWebDialog,
 * normally through createWebDialog, which registers this fragment as the URL, page-start and error
 * listener. Success and failure end in notifySuccess or notifyFailure; each reports first and then
 * dismisses. onDismiss then clears the SDK's dialog state unless the activity is only being
 * recreated. The back key walks back through WebView history before it counts as a user cancel.
 */
package com.solvoria.android.sdk.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.WebViewErrorException;
import com.solvoria.android.sdk.common.util.BrowserUtil;

import java.util.Map;

/**
 * 認証ページをWebDialogに表示するダイアログフラグメントの共通処理です。
 * 結果は引数"callback_id"のコールバックに通知し、ダイアログを閉じます。
 */
public abstract class AbstractOAuthDialogFragment extends DialogFragment implements
        WebDialog.OnShouldOverrideUrlLoadingListener, WebDialog.OnPageStartedListener,
        WebDialog.OnReceivedErrorListener, DialogInterface.OnKeyListener {

    /** stopLoading後はURLを読み込まない */
    protected boolean mIsStopLoading;

    /** 閉じた後に届いたAPIの結果からも使えるよう保持します */
    private WebDialog mWebDialog;

    /**
     * Called from onCreateDialog. The returned dialog is kept in mWebDialog, and every delegating
     * method below reads it, so none of them may run before the dialog exists.
     */
    public abstract WebDialog onCreateWebDialog(Bundle savedInstanceState);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mWebDialog = onCreateWebDialog(savedInstanceState);
        // Routes key events to onKey, so a back release is consumed there instead of reaching the
        // dialog's own handling.
        mWebDialog.setOnKeyListener(this);
        return mWebDialog;
    }

    /**
     * Builds the dialog with the SDK user agent and the full-screen setting from Config. It
     * registers this fragment for URL overrides, page starts and load errors, and starts at url.
     */
    WebDialog createWebDialog(String url, Bundle savedInstanceState) {
        return new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
                .setSavedInstanceState(savedInstanceState)
                .setFullScreen(Config.IS_FULL_SCREEN)
                .setOnShouldOverrideUrlLoadingListener(this)
                .setOnPageStartedListener(this)
                .setOnReceivedErrorListener(this)
                .setUrl(url)
                .create();
    }

    public WebView getWebView() {
        return mWebDialog.getWebView();
    }

    public boolean canGoBack() {
        return mWebDialog.canGoBack();
    }

    public void goBack() {
        mWebDialog.goBack();
    }

    /**
     * stopLoading後も、新たに読み込むページからは遷移を受け付けます。
     */
    public void loadUrl(String url) {
        mIsStopLoading = false;
        mWebDialog.loadUrl(url);
    }

    public void showLoading() {
        mWebDialog.showLoading();
    }

    public void hideLoading() {
        mWebDialog.hideLoading();
    }

    void stopLoading() {
        mIsStopLoading = true;
        mWebDialog.stopLoading();
    }

    /**
     * ユーザーのキャンセルとして閉じます。
     */
    protected void onPressedBackKey() {
        notifyFailure(new CancelAuthorizationException("Authorization is cancelled by user operation."));
    }

    void startBrowser(String url) {
        BrowserUtil.openUrl(getActivity(), url);
    }

    void notifyFailure(SolvoriaException exception) {
        // A missing "callback_id" argument reads as -1. Reporting happens before
        // dismissAllowingStateLoss, whose dismissal leads into onDismiss.
        Solvoria.getInstance().notifyCallbackFailure(getArguments().getLong("callback_id", -1L), exception);
        dismissAllowingStateLoss();
    }

    void notifySuccess() {
        // Reports success with a null result.
        notifySuccess(null);
    }

    void notifySuccess(Object result) {
        Solvoria.getInstance().notifyCallbackSuccess(getArguments().getLong("callback_id", -1L), result);
        dismissAllowingStateLoss();
    }

    /**
     * @return パラメータに"error"があり失敗を通知した場合true
     */
    boolean validateError(Map<String, String> params) {
        // Example: params {error=access_denied} give an AuthorizationException with the message
        // "access_denied: null", and the method returns true. Without an "error" key nothing is
        // reported and it returns false.
        String error = params.get("error");
        if (error == null) {
            return false;
        }
        notifyFailure(new AuthorizationException(error, params.get("error_description")));
        return true;
    }

    /**
     * ダイアログを閉じます。閉じた後のフラグメントの削除は状態の保存後でも行います(DialogFragment.onDismiss)。
     */
    public void dismissAllowingStateLoss() {
        // Dismisses the dialog kept from onCreateDialog rather than going through the fragment.
        mWebDialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // 画面回転で作り直す間は認証を続けます
        if (activity != null && activity.isChangingConfigurations()) {
            return;
        }
        // Reached when the activity is null or is not being recreated.
        Solvoria.getInstance().notifyDialogDismiss();
        // A hosting SolvoriaOAuthActivity is handed this fragment so it can decide whether to
        // finish.
        if (activity instanceof SolvoriaOAuthActivity) {
            ((SolvoriaOAuthActivity) activity).finishIfNeed(this);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself. Subclasses may override this.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any page load error ends authorization with a WebViewErrorException and closes the
        // dialog.
        notifyFailure(new WebViewErrorException(errorCode, description, failingUrl));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops loading a page that has a certificate error instead of proceeding.
        handler.cancel();
    }

    @Override
    public void onReceivedHttpAuthError(WebView view, HttpAuthHandler handle, String host, String realm) {
        // Declines HTTP authentication challenges without supplying credentials.
        handle.cancel();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the release of the back key. Every other event returns false and keeps its
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // Goes back through WebView history first. Only when no history is left does the press
            // cancel authorization through onPressedBackKey.
            if (canGoBack()) {
                goBack();
            } else {
                onPressedBackKey();
            }
            // Consumes the back release, so the dialog does not also cancel itself.
            return true;
        }
        return false;
    }
}
