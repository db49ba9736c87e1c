package com.solvoria.android.sdk.common.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local SSO ticket store that core.SsoTicketManager wraps, keyed by the client id.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketDaoTest {

	@Test
	public void savesReadsReplacesAndRemovesTheTicketOfAClient() {
		TicketDao dao = new TicketDao(RuntimeEnvironment.getApplication());
		assertEquals("", dao.getTicket4("client"));

		dao.saveTicket("client", "t1");
		dao.saveTicket("other", "t9");
		assertEquals("t1", dao.getTicket4("client"));

		// saving again replaces the row of that client
		dao.saveTicket("client", "t2");
		assertEquals("t2", dao.getTicket4("client"));
		assertEquals(2, dao.selectCount());

		dao.deleteTicket("client");
		assertEquals("", dao.getTicket4("client"));
		assertEquals("t9", dao.getTicket4("other"));
	}
}
