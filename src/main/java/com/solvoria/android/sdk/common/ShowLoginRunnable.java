/*
 * Runnable posted by AuthorizationController.runShowLogin. On the UI thread it builds the login
 * URL and passes it, with the logout, SSO-disable and register flags, to a new
 * SsoLoginDialogFragment.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

class ShowLoginRunnable implements Runnable {

 	final AuthorizationController owner;

	final int providerId;

	/**
	 * The caller's map, kept as it is. buildLoginUrl may add "type" to it.
	 */
	final Map params;

	final long callbackId;

	final CustomWebDialog dialog;

	final boolean isLogout;

	final boolean isDisableSso;

	final boolean isRegister;

	final FragmentManager fragmentManager;

	ShowLoginRunnable(AuthorizationController owner, int providerId, Map params, long callbackId, CustomWebDialog dialog, boolean isLogout, boolean isDisableSso, boolean isRegister, FragmentManager fragmentManager) {
		super();
		this.owner = owner;
		this.providerId = providerId;
		this.params = params;
		this.callbackId = callbackId;
		this.dialog = dialog;
		this.isLogout = isLogout;
		this.isDisableSso = isDisableSso;
		this.isRegister = isRegister;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {

		// When the Melvoza app is installed and a ticket is held, the ticket cookie is set before
		// the login URL loads, so the web login can use it.
		if(AppSignatureChecker.isMelvozaInstalled(owner.context)){
			SsoTicketManager ticketManager = new SsoTicketManager(owner.context , Solvoria.getInstance());
			if(ticketManager.hasTicket()){
				CookieHelper.setTicketCookie(owner.context, ticketManager.getTicket());
			}
		}

		// isDisableSso plays no part in building this URL. buildLoginUrl decides the SSO type from
		// Config and the installed apps, and the flag reaches only the fragment.
		String startUrl = AuthUrlBuilder.buildLoginUrl(owner.context, providerId, params);
		AmLog.d(AuthorizationController.TAG, "showLogin startUrl : %s", startUrl);
		DialogFragment fragment = SsoLoginDialogFragment.newInstance(startUrl, callbackId, dialog, isLogout, isDisableSso, isRegister);
		// handleIntent and dismissDialog look this fragment up by the same tag.
		fragment.show(fragmentManager, "dialog_tag");
	}

}
