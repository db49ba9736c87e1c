/*
 * Base for the OAuth WebView dialogs that run a logout. It loads either the logout URL or a
 * frontend HTML page, and it recognises the logout callback URL in either scheme. A subclass calls
 * onActivityCreated first, so redirectUrl is set before handleRedirect compares against it.
 */
package com.solvoria.android.sdk.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlUtil;

abstract class BaseOAuthWebFragment extends AbstractOAuthDialogFragment {

    public static final String TAG = BaseOAuthWebFragment.class.getSimpleName();

    private String redirectUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        redirectUrl = AuthUrlBuilder.logoutCallbackUrl;
        if (redirectUrl.startsWith("https://")) {
            redirectUrl = redirectUrl.replace("https://", "http://");
        } else if (redirectUrl.startsWith("http://")) {
            redirectUrl = redirectUrl.replace("http://", "https://");
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AmLog.d(TAG, "shouldOverrideUrlLoading url:" + url);

        // Once loading has been stopped, each later navigation is cancelled.
        if (mIsStopLoading) {
            AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
            return true;
        }

        return false;
    }


    /**
     * 全ログアウト用のページを読み込む
     */
    protected void loadLogoutPage() {
        WebView webView = getWebView();
        webView.loadUrl(AuthUrlBuilder.buildLogoutUrlWithCallback());
    }

    /**
     * フロントエンドのHTMLを読み込む
     */
    protected void loadFrontendHtml() {
        WebView webView = getWebView();
        webView.loadDataWithBaseURL(Constants.FRONTEND_SERVER_URL, LogoutHandler.logoutHtml, "text/html", "UTF-8", null);
    }


    /**
     * Returns true and deletes the current user only for a callback URL whose parsed parameters
     * validateError does not flag. A flagged URL returns false without deleting the user.
     */
    protected boolean handleRedirect(String url) {
        if (url.startsWith(AuthUrlBuilder.logoutCallbackUrl) || url.startsWith(redirectUrl)) {
            if (validateError(UrlUtil.parseUrlParams(url))) { return false; }


            // ログアウト
            Solvoria.getInstance().deleteCurrentUser();

            return true;
        }
        return false;
    }
}
