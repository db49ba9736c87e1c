/*
 * Runnable posted by AuthorizationController.runShowAddConnect. On the UI thread it builds the
 * add-connect URL from the solvoria client id and the provider id, then shows it in a
 * CustomOAuthDialogFragment.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

class ShowAddConnectRunnable implements Runnable {

	final AuthorizationController owner;

	final Solvoria solvoria;

	final int providerId;

	final long callbackId;

	final CustomWebDialog dialog;

	final FragmentManager fragmentManager;	

	ShowAddConnectRunnable(AuthorizationController owner, Solvoria solvoria, int providerId, long callbackId, CustomWebDialog dialog, FragmentManager fragmentManager) {
		this.owner = owner;
		this.solvoria = solvoria;
		this.providerId = providerId;
		this.callbackId = callbackId;
		this.dialog = dialog;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {
		String startUrl = AuthUrlBuilder.buildAddConnectUrl(solvoria, providerId);
		AmLog.d(AuthorizationController.TAG, "showAddConnect startUrl :%s", startUrl);
		DialogFragment fragment = CustomOAuthDialogFragment.newInstance(startUrl, callbackId, dialog);
		// showAddConnectDialog rejects new requests while a fragment holds this tag.
		fragment.show(fragmentManager, "dialog_tag");
	}
}
