/*
 * Routes every finished page load of the refresh WebView into TokenRefreshLogic.handleRedirect,
 * including the retry load that handleRedirect starts itself.
 */
package com.solvoria.android.sdk.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class RefreshWebViewClient extends WebViewClient {

	final TokenRefreshLogic owner;
	
	RefreshWebViewClient(TokenRefreshLogic owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		owner.handleRedirect(view, url);
	}
}
