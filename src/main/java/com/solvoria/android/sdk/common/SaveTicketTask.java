/*
 * Background runnable started by saveTicketInBackground. It resets the cookie state, writes the
 * ticket cookie, then posts SaveTicketPostBack to the main looper so the callback receives the
 * ticket on the UI thread.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

class SaveTicketTask implements Runnable {

	final SsoTicketManager owner;
	
	final String ticket;
	
	final SsoTicketManager.TicketCallback callback;

	SaveTicketTask(SsoTicketManager owner, String ticket,
			SsoTicketManager.TicketCallback callback) {
		super();
		this.owner = owner;
		this.ticket = ticket;
		this.callback = callback;
	}

	public void run() {
		CookieHelper.resetDauthState(owner.context);
		CookieHelper.setTicketCookie(owner.context, ticket);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new SaveTicketPostBack(SaveTicketTask.this));
	}
}
