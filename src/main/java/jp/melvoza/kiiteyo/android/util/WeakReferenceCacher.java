package jp.melvoza.kiiteyo.android.util;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 弱参照オブジェクトを取得するキャッシャ
 * 
 * 前提条件
 *  - 保持するオブジェクトの参照が無くなった場合ガーベージコレクタによって破棄される。
 *  - 破棄された場合は、その保持されたオブジェクトはnullとして返却される。(破棄された旨の例外などは発生しない)
 * 
 * ※スレッドセーフのためマルチスレッドで利用可能
 * 
 * @param <K> キャッシュキーのオブジェクト
 * @param <V> キャッシュ値のオブジェクト
 */
public class WeakReferenceCacher<K, V> {

	/* log */
	private static final Logger log = new Logger(WeakReferenceCacher.class);

	/* キャッシュマップ */
	private final ConcurrentMap<K, WeakReference<V>> cacheMap;

	/* constructor */
	public WeakReferenceCacher() {
		cacheMap = new ConcurrentHashMap<K, WeakReference<V>>();
	}

	/**
	 * オブジェクトのキャッシュを行います。
	 * 
	 * @param key キー
	 * @param value 値
	 */
	public void put(K key, V value) {
		WeakReference<V> vw = new WeakReference<V>(null);
		if (value != null) {
			vw = new WeakReference<V>(value);
		}
		// A null value stores an empty reference (the map takes no null), so get returns null just
		// as it does for an absent key.
		cacheMap.put(key, vw);
	}

	/**
	 * 指定キーで取得したオブジェクトを取得します。(キャッシュがある場合)
	 * 
	 * @param key キー
	 * @return 値。キャッシュされていない場合やすでに値がnullの場合はnull。
	 */
	public V get(K key) {
		WeakReference<V> vw = cacheMap.get(key);
		V v = null;
		if (vw == null) {
			// キャッシュされていない場合、何もしない
		} else {
			// Cleared references stay in the map; entries are only dropped by remove or overwrite.
			v = vw.get();
			if (v == null) {
				// 値が参照されなくなった場合、デバッグログを出力する
				if (log.isDebugEnabled()) {
					log.debug("弱参照が切れてキャッシュが無効になっています。key=" + key);
				}
				v = null;
			}
		}
		return v;
	}

	/**
	 * キーの指定したオブジェクトをキャッシュから削除します。
	 * 
	 * @param key キー
	 */
	public void remove(K key) {
		cacheMap.remove(key);
	}
}
