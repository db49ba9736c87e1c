/*
 * Receives the result of loading a ticket for ticket-based SSO. An empty ticket means none is
 * available: loading is hidden and browser SSO is tried instead. A non-empty ticket is saved in
 * the background, and HideLoadingCallback hides loading afterwards. On failure, a
 * SecurityException shows the invalid-app dialog and stops. Any other exception shows a toast and
 * reports a SolvoriaException wrapping it to the fragment.
 */
package com.solvoria.android.sdk.common;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.res.StringResources;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ToastUtil;

class StartSsoLoginCallback implements SsoTicketManager.TicketCallback {

	final LoginFlow loginFlow;

	StartSsoLoginCallback(LoginFlow loginFlow) {
		this.loginFlow = loginFlow;
	}

	@Override
	public void onSuccess(String ticket) {
		AmLog.d(LoginFlow.TAG, "startSsoLogin success. hasTicket : %s", !TextUtils.isEmpty(ticket));
		if (TextUtils.isEmpty(ticket)) {
			loginFlow.fragment.hideLoading();
			loginFlow.startBrowserSso();
		} else {
			// Save ticket.
			loginFlow.ticketManager.saveTicketInBackground(ticket, new HideLoadingCallback(this));
		}
	}

	@Override
	public void onFailure(Exception e) {
		loginFlow.fragment.hideLoading();
		if (e instanceof SecurityException) {
			loginFlow.fragment.showInvalidAppDialog();
			return;
		}
		ToastUtil.showToast(loginFlow.context, StringResources.getSsoStartFailedMessage());
		loginFlow.notifyFailure(new SolvoriaException("startSsoLogin failure.", e));
	}
}
