/*
 * Builds, by reflection over the app's generated R class, a map from each resource type's simple
 * name (such as string or drawable) to its field names and integer ids, and caches it in resMap.
 * getResource reads one type from that map and returns an empty map instead of null.
 */
package jp.co.cyberagent.notification.gcm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {

	private static final String TAG = ResourceUtil.class.getSimpleName();

	private static Map<String, Map<String, Integer>> resMap;

	private ResourceUtil() {

	}

	public static Map<String, Map<String, Integer>> getAllResource(Context context) {
		// A null or empty cache is rebuilt on each call; if the build fails, the error is logged
		// and resMap stays as it was.
		if (resMap == null || resMap.size() == 0) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);

				Class<?> rName = Class.forName(packageInfo.packageName + ".R");

				final Map<String, Map<String, Integer>> localResMap = new HashMap<String, Map<String, Integer>>();

				Class<?>[] iclasses = rName.getClasses();

				for (Class<?> cls : iclasses) {
					String className = cls.getSimpleName();

					Field[] fields = cls.getFields();
					Map<String, Integer> local = new HashMap<String, Integer>();
					for (Field field : fields) {
						try {
							String key = field.getName();
							// Fields whose value is not an Integer, such as int arrays, fail the
							// cast and are logged and skipped.
							local.put(key, (Integer)field.get(key));
						} catch (Exception e) {
							LogUtil.d(TAG, "リソースの取得中にエラーが発生しました。", e);
						}
					}
					localResMap.put(className, Collections.unmodifiableMap(local));
				}
				resMap = Collections.unmodifiableMap(localResMap);

			} catch (Exception e) {
				LogUtil.d(TAG, "error", e);
			}
		}
		return resMap;
	}

	public static Map<String, Integer> getResource(Context context, String resType) {
		Map<String, Map<String, Integer>> resMap = getAllResource(context);

		Map<String, Integer> retResMap = null;
		if (resMap != null && resMap.size() != 0) {
			retResMap = resMap.get(resType);
			if (retResMap == null || retResMap.size() == 0) {
				retResMap = Collections.emptyMap();
			}
		} else {
			retResMap = Collections.emptyMap();
		}

		return retResMap;
	}
}
