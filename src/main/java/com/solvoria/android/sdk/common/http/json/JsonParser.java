package com.solvoria.android.sdk.common.http.json;

import com.solvoria.android.sdk.common.http.HttpResponseConvertException;
import com.solvoria.android.sdk.common.http.HttpResponseConverter;

/**
 * Base for the JSON converters. It adapts toObject to the HTTP response converter interface.
 */
public abstract class JsonParser implements HttpResponseConverter {

	/**
	 * JSONからオブジェクトに変換。
	 * 
	 * @param json JSON
	 * @param type 戻り先のオブジェクトの型
	 * @return オブジェクト
	 * @throws JsonConvertException 変換に失敗した。
	 */
	public abstract <T> T toObject(String json, Class<T> type)
			throws JsonConvertException;
	
	/**
	 * オブジェクトからJSONに変換。
	 * 
	 * @param object オブジェクト
	 * @return JSON文字列
	 * @throws JsonConvertException 変換に失敗した。
	 */
	public abstract String toJson(Object object) throws JsonConvertException;

	@Override
	public <T> T convert(String content, Class<T> cls)
			throws HttpResponseConvertException {
		try {
			// Conversion failures are rethrown as HttpResponseConvertException, keeping the
			// original as the cause.
			return toObject(content, cls);
		} catch (JsonConvertException e) {
			throw new HttpResponseConvertException(e);
		}
	}
	
	/**
	 * 既定のJSONパーサーを作成する。
	 * 
	 * @return JSONパーサー
	 */
	public static JsonParser createDefaultParser() {
		return createDefaultParser(false);
	}

	/**
	 * 既定のJSONパーサーを作成する。
	 * 
	 * @param showLog LogCatへのログ出力を有効にする場合はtrue。
	 * 
	 * @return JSONパーサー
	 */
	public static JsonParser createDefaultParser(boolean showLog) {
		// Prefers Gson when it is on the classpath and falls back to JSONIC. The library is
		// detected by class lookup, so neither needs to be a hard dependency.
		JsonParser parser;
		try {
			Class.forName("com.google.gson.Gson");

			parser = new GsonParser(showLog);

		} catch (ClassNotFoundException e) {
			try {
				Class.forName("net.arnx.jsonic.JSON");

				parser = new JsonicParser(showLog);

			} catch (ClassNotFoundException e1) {
				// Fails fast when neither JSON library is present, rather than returning null.
				throw new IllegalStateException("need Gson or JSONIC.");
			}
		}
		return parser;
	}
}
