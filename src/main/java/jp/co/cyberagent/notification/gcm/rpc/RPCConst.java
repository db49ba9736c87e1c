/*
 * Reads the server URL and the two timeouts from the "notification" resource bundle once, when the
 * class is first initialized. Field order matters: configResourceBundle must be assigned before
 * the static initializers below call getPropertyString.
 */
package jp.co.cyberagent.notification.gcm.rpc;

import java.util.ResourceBundle;

/**
 * RPC関連の設定値を読むクラスです。
 */
public class RPCConst {

	/**
	 * RPCのフォーマット
	 */
	public static final String RPC_FORMAT = "json";

	/**
	 * notification.propertiesのファイルを取得
	 */
	private static final ResourceBundle configResourceBundle = ResourceBundle.getBundle("notification");

	/**
	 * プロパティファイルからサーバーURLを取得する。
	 */
	public static final String SERVER_URL = getPropertyString("SERVER_URL");

	/**
	 * プロパティファイルから接続タイムアウトを取得する。
	 */
	public static final int CONNECTION_TIMEOUT = Integer.parseInt(getPropertyString("CONNECTION_TIMEOUT"));

	/**
	 * プロパティファイルからソケットタイムアウトを取得する。
	 */
	public static final int SOCKET_TIMEOUT = Integer.parseInt(getPropertyString("SOCKET_TIMEOUT"));

	/**
	 * コンストラクタ
	 */
	private RPCConst(){
	}

	/**
	 * プロパティファイルから文字列リソースを取得する。
	 *
	 * @param key ファイル内のキー
	 *
	 * @return	キーに対する文字列
	 */
	private static String getPropertyString(final String key) {
		// Values are trimmed so stray spaces don't break Integer.parseInt. A missing key throws
		// MissingResourceException, which fails class initialization.
		return configResourceBundle.getString(key).trim();
	}
}
