package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * プリファレンスを保存・参照するための親クラス.
 * 
 */
public class PreferenceStore {

	/** プライベートプリファレンス */
    private final SharedPreferences mSharedPreferences;
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param name プリファレンス名
     * @param mode SharedPreferencesのモード
     */
    public PreferenceStore(Context context, String name, int mode) {
        // The preferences object is fetched once here and reused by every accessor for the life of
        // this instance.
        mSharedPreferences = context.getSharedPreferences(name, mode);
    }

    /**
     * プライベートプリファレンスの取得.
     * @return プライベートプリファレンスSharedPreferences
     */
    protected final SharedPreferences getSharedPreferences() {
    	return mSharedPreferences;
    }
    
	/**
     * 指定したキーからboolean値を取得.
     * @param key キー
     * @param defaultValue デフォルト値
	 */
    protected final boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * booleanの値をキーに対して保存する.
     * @param key キー名
     * @param value 値
     */
    protected final void putBoolean(String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is on disk;
        // each put is its own separate write.
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 指定したキーからint値を取得.
     * @param key キー
     * @param defaultValue デフォルト値
	 */
    protected final int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /**
     * intの値をキーに対して保存する.
     * @param key キー名
     * @param value 値
     */
    protected final void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * 指定したキーからfloat値を取得.
     * @param key キー
     * @param defaultValue デフォルト値
	 */
    protected final float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * floatの値をキーに対して保存する.
     * @param key キー名
     * @param value 値
     */
    protected final void putFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).commit();
    }

    /**
     * 指定したキーからlong値を取得.
     * @param key キー
     * @param defaultValue デフォルト値
	 */
    protected final long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /** longの値をキーに対して保存する.
     * @param key キー名
     * @param value 値
     */
    protected final void putLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * 指定したキーからString値を取得.
     * @param key キー
     * @param defaultValue デフォルト値
	 */
    protected final String getString(String key, String defaultValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException rather
        // than return the default.
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Stringの値をキーに対して保存する.
     * @param key キー名
     * @param value 値
     */
    protected final void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).commit();
    }
    
    /**
     * 指定したキーに対して設定されている値を削除.
     * @param key 削除対象キー
     */
    protected final void remove(String key) {
    	// Removing an absent key is harmless; later reads return the caller's default.
    	mSharedPreferences.edit().remove(key).commit();
    }
}
