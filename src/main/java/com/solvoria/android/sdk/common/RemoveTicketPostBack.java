/*
 * Runs on the main thread after the cookies are cleared and reports success with an empty string.
 */
package com.solvoria.android.sdk.common;

class RemoveTicketPostBack implements Runnable {

	final RemoveTicketTask owner;

	RemoveTicketPostBack(RemoveTicketTask owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		owner.callback.onSuccess("");
	}
}
