/*
 * Ticket API response whose public ticket field is filled from JSON. getTicket returns it, or null
 * when it is not set.
 */
package com.solvoria.android.sdk.common.core;

/**
 * チケット取得APIのレスポンス {"ticket": ...}
 */
public class TicketResponse {

	public String ticket;

	public String getTicket() {
		return ticket;
	}
}
