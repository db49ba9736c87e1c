/*
 * Uses reflection over the app package's generated R class to build a map from each nested
 * resource class's simple name to its public field names and integer values, and keeps it in a
 * static cache. getResource reads one inner map by key from that cache, building it first if
 * needed. A failed build is logged and leaves the cache unset, so the next call tries again.
 */
package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * リソースのユーティリティクラスです。
 */
public class ResourceUtil {
	private static Map<String, Map<String, Integer>> resMap;

	/** ログタグ */
	private static final String TAG = ResourceUtil.class.getSimpleName();

	/**
	 * この参照を許容しません。
	 */
	private ResourceUtil() {
	}

	/**
	 * リソースへアクセスするための情報を取得します。
	 * 
	 * @param ctx コンテキスト
	 * @return リソース情報
	 */
	public static Map<String, Map<String, Integer>> getAllResource(Context ctx) {
		// An empty result also counts as unbuilt, so every call rebuilds it.
		if (resMap == null || resMap.size() == 0) {
			try {
				// 自パッケージ情報を取得
				PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
						PackageManager.GET_META_DATA);
				Class<?> resclazz = Class.forName(packageInfo.packageName + ".R");

				Map<String, Map<String, Integer>> _resMap = new HashMap<String, Map<String, Integer>>();

				// リソースの主要項目のループ
				Class<?>[] c = resclazz.getClasses();
				for (Class<?> cls : c) {
					String resClassName = cls.getSimpleName();
					// クラス定義からフィールド定義を取得
					Field[] fields = cls.getFields();
					Map<String, Integer> _fmap = new HashMap<String, Integer>();
					// フィールドのループ
					for (Field field : fields) {
						try {
							String fieldName = field.getName();
							// Static fields ignore the instance argument; non-Integer fields such
							// as int arrays fail the cast and are skipped after logging.
							_fmap.put(fieldName, (Integer)field.get(fieldName));
						} catch (Exception e) {
							Log.d(TAG, "リソースの取得中にエラーが発生しました。", e);
						}
					}
					_resMap.put(resClassName, Collections.unmodifiableMap(_fmap));
				}
				// Wrapped as unmodifiable because every caller shares this cached map.
				resMap = Collections.unmodifiableMap(_resMap);
			} catch (Exception e) {
				Log.d(TAG, "error", e);
			}
		}
		return resMap;
	}

	/**
	 * リソースへアクセスするための情報を取得します。
	 * 
	 * @param ctx コンテキスト
	 * @param key キー
	 * @return リソース情報
	 */
	public static Map<String, Integer> getResource(Context ctx, String key) {
		Map<String, Map<String, Integer>> resourceMap = getAllResource(ctx);
		Map<String, Integer> map = null;
		if (resourceMap != null && resourceMap.size() != 0) {
			map = resourceMap.get(key);
		}
		// A missing key or empty inner map yields an empty map rather than null.
		if (map == null || map.size() == 0) {
			map = Collections.emptyMap();
		}

		return map;
	}
}
