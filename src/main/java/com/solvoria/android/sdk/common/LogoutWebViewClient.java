/*
 * A WebViewClient for LogoutHandler's WebView that reports load errors as WebViewErrorException
 * failures. At the start of each page load it asks the handler whether the URL is the logout
 * callback; if so, it notifies dialog dismissal and then success with a null result.
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.WebViewErrorException;
import com.solvoria.android.sdk.common.util.AmLog;

class LogoutWebViewClient extends WebViewClient {

    final LogoutHandler owner;

    final long callbackId;

    LogoutWebViewClient(LogoutHandler owner, long callbackId) {
        super();
        this.owner = owner;
        this.callbackId = callbackId;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        SolvoriaException exception = new WebViewErrorException(errorCode, description, failingUrl);
        owner.notifyFailure(exception, callbackId);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(LogoutHandler.TAG, "onPageStarted url : %s", url);
        // validateRedirect deletes the current user before returning true. When the callback
        // carries an error, validateRedirect notifies failure and returns false, so success is
        // never sent.
        if (owner.validateRedirect(url, callbackId)) {
            Solvoria.getInstance().notifyDialogDismiss();
            AmLog.d(LogoutHandler.TAG, "notifySuccess callbackId : %s", callbackId);
            Solvoria.getInstance().notifyCallbackSuccess(callbackId, null);
        }
    }
}
