package jp.co.cyberagent.notification.gcm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Values are read once from the "notification" bundle when the class loads. A missing required key
 * throws MissingResourceException there.
 */
public class NotificationConst {

	/**
	 * These are the actionType values expected in a pushed message. Any other value makes a tap
	 * open an empty intent.
	 */
	public static final int ACTION_TYPE_NON = 1;
	public static final int ACTION_TYPE_INTENTFILTER = 2;
	public static final int ACTION_TYPE_URI = 3;
	public static final int ACTION_TYPE_ACTIVITY = 4;


	/**
	 * リソース
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle
			.getBundle("notification");

	/**
	 * GAME ID
	 */
	public static final long GAME_ID = Long.valueOf(getPropertyString(resourceBundle, "GAME_ID"));

	/**
	 * GAME KEY
	 */
	public static final String GAME_KEY = getPropertyString(resourceBundle, "GAME_KEY");

	/**
	 * GAME SECRET
	 */
	public static final String GAME_SECRET = getPropertyString(resourceBundle, "GAME_SECRET"); //$NON-NLS-N$

	/**
	 * TEST_FLAG
	 */
	public static final Boolean TEST_FLAG = Boolean.valueOf(getPropertyStringOrNull(resourceBundle, "TEST_FLAG")); //$NON-NLS-N$

	/**
	 * SENDER_ID
	 */
	public static final String SENDER_ID = getPropertyString(resourceBundle, "SENDER_ID"); //$NON-NLS-N$

	/**
	 * アプリ内でこのクラスをインスタンス生成させない為に記述
	 */
	private NotificationConst() {
	}

	/**
	 * プロパティーからString値を取得する.
	 * @param resourceBundle プロパティファイル
	 * @param key キー
	 * @return 値
	 */
	private static String getPropertyString(ResourceBundle resourceBundle,
			String key) {
		// Values are trimmed, so stray spaces in the properties file never reach the signature or
		// the sender id.
		return resourceBundle.getString(key).trim();
	}

	/**
	 * プロパティーからString値を取得する(ない場合はnull).
	 * @param resourceBundle プロパティファイル
	 * @param key キー
	 * @return 値
	 */
	private static String getPropertyStringOrNull(ResourceBundle resourceBundle,
			String key) {
			String s = null;

		try {
			// A missing key gives null, which TEST_FLAG then turns into false.
			s = resourceBundle.getString(key).trim();
		} catch (MissingResourceException e) {
		}

		return s;
	}

	/**
	 * プロパティーからString値を取得する(ない場合はデフォルト値).
	 * @param resourceBundle プロパティファイル
	 * @param key キー
	 * @param defaultValue デフォルト値
	 * @return 値
	 */
	private static String getPropertyStringOrConst(ResourceBundle resourceBundle,
			String key, String defaultValue) {
			String ret = getPropertyStringOrNull(resourceBundle, key);

		if (ret == null) {
			return defaultValue;
		}

		return ret;
	}
}
