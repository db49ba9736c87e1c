package com.solvoria.android.sdk.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * ResourceBundle用の静的ヘルパ.
 *
 */
public class ResourceUtil {

	/**
	 * ResourceBundle取得.
	 * @param name
	 * @return ResourceBundle
	 */
	public static ResourceBundle getBundle(String name){
		// Uses the default locale. A missing bundle throws MissingResourceException instead of
		// returning null.
		return ResourceBundle.getBundle(name);
	}
	
	/**
	 * キーから文字列抜き出し.(取得できない場合の処理無し)
	 * @param rb ResourceBundle
	 * @param key 
	 * @return 文字列
	 */
	public static String getString(ResourceBundle rb, String key){
		// Unlike getStringOrNull, a missing key throws MissingResourceException to the caller.
		return (rb != null) ? rb.getString(key).trim() : null;
	}

	/**
	 * キーから文字列抜き出し.
	 * @param rb ResourceBundle
	 * @param key
	 * @return null または 文字列
	 */
	public static String getStringOrNull(ResourceBundle rb, String key){
		String result = null;
		
		if(rb != null){
	        try {
	        	// Values are trimmed, so surrounding whitespace in the bundle is never returned.
	        	result = rb.getString(key).trim();
	        } catch (MissingResourceException e) {
	        	// Only a missing key maps to null. A value that is not a String still throws
	        	// ClassCastException.
	        	result = null;
	        }
		}
        
		return result;
	}
	
	/**
	 * キーから文字列抜き出し.
	 * @param rb ResourceBundle
	 * @param key キー
	 * @param defValue デフォルト値
	 * @return 文字列 または デフォルト値
	 */
	public static String getStringOrDefault(ResourceBundle rb, String key, String defValue){
		String result = null;
		
		result = getStringOrNull(rb, key);
		// The default also applies when rb is null, not only when the key is missing.
		if( result == null ){
			// An empty string in the bundle is returned as is, not replaced by defValue.
			result = defValue;
		}
		
		return result;
	}
}
