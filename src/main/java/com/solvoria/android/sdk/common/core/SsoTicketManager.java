/*
 * Stores and reads one SSO ticket per client id, both in the local database through TicketDao and
 * on the DSSO server. Remote calls use a request built by remote, which always carries client_id
 * and the user agent. They pass the outcome, or the HttpRequestException, to a TicketCallback.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.SsoTicketManager.TicketCallback;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.json.JsonParser;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

/**
 * SSOチケットの保存先。端末内ではクライアントIDごとに1つのチケットをticketテーブルに、サーバーではクライアントIDごとに保存します。
 */
public class SsoTicketManager {

	private static final JsonParser sJsonParser = new JsonicParser(Config.IS_DEBUG);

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
		return mTicketDao.getTicket(mClientId);
	}

	public void removeSsoTicket() {
		mTicketDao.deleteTicket(mClientId);
	}

	/**
	 * サーバーのチケット保存先(DSSO sso/_ticket、クライアントIDごと)に保存します。結果はメインスレッドで通知されます。
	 */
	public void setTicketRemotely(String ticket, final TicketCallback callback) {
		// Posts the ticket with client_id form-encoded. On success the callback gets the raw
		// response body.
		ApiExecutor.post(remote().parameter("ticket", ticket).createFormUrlEncoded())
				.executeAsync(new AsyncResponseListener<String>() {
					@Override
					public void onSuccess(String result, Response response) {
						callback.onSuccess(result);
					}

					@Override
					public void onFailure(HttpRequestException e) {
						callback.onFailure(e);
					}
				});
	}

	/**
	 * サーバーに保存したチケットを読み出します。無い場合は""が通知されます。
	 */
	public void getTicketRemotely(final TicketCallback callback) {
		ApiExecutor.get(remote().create(), TicketResponse.class, sJsonParser)
				.executeAsync(new AsyncResponseListener<TicketResponse>() {
					@Override
					public void onSuccess(TicketResponse result, Response response) {
						// A null mapped body is reported as "". A body without a ticket field
						// still reports null.
						callback.onSuccess(result == null ? "" : result.getTicket());
					}

					@Override
					public void onFailure(HttpRequestException e) {
						callback.onFailure(e);
					}
				});
	}

	/**
	 * Each call starts a new builder, so parameters added for one request do not carry into the
	 * next.
	 */
	private ApiRequest.Builder remote() {
		return ApiRequest.build(Constants.DSSO_SERVER_URL + "sso/_ticket")
				.header("User-Agent", HttpHeader.getValueUserAgent())
				.parameter("client_id", mClientId);
	}
}
