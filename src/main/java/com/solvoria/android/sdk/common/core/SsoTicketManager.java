package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.SsoTicketManager.TicketCallback;
import com.solvoria.android.sdk.common.exception.SolvoriaException;

/**
 * SSOチケットの保存先。端末内ではクライアントIDごとに1つのチケットをticketテーブルに保存します。
 */
public class SsoTicketManager {

	private final TicketDao mTicketDao;

	private final String mClientId;

	public SsoTicketManager(Context context, String clientId) {
		mTicketDao = new TicketDao(context);
		mClientId = clientId;
	}

	public void saveTicket(String ticket) {
		mTicketDao.saveTicket(mClientId, ticket);
	}

	/**
	 * @return チケット。無い場合は""
	 */
	public String getTicket() {
		return mTicketDao.getTicket4(mClientId);
	}

	public void removeSsoTicket() {
		mTicketDao.deleteTicket(mClientId);
	}

	/**
	 * 公式アプリ側の保存先はこのプロジェクトに無いため、失敗を通知します。
	 */
	public void setTicketRemotely(String ticket, TicketCallback callback) {
		callback.onFailure(new SolvoriaException("remote ticket store is not available."));
	}

	/**
	 * 公式アプリ側の保存先はこのプロジェクトに無いため、失敗を通知します。
	 */
	public void getTicketRemotely(TicketCallback callback) {
		callback.onFailure(new SolvoriaException("remote ticket store is not available."));
	}
}
