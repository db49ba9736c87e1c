/*
 * Converts between objects and JSON with the static JSONIC encoder and decoder. It rethrows
 * JSONException as JsonConvertException and, when mShowLog is set, logs the JSON text at debug
 * level under the literal tag JsonicParser.
 */
package com.solvoria.android.sdk.common.http.json;

import android.util.Log;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class JsonicParser extends JsonParser {
	
	private final boolean mShowLog;

	/**
	 * コンストラクタ
	 */
	public JsonicParser() {
		this(false);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param showLog LogCatへのログ出力を有効にする場合はtrue。
	 */
	public JsonicParser(boolean showLog) {
		mShowLog = showLog;
	}
	
	@Override
	public String toJson(Object object) throws JsonConvertException {
		try {
			final String json = JSON.encode(object);
			if (mShowLog) {
				Log.d("JsonicParser", "encode : " + json);
			}
			return json;

		} catch (JSONException e) {
			throw new JsonConvertException(e);
		}
	}

	@Override
	public <T> T toObject(String json, Class<T> type) throws JsonConvertException {
		try {
			// The input is logged before decoding, so text that fails to decode still appears in
			// LogCat.
			if (mShowLog) {
				Log.d("JsonicParser", "decode : " + json);
			}
			return JSON.decode(json, type);
			
		} catch (JSONException e) {
			throw new JsonConvertException(e);
		}
	}
}
