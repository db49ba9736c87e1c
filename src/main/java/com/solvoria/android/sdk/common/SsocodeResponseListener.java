/*
 * Handles the ssocode response requested after a browser SSO token has been decrypted. Loading is
 * hidden first on both outcomes. A non-empty hand_stamp goes to AuthUrlBuilder.buildBridgeUrl and
 * the fragment loads that URL. An empty hand_stamp or an HTTP failure shows the SSO-failed toast
 * and falls back to the normal login page.
 */
package com.solvoria.android.sdk.common;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.dto.SsocodeResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

class SsocodeResponseListener implements AsyncResponseListener {
	final LoginFlow loginFlow;

	SsocodeResponseListener(LoginFlow loginFlow) {
		this.loginFlow = loginFlow;
	}

	@Override
	public void onSuccess(Object data, Response response) {
		// The cast requires the response data to be an SsocodeResponse; anything else throws
		// ClassCastException.
		handleSuccess((SsocodeResponse) data, response);
	}

	public void handleSuccess(SsocodeResponse result, Response response) {
		loginFlow.fragment.hideLoading();
		AmLog.d(LoginFlow.TAG, "sso/_code hand_stamp = %s", result.hand_stamp);
		if (TextUtils.isEmpty(result.hand_stamp)) {
			loginFlow.showSsoFailureAndLogin();
		} else {
			loginFlow.fragment.loadUrl(AuthUrlBuilder.buildBridgeUrl(result.hand_stamp));
		}

	}

	@Override
	public void onFailure(HttpRequestException e) {
		loginFlow.fragment.hideLoading();
		AmLog.d(LoginFlow.TAG, "sso/_code failure. ", e);
		loginFlow.showSsoFailureAndLogin();
	}

}
