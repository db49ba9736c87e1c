package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 *
 * JSONを保存するプリファレンス親クラス.
 *
 */
public class JsonPreferences extends PreferenceStore {
	
	/** 空のJSON */
	private static final String JSON_EMPTY = "{}";
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param name プリファレンス名
	 * @param mode SharedPreferencesのモード
	 */
	public JsonPreferences(Context context, String name, int mode) {
		super(context, name, mode);
	}
	
	/**
	 * 指定したキーからJSON文字列として保存されたオブジェクトを取得.
	 * @param key キー名
	 * @param clazz 変換先クラス
	 * @return オブジェクト
	 */
	protected final <T> T getObject(String key, Class<? extends T> clazz) {
		// A missing key comes back as null here, so absent and empty values are treated alike
		// below.
		String json = getString(key, null);
		
		// 未設定か空JSONの場合はnull
		if (TextUtils.isEmpty(json) || JSON_EMPTY.equals(json)) {
			return null;
		}
		
		// A decode failure also yields null, so callers cannot tell a bad stored value from an
		// unset one.
		return JsonUtil.fromJson(json, clazz);
	}
	
	/**
	 * オブジェクトをJSON文字列として指定したキーに保存する.
	 * @param key キー名
	 * @param obj オブジェクト
	 */
	protected final void putObject(String key, Object obj) {
		String json = JsonUtil.toJson(obj);
		
		if (TextUtils.isEmpty(json)) {
			// An object that cannot be encoded, or null, is stored as "{}", which getObject reads
			// back as null.
			putString(key, JSON_EMPTY);
		} else {
			putString(key, json);
		}
	}
}
