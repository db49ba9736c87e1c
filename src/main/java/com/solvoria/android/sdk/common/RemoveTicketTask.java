/*
 * Background runnable started by removeTicketInBackground. It clears both cookie sets off the main
 * thread, then posts RemoveTicketPostBack so the callback runs on the UI thread.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.util.AmLog;

class RemoveTicketTask implements Runnable {

	final SsoTicketManager owner;

	final SsoTicketManager.TicketCallback callback;

	RemoveTicketTask(SsoTicketManager owner, SsoTicketManager.TicketCallback callback) {
		super();
		this.owner = owner;
		this.callback = callback;
	}

	public void run() {
		AmLog.d(SsoTicketManager.TAG, "removeTicketInCookie");
		// Both the auth cookies and the Melvoza cookies are cleared before success is reported.
		CookieHelper.clearAuthCookies(owner.context);
		CookieHelper.clearMelvozaCookies(owner.context);

		// A Handler bound to the main looper can be created on this worker thread, which has no
		// looper of its own.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new RemoveTicketPostBack(RemoveTicketTask.this));
	}
}
