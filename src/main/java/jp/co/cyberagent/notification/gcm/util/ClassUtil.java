/*
 * Loads classes by name through a chain of class loaders, optionally cached, converts values to a
 * target Class or generic Type, and reads generic type arguments from a class hierarchy.
 * Conversion returns values already of the target class as they are, realigns arrays to the target
 * component type, and passes the rest to JSONIC's convert, turning failures into
 * IllegalArgumentException. convertMapListToFlatList runs every map value through that same
 * conversion.
 */
package jp.co.cyberagent.notification.gcm.util;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.arnx.jsonic.JSON;

public class ClassUtil {

	/**
	 * Shared across threads and keyed by class name; it only ever holds successful lookups,
	 * because forName throws before a failed name reaches putIfAbsent.
	 */
	private static final ConcurrentMap<String, Class<?>> classCacheMap = new ConcurrentHashMap<String, Class<?>>();

	private ClassUtil() {
	}

	/**
	 * 指定されたクラスをロードする
	 * @param name [in] クラス名
	 * @return Class 指定されたクラスのClassオブジェクト
	 */
	public static Class<?> forName(String name) throws ClassNotFoundException {
		Class<?> c;
		try {
			// クラスを取得（コンテキストクラスローダで取れなければ、自クラスのクラスローダで取得）
			try {
				// Tries the thread's context loader, then the loader that loaded ClassUtil, and
				// last the caller-based Class.forName, whose ClassNotFoundException reaches the
				// caller; all three initialize the class.
				c = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				c = Class.forName(name, true, ClassUtil.class.getClassLoader());
			}
		} catch (ClassNotFoundException e) {
			// どちらでも取れなければ Class.forName で取得する
			c = Class.forName(name);
		}
		return c;
	}

	/**
	 * 指定されたクラスをロードする(キャッシュ版)
	 * @param name [in] クラス名
	 * @return 指定されたクラスのClassオブジェクト
	 */
	public static Class<?> forNameWithCache(String name) throws ClassNotFoundException {

		// キャッシュから取得する
		Class<?> clazz = classCacheMap.get(name);

		if (clazz == null) {
			clazz = forName(name);

			// 対応するクラスが存在しない場合はキャッシュに登録
			Class<?> originalClass = classCacheMap.putIfAbsent(name, clazz);

			// このメソッドを同時にコールすると、複数のClassオブジェクトが生成される可能性がある。
			// このときClassオブジェクトは最初に登録したものが生き残る。
			// なので、キャッシュに登録されていたのが本メソッドで
			// 生成したクラスではなかった場合は、キャッシュに登録されていた
			// もののほうを返す。
			if (originalClass != null) {
				clazz = originalClass;
			}

		}

		return clazz;
	}

	/**
	 * データ型補正。データ型が、クラスの型と同じ場合はそのまま返却。データ型が特殊ならば、特殊なデータとして返却する。
	 * @param obj [in] オブジェクト
	 * @param clazz [in] クラスタイプ
	 * @return Object データ型補正をしたオブジェクト
	 * @throws IllegalArgumentException
	 */
	public static <T> T adjustObjectType(Object obj, Class<T> clazz) throws IllegalArgumentException {
		return ClassUtil.adjustObjectType(obj, clazz, null);
	}

	/**
	 * データ型補正。データ型が、クラスの型と同じ場合はそのまま返却。データ型が特殊ならば、特殊なデータとして返却する。
	 * @param obj [in] オブジェクト
	 * @param clazz [in] クラスタイプ
	 * @param type [in] 変換先型。clazzと同じ場合はnullを指定
	 * @return Object データ型補正をしたオブジェクト
	 * @throws IllegalArgumentException
	 */
	public static <T> T adjustObjectType(Object obj, Class<T> clazz, Type type) throws IllegalArgumentException {
		if (obj == null) {
			return null;
		}
		// With no explicit type, the target Class itself is handed to JSONIC as the conversion
		// target.
		if (type == null) {
			type = clazz;
		}
		Class<?> objClass = obj.getClass();
		// Arrays are not returned early: after adjustArray copies, for example, a String[] into an
		// Object[] of the target component type, the result still goes through JSON conversion
		// below. Non-arrays that are already instances of clazz return unchanged.
		if (objClass.isArray() && clazz.isArray()) {
			obj = adjustArray(obj, clazz);
		} else if (clazz.isInstance(obj)) {
			return (T)obj;
		}

		try {
			// Any exception from JSONIC becomes IllegalArgumentException naming the value and the
			// target class; the original cause is not attached.
			obj = new JSON().convert(obj, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(obj.toString() + "を" + clazz.getName() + "に型補正できませんでした。");
		}

		return (T)obj;
	}

	/**
	 * データ型補正。データ型が、クラスの型と同じ場合はそのまま返却。データ型が特殊ならば、特殊なデータとして返却する。
	 * @param obj [in] オブジェクト
	 * @param type [in] 変換先型。
	 * @return Object データ型補正をしたオブジェクト
	 * @throws IllegalArgumentException
	 */
	public static <T> T adjustObjectType(Object obj, Type type) throws IllegalArgumentException {
		// Plain Class targets go through the Class overload so the instance check and array
		// handling apply; only parameterized or other non-Class types go straight to JSONIC, and a
		// null obj returns null.
		if (type instanceof Class) {
			return (T)adjustObjectType(obj, (Class)type);
		}

		if (obj == null) {
			obj = null;
		} else {
			try {
				obj = new JSON().convert(obj, type);
			} catch (Exception e) {
				throw new IllegalArgumentException(obj.toString() + "を" + type + "に型補正できませんでした。");
			}
		}

		return (T)obj;
	}

	/**
	 * Mapのリストをクラスのリストに変換する。(複数のkeyを持つMapを結合して、一つのListにする)
	 * @param mapList [in]
	 * @return List 変換したリスト
	 * @throws IllegalArgumentException
	 */
	public static <T> List<T> convertMapListToFlatList(List<Map> mapList, Class<T> clazz) throws IllegalArgumentException {
		return ClassUtil.convertMapListToFlatList(mapList, clazz, null);
	}

	/**
	 * Mapのリストをクラスのリストに変換する。(複数のkeyを持つMapを結合して、一つのListにする)
	 * @param mapList [in]
	 * @param clazz [in]
	 * @param type [in] 変換先型。clazzと同じ場合はnullを指定
	 * @return List 変換したリスト
	 * @throws IllegalArgumentException
	 */
	public static <T> List<T> convertMapListToFlatList(List<Map> mapList, Class<T> clazz, Type type) throws IllegalArgumentException {
		if (mapList == null) {
			return null;
		}
		List<T> objList = new ArrayList<T>(mapList.size());

		try {
			// Values are appended map by map in each map's iteration order; null maps and null
			// values are skipped, and the first conversion failure aborts the whole list.
			for (Map map : mapList) {
				if (map != null) {
					for (Object obj : map.values()) {
						if (obj != null) {
							objList.add(ClassUtil.<T>adjustObjectType(obj, clazz, type));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Mapのリストを" + clazz.getName() + "のリストに変換できませんでした。");
		}

		return objList;
	}

	/**
	 * For arrays, counts the dimensions and appends brackets to the base component name, so
	 * int[][].class yields "int[][]" instead of Class.getName's "[[I"; other Types use their own
	 * toString.
	 */
	public static String typeToString(Type type) {
		String string;
		if (type instanceof Class) {
			Class<?> clazz = (Class<?>)type;
			if (clazz.isArray()) {
				int dimension = 0;
				while (clazz.isArray()) {
					++dimension;
					clazz = clazz.getComponentType();
				}
				StringBuilder sb = new StringBuilder();
				sb.append(clazz.getName());
				for (int i = 0; i < dimension; ++i) {
					sb.append("[]");
				}
				string = sb.toString();
			} else {
				string = clazz.getName();
			}
		} else {
			string = type.toString();
		}
		return string;
	}

	/**
	 * Javaのリフレクションの機能不足に対応したもの。このメソッドは継承関係にある指定された
	 * targetType のジェネリクスでの型パラメータに指定されたTypeを返却する。
	 * 
	 * @param clazz
	 *            [in] 継承関係にある調査対象クラス
	 * @param targetType
	 *            [in] 継承関係にジェネリクス型パラメータがあるクラス
	 * @return targetType で指定された型パラメータのType。見つからない場合はnull
	 */
	public static Type getGenericType(Class clazz, Type targetType) {
		Type type;
		Class firstClass = clazz;
		// クラス階層をさかのぼって、親クラスとimplementsされているクラス群から
		// targetType の型パラメータを探す
		while (clazz != null) {
			// 親クラスを確認
			type = clazz.getGenericSuperclass();
			// At each level the superclass is checked before the interfaces, then the search
			// climbs; only the first type argument of a match is used.
			type = getGenericTypeInternal(type, targetType);
			if (type != null) {
				if (type instanceof TypeVariable) {
					// A TypeVariable means a class in between passes its own parameter on, so the
					// search restarts from firstClass for what is bound to that class; e.g. for
					// A<T> implements Foo<T> and B extends A<String>, getGenericType(B, Foo) finds
					// T on A, then getGenericType(B, A) returns String.
					type = getGenericType(firstClass, clazz);
					if (type != null) {
						return type;
					}
				} else {
					return type;
				}
			}
			// implementsされているクラス群を確認
			Type[] genericInterfaces = clazz.getGenericInterfaces();
			for (Type genericInterface : genericInterfaces) {
				type = getGenericTypeInternal(genericInterface, targetType);
				if (type != null) {
					if (type instanceof TypeVariable) {
						type = getGenericType(firstClass, clazz);
						if (type != null) {
							return type;
						}
					} else {
						return type;
					}
				}
			}

			clazz = clazz.getSuperclass();
		}
		return null;
	}

	/**
	 * 配列タイプの場合、配列タイプを合わせる
	 * 
	 * @param obj
	 *            [in] オブジェクト(配列)
	 * @param clazz
	 *            [in] クラスタイプ
	 * @return Object データ型補正をしたオブジェクト
	 */
	@SuppressWarnings("unchecked")
	private static Object adjustArray(Object obj, Class<?> clazz) {
		Class<?> objComponentType = obj.getClass().getComponentType();
		Class<?> clazzComponentType = clazz.getComponentType();
		// Only differing component types are copied into a new array of the target component type;
		// arraycopy throws ArrayStoreException if an element does not fit that type, and it
		// propagates out of adjustObjectType.
		if (!objComponentType.equals(clazzComponentType)) {
			Object[] oldArray = (Object[])obj;
			Object[] newArray = (Object[])Array.newInstance(clazzComponentType, oldArray.length);
			System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
			obj = newArray;
		}
		return obj;
	}

	/**
	 * Type使用時のワークアラウンド。型パラメータ1つの場合のみ
	 * @param object [in]
	 * @param targetType [in]
	 * @return 最初の型パラメータ。該当しない場合はnull
	 */
	private static Type getGenericTypeInternal(Type object, Type targetType) {
		if (object instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType)object;
			if (targetType.equals(parameterizedType.getRawType())) {
				Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
				if (actualTypeArguments != null && actualTypeArguments.length != 0) {
					return actualTypeArguments[0];
				}
			}
		}
		return null;
	}

}
