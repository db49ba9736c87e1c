/*
 * Converts between objects and JSON with Gson. It creates a new Gson instance on each call and,
 * when mShowLog is set, writes the JSON text to LogCat at debug level under TAG.
 */
package com.solvoria.android.sdk.common.http.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonParser extends JsonParser {

	public static final String TAG = GsonParser.class.getSimpleName();

	private final boolean mShowLog;

	/**
	 * コンストラクタ
	 */
	public GsonParser() {
		this(false);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param showLog LogCatへのログ出力を有効にする場合はtrue。
	 */
	public GsonParser(boolean showLog) {
		mShowLog = showLog;
	}

	@Override
	public String toJson(Object obj) throws JsonConvertException {
		final String json = new Gson().toJson(obj);
		if (mShowLog) {
			Log.d(TAG, "encode to : " + json);
		}
		return json;
	}

	@Override
	public <T> T toObject(String json, Class<T> type) throws JsonConvertException {
		// The input is logged before parsing, so text that Gson rejects still appears. A
		// JsonSyntaxException is rethrown as JsonConvertException.
		if (mShowLog) {
			Log.d(TAG, "decode from : " + json);
		}
		Gson gson = new Gson();
		T result = null;
		try {
			result = gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			throw new JsonConvertException(e);
		}
		return result;
	}
}
