/*
 * One row of the ticket table, holding a user id and a ticket string on top of what AbstractEntity
 * carries.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.db.AbstractEntity;

/**
 * ticketテーブルの行
 */
class TicketEntity extends AbstractEntity {

	private String mUserId;

	private String mTicket;

	public String getUserId() { return mUserId; }
	public void setUserId(String userId) { mUserId = userId; }

	public String getTicket() { return mTicket; }
	public void setTicket(String ticket) { mTicket = ticket; }
}
