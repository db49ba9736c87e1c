package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.content.Intent;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

/**
 * PeldeVan SDK連携ユーティリティ
 */
public class FOX {

	/**
	 * Reports a conversion to the AdManager SDK under the name "default".
	 */
	public static void registFoxSDK(Context context) {
	    AdManager adManager = new AdManager(context);
	    adManager.sendConversion("default");
	}
    
	/**
	 * PeldeVan SDKによってスキーム情報を記録
	 * 
	 * @param context コンテキスト (Activity)
	 * @param intent インテント
	 */
	public static void setUrlScheme(Context context, Intent intent) {
		AdManager adManager = new AdManager(context);
        adManager.setUrlScheme(intent);
	}
	
	/**
	 * PeldeVan SDKによってLtv情報を記録
	 * 
	 * @param context コンテキスト (Activity)
	 */
	public static void setLtvCookie(Context context) {
	    AdManager adManager = new AdManager(context);
	    // LtvManager is built on top of a fresh AdManager for the given context.
	    LtvManager ltvManager = new LtvManager(adManager);
	    ltvManager.setLtvCookie();
	}
}
