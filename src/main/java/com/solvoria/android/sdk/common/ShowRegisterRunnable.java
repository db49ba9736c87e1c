package com.solvoria.android.sdk.common;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

class ShowRegisterRunnable implements Runnable {

	final AuthorizationController owner;

	final boolean flag;

	final long callbackId;

	final FragmentManager fragmentManager;
	
	ShowRegisterRunnable(AuthorizationController owner, boolean flag, long callbackId, FragmentManager fragmentManager) {
		this.owner = owner;
		this.flag = flag;
		this.callbackId = callbackId;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void run() {
		// The showPC flag from showRegisterDialog arrives here as flag and is passed on unchanged.
		DialogFragment fragment = LogoutDialogFragment.newInstance(flag, callbackId);
		fragment.show(fragmentManager, "dialog_tag");
	}
}
