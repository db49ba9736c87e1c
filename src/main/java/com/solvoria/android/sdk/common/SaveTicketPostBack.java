/*
 * Delivers the saved ticket string back to the callback on the main thread.
 */
package com.solvoria.android.sdk.common;

class SaveTicketPostBack implements Runnable {

	final SaveTicketTask owner;

	SaveTicketPostBack(SaveTicketTask owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		owner.callback.onSuccess(owner.ticket);
	}

}
