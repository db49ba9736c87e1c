package jp.melvoza.kiiteyo.android.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Propertyファイル読み込みのユーティリティクラスです。
 */
public class PropertyUtil {

	/* constructor */
	private PropertyUtil() {
	}

	/**
	 * ResourceBundleを取得します。
	 * 
	 * @param bundleName ファイル名
	 * @return ResourceBundle。取得できない場合ばnull
	 */
	public static ResourceBundle getBundle(final String bundleName) {

		ResourceBundle bundle = null;
		try {
			// A missing bundle is swallowed and reported as null, so callers must check before
			// reading keys.
			bundle = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
		}
		return bundle;
	}

	/**
	 * ResourceBundleからStringとして値を取得します。(値の前後の空白はtrimします)
	 * 
	 * @param resourceBundle 読み込み元のResourceBundle
	 * @param key キー
	 * @return 値。ResourceBundleがnullの場合はnull
	 * @throws MissingResourceException キーが存在しない場合
	 */
	public static String getPropertyString(final ResourceBundle resourceBundle, final String key) {
		// A null bundle yields null, but a missing key on a present bundle still throws
		// MissingResourceException.
		return resourceBundle == null ? null : resourceBundle.getString(key).trim();
	}

	/**
	 * ResourceBundleからStringとして値を取得します。(値の前後の空白はtrimします)
	 * 
	 * @param resourceBundle 読み込み元のResourceBundle
	 * @param key キー
	 * @return 値。ResourceBundleがnullの場合やキーが存在しない場合はnull
	 */
	public static String getPropertyStringOrNull(final ResourceBundle resourceBundle, final String key) {

		String result = null;

		if (resourceBundle != null) {
			try {
				// Trim applies only to found values; a missing key leaves result null rather than
				// an empty string.
				result = resourceBundle.getString(key).trim();
			} catch (MissingResourceException e) {
			}
		}

		return result;
	}

	/**
	 * ResourceBundleからStringとして値を取得します。取得できない場合はデフォルト値を返します。(値の前後の空白はtrimします)
	 * 
	 * @param resourceBundle 読み込み元のResourceBundle
	 * @param key 値のキー
	 * @param defaultValue デフォルト値
	 * @return 値
	 */
	private static String getProperyStringOrConst(final ResourceBundle resourceBundle,
		final String key,
		final String defaultValue) {

		// Present values are returned trimmed, while defaultValue is returned exactly as passed.
		String value = getPropertyStringOrNull(resourceBundle, key);
		if (value == null) {
			value = defaultValue;
		}

		return value;

	}
}
