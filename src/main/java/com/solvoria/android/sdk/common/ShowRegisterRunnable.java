/*
 * Despite its name, this shows LogoutDialogFragment; AuthorizationController.runShowLogout posts
 * it to the UI thread.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

class ShowRegisterRunnable implements Runnable {

	final AuthorizationController owner;

	final boolean isAllLogout;

	final long callbackId;

	final FragmentManager fragmentManager;
	
	ShowRegisterRunnable(AuthorizationController owner, boolean isAllLogout, long callbackId, FragmentManager fragmentManager) {
		this.owner = owner;
		this.isAllLogout = isAllLogout;
		this.callbackId = callbackId;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {
		// The isAllLogout flag from showLogoutDialog is passed on unchanged.
		DialogFragment fragment = LogoutDialogFragment.newInstance(isAllLogout, callbackId);
		// showLogoutDialog rejects new requests while a fragment holds this tag.
		fragment.show(fragmentManager, "dialog_tag");
	}
}
