/*
 * Handles the ssolg response requested when a page matching the SSO login URL loads. Loading is
 * hidden, then the returned URL is opened through BrowserUtil.openUrl. If that returns false, or
 * the request itself fails, the SSO-failed toast is shown and the normal login page is loaded.
 * After a successful open, this class does nothing further.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.SsolgResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.BrowserUtil;

class SsolgResponseListener implements AsyncResponseListener {
	final LoginFlow loginFlow;

	SsolgResponseListener(LoginFlow loginFlow) {
		this.loginFlow = loginFlow;
	}

	@Override
	public void onSuccess(Object data, Response response) {
		// The cast requires the response data to be an SsolgResponse; anything else throws
		// ClassCastException.
		handleSuccess((SsolgResponse) data, response);
	}

	public void handleSuccess(SsolgResponse result, Response response) {
		loginFlow.fragment.hideLoading();
		AmLog.d(LoginFlow.TAG, "sso/_lg url = %s", result.url);
		// ブラウザで開けなければ通常ログインへ
		if (!BrowserUtil.openUrl(loginFlow.context, result.url)) {
			loginFlow.showSsoFailureAndLogin();
		}
	}

	@Override
	public void onFailure(HttpRequestException e) {
		loginFlow.fragment.hideLoading();
		AmLog.d(LoginFlow.TAG, "sso/_lg failure. ", e);
		loginFlow.showSsoFailureAndLogin();
	}
}
