/*
 * Reports whether the active network is connected, using ConnectivityManager.
 */
package jp.co.cyberagent.notification.gcm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワークのユーティリティ
 */
public class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * ネットワークに接続中かどうか判定する
	 * @param context コンテキスト
	 * @return true:接続中 false:切断中
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false. A network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}
}
