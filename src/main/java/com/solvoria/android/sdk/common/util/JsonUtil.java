package com.solvoria.android.sdk.common.util;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 *
 * JSON文字列とJavaObjectの変換を行う.
 *
 */
public class JsonUtil {
	
	private static final String TAG = JsonUtil.class.getSimpleName();
	
	private JsonUtil() {}
	
	/**
	 * Java オブジェクトをJSON文字列に変換する.
	 * @param o Java オブジェクト
	 * @return JSON文字列、エンコード出来ない場合はnull
	 */
	public static String toJson(Object o) {
		String json = null;
		
		if (o != null) {
			try {
				// Encoding failures are logged and swallowed, so callers only ever see a null
				// result.
				json = JSON.encode(o);
			} catch (JSONException e) {
				AmLog.d(TAG, "encode failure.", e);
			}
		}
		
		return json;
	}
	
	/** 
	 * JSON 文字列を 指定のクラスにデコードして取得する.
	 * @param json
	 * @param clazz
	 * @return デコードしたオブジェクト.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		T o = null;
		
		// A null string or class returns null without attempting a decode.
		if (json != null && clazz != null) {
			try {
				o = JSON.decode(json, clazz);
			} catch (JSONException e) {
				AmLog.d(TAG, "decode failure. ", e);
			}
		}
		
		return o;
	}
}
