package jp.melvoza.kiiteyo.android.util;

/**
 * オブジェクトに対する操作を行うクラスです。
 */
public class ObjectUtil {

	/* log */
	private static final Logger log = new Logger(ObjectUtil.class);

	/* constructor */
	private ObjectUtil() {
	}

	/**
	 * 安全なキャストを行う。
	 * 
	 * @param obj キャストするオブジェクト
	 * @param clazz キャスト後のクラス
	 * @return キャスト後のオブジェクトです。
	 * @throws NullPointerException nullであってはいけないオブジェクトがnullの場合
	 * @throws ClassCastException キャストが正しく行えない場合
	 */
	@SuppressWarnings("unchecked")
	public static <T> T safetyCast(Object obj, Class<T> clazz) throws NullPointerException, ClassCastException {

		// Null is rejected here, and a wrong type throws ClassCastException from clazz.cast.
		if (obj == null) {
			throw new NullPointerException("nullであるべきでないオブジェクトがnullでした。");
		}

		return clazz.cast(obj);
	}

	/**
	 * 指定された値がnullかどうかチェックします。値がnullであればデフォルト値を返します。
	 * 
	 * @param obj チェック対象の値
	 * @param def デフォルト値
	 * @return nvl(object,defaultValue) = object if object is not null, defaultValue if object is null
	 */
	public static <T> T nvl(T obj, T def) {
		// Both arguments may be null, in which case null is returned.
		return (obj == null ? def : obj);
	}
}
