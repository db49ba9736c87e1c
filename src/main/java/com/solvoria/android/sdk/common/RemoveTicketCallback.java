/*
 * After the stored ticket is removed, loads the default authorize URL in the login fragment; a
 * failed removal is ignored.
 */
package com.solvoria.android.sdk.common;

class RemoveTicketCallback implements SsoTicketManager.TicketCallback {
	final LoginFlow loginFlow;

	RemoveTicketCallback(LoginFlow loginFlow) {
		this.loginFlow = loginFlow;
	}

	@Override
	public void onSuccess(String ticket) {
		loginFlow.fragment.loadUrl(AuthUrlBuilder.buildDefaultAuthorizeUrl());
	}

	@Override
	public void onFailure(Exception e) {
	}

}
