package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * リソースを上書きするための仕組みです。
 */
final class BundleRegistry {

	private static final String TAG = BundleRegistry.class.getSimpleName();

	private static final Map<String, String> bundles = new HashMap<String, String>();

	private BundleRegistry() {}

	/**
	 * 上書き対象のリソースデータに対して、上書き用のリソースデータを登録します
	 * @param key 上書き対象のリソースKEY
	 * @param data 上書き用のリソースデータ
	 */
	static void putBundle(String key, String data) {
		bundles.put(key, data);
	}

	/**
	 * リソースを取得します。引数keyに上書き対象のリソース名が渡された場合は、上書き用のリソースを生成して返します。
	 * @param key リソースKEY
	 */
	protected static ResourceBundle getBundle(String key) {
		// A registered override takes priority. A null value, or a failure to parse it, falls back
		// to ResourceUtil's bundle.
		if (bundles.containsKey(key)) {
			String data = bundles.get(key);
			if (data != null) {
				try {
					// The data is read as UTF-8 bytes, but PropertyResourceBundle(InputStream)
					// decodes it according to its own platform rules, so non-ASCII text may need
					// escapes.
					InputStream bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
					return new PropertyResourceBundle(bais);
				} catch (UnsupportedEncodingException e) {
					AmLog.e(TAG, e);
				} catch (IOException e) {
					AmLog.e(TAG, e);
				}
			}
		} 
		return ResourceUtil.getBundle(key);
	}
}
