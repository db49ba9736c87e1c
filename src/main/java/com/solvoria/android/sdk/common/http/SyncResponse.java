/*
 * Pairs a result object with the Response it was built from; both are fixed at construction, which
 * only package code can call.
 */
package com.solvoria.android.sdk.common.http;

public class SyncResponse<T> {

	private final T object;
	private final Response response;

	SyncResponse(T object, Response response) {
		this.object = object;
		this.response = response;
	}

	/**
	 * レスポンスObject取得
	 * 
	 * @return
	 */
	public T getObject() {
		return object;
	}

	/**
	 * レスポンスデータ取得
	 * 
	 * @return
	 */
	public Response getResponse() {
		return response;
	}
}
