/*
 * Refreshes the OAuth token by loading the URL from buildAuthorizeUrlNoLogin in a WebView, whose
 * RefreshWebViewClient sends each finished page to handleRedirect. handleRedirect reads
 * access_token, refresh_token and expires_in from the redirect URL, stores a new OAuthToken and
 * then calls graph/me. GraphMeListener reports the final result. Every outcome reaches the caller
 * through the callback id given at construction.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.util.Map;

class TokenRefreshLogic {
    
    public static final String TAG = TokenRefreshLogic.class.getSimpleName();
    
    final Context context;
    
    private final long callbackId;
    
    /**
     * Counts reloads after a redirect that had no access_token; canRetry allows exactly one.
     */
    private int retryCount;
    
    public TokenRefreshLogic(Context context, long callbackId) {
        this.context = context;
        this.callbackId = callbackId;
    }

    public void startRefresh() {
    	RefreshWebViewClient webViewClient = new RefreshWebViewClient(this);
		String url = AuthUrlBuilder.buildAuthorizeUrlNoLogin();
		new WebViewLoader(context, webViewClient).loadUrl(url);
	}

    private boolean canRetry() {
        return retryCount == 0;
    }

    void handleRedirect(WebView view, String url) {
        // The first finished page that is not the redirect URL fails the refresh at once.
        if (!AuthUrlBuilder.isRedirectUrl(url)) {
            notifyFailure(new SolvoriaException("refreshToken failure. redirectUrl: " +url));
            return;
        }
        Map<String, String> paramMap = UrlUtil.parseUrlParams(url);
        if (paramMap == null || paramMap.isEmpty()) {
            notifyFailure(new UnauthorizedException("refreshToken failure. redicret url dont contain parameter or fragment."));
            return;
        }

        String accessToken = paramMap.get("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            // Trace: the first redirect without access_token raises retryCount from 0 to 1 and
            // reloads the URL; a second one fails with UnauthorizedException.
            if (canRetry()) {
                retryCount++;
                view.loadUrl(AuthUrlBuilder.buildAuthorizeUrlNoLogin());
                return;
            }
            
            notifyFailure(new UnauthorizedException("Could not get an access_token parameter."));
            return;
        }
        
        String refreshToken = paramMap.get("refresh_token");
        long expireTime = OAuthToken.computeExpire(paramMap.get("expires_in"));
        Solvoria.getInstance().setOAuthToken(
                new OAuthToken(accessToken, refreshToken, expireTime));
        // The token is stored before graph/me runs, and GraphMeListener deletes it again if the
        // response body is null.
        Solvoria.internalApi().graphMe(new GraphMeListener(this));
    }
    
    /**
     * 失敗を通知します。
     */
    void notifyFailure(SolvoriaException e) {
        Solvoria.getInstance().notifyCallbackFailure(callbackId, e);
    }

    void notifySuccess() {
        // Success carries a null result.
        Solvoria.getInstance().notifyCallbackSuccess(callbackId, null);
    }
}
