/*
 * Reads the app's version name from the package manager.
 */
package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * アプリケーション情報関連のUtilクラス
 *
 */
public class ApplicationInfoUtil {

	/**
	 * コンストラクタ
	 */
	private ApplicationInfoUtil() {
	}

	/**
	 * アプリのバージョン名を取得します。
	 * 
	 * @param context
	 * @return String バージョン名
	 */
	public static String getVersionName(Context context) {
		// This fallback is returned only when the app's own package cannot be found.
		String versionName = "1.0.0";
		try {
			PackageInfo packageInfo =
					context.getPackageManager().getPackageInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to do.
		}
		return versionName;
	}
}
