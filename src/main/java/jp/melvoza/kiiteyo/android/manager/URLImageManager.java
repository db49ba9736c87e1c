/*
 * Loads image bytes for a URL through three tiers: an in-memory map, a database cache reached
 * through ImageCacheDao, and an HTTP GET. loadURLImage checks memory first, then takes a lock for
 * that URL and checks again, so only one thread per URL runs the slower path. The result goes into
 * memory, and a network result is also written to the database on a background thread. The memory
 * map is weakly keyed; cacheGuardList keeps up to MIN_CACHE_COUNT recently used keys strongly
 * referenced, and cacheLock guards both. A fair semaphore caps concurrent downloads at three.
 */
package jp.melvoza.kiiteyo.android.manager;

import android.content.Context;

import com.solvoria.android.sdk.common.util.StringUtil;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.melvoza.kiiteyo.android.dao.ImageCacheDao;
import jp.melvoza.kiiteyo.android.exception.BadResponseCodeException;
import jp.melvoza.kiiteyo.android.exception.ServerCallException;
import jp.melvoza.kiiteyo.android.util.IOUtil;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.MemoryUtil;
import jp.melvoza.kiiteyo.android.util.ThreadExecuteUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * URL文字列を指定して、その画像を取得します。<br>
 * 初回はDBや通信でデータを取得しますが、２回目以降はキャッシュが使用されます。<br>
 */
public class URLImageManager {

	/**
	 * ロガー
	 */
	private static final Logger log = new Logger(URLImageManager.class);

	/**
	 * キャッシュを使用するかどうかの設定値
	 */
	private static final boolean IS_CACHE_ENABLE = true;

	/**
	 * セマフォ
	 */
	private static final Semaphore semaphore = new Semaphore(3, true);

	/**
	 * 最小キャッシュ件数
	 */
	private static final int MIN_CACHE_COUNT = 10;

	/**
	 * キャッシュの最大サイズ
	 */
	private static final int CACHE_TARGET_MAX_SIZE = 500000;

	/**
	 * キャッシュマップ
	 */
	private static Map<String, byte[]> cacheMap = new WeakHashMap<String, byte[]>();

	/**
	 * ロックオブジェクト
	 */
	private static Lock cacheLock = new ReentrantLock(false);

	/**
	 * 参照順に並んだcacheMapのキー文字列リスト
	 */
	private static LinkedList<String> cacheGuardList = new LinkedList<String>();

	/**
	 * URLごとのロックオブジェクトを格納するMap
	 */
	private static Map<String, Lock> urllockMap = new WeakHashMap<String, Lock>();

	/**
	 * コンストラクタ
	 */
	private URLImageManager() {
	}

	/**
	 * URLを指定して、その画像データを取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            画像URL
	 * @return 画像データ
	 * @throws Exception
	 */
	public static byte[] loadURLImage(Context context, String url) throws Exception {
		// キャッシュから取得を試みる
		byte[] result = getImageFromCache(url);

		// On a memory miss, calls for the same URL wait on that URL's lock instead of each going
		// to the database or network. Calls for other URLs use other locks and run in parallel.
		if (result == null) {
			Lock lock = getLockObjectForUrl(url);
			lock.lock();
			try {
				// ロックを取って、もう一回キャッシュから取得を試みる
				result = getImageFromCache(url);

				// Checked again under the lock because a thread that held it earlier may already
				// have filled the cache.
				if (result == null) {
					// 画像の読み込みから書き込みまで
					result = loadURLImageInternal(context, url);

					// キャッシュに保持
					putImageToCache(url, result);
				}
			} finally {
				lock.unlock();
			}
		}
		// Null comes back for a blank URL, since loadURLImageInternal yields null for it and
		// putImageToCache never stores null.
		return result;
	}

	/**
	 * キャッシュから画像データを取得します
	 * 
	 * @param url
	 *            画像URL
	 * @return 画像データ
	 */
	public static byte[] getImageFromCache(String url) {
		// cacheMap and cacheGuardList must change together, and neither WeakHashMap nor LinkedList
		// is thread-safe on its own.
		cacheLock.lock();
		try {
			byte[] result = cacheMap.get(url);

			if (result != null) {
				// キャッシュヒットしたら、使用されたキャッシュキーは参照順序の末尾に移動
				// ※LinkedListなので末尾に追加の方が先頭に追加よりコストが圧倒的にかからない
				cacheGuardList.remove(url);
				// The entry is put again under the caller's url, so the weak map's key is the very
				// string that the list below keeps.
				cacheMap.remove(url);
				cacheMap.put(url, result);
				// Bounds the list at MIN_CACHE_COUNT. If the hit URL was not listed and 10 keys
				// are present, the oldest is dropped before the append, so the list stays at 10.
				// Dropping a key only removes its strong reference; the map entry stays until the
				// garbage collector clears it.
				if (cacheGuardList.size() >= MIN_CACHE_COUNT) {
					cacheGuardList.removeFirst();
				}
				cacheGuardList.add(url);
			}

			return result;
		} finally {
			cacheLock.unlock();
		}
	}

	/**
	 * URLを指定して、その画像データを取得します。<br>
	 * 画像をDBから取得して、それがなければネットワークから取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            画像URL
	 * @return 画像データ
	 * @throws Exception
	 */
	private static byte[] loadURLImageInternal(Context context, String url) throws Exception {
		MemoryUtil.trace("loadURLImageInternal :before url=" + url);
		try {
			byte[] result = null;

			// URLが無効な場合はnullを返します
			if (StringUtil.isBlank(url)) {
				// A blank URL skips both the database and the network and yields null instead of
				// throwing.
				if (log.isDebugEnabled()) {
					log.debug("\u6709\u52b9\u306aURL\u3067\u306a\u3044\u306e\u3067\u3001null\u3092\u8fd4\u3057\u307e\u3059\u3002url=" + url);
				}
			} else {
				// DBからURLごとの画像バイナリデータを取得します。
				result = loadFromDB(context, url);
				// A database hit is returned as is, with no write back to the database.
				if (result != null) {
					if (log.isDebugEnabled()) {
						log.debug("== DB\u304b\u3089\u306e\u753b\u50cf\u306e\u8aad\u307f\u8fbc\u307f\u6210\u529f == :url=" + url + ", result.length="
								+ result.length);
					}
				} else {
					// ネットワークから画像を読み込みます。
					result = loadFromNetwork(context, url);

					// DBへのキャッシュ保存のための匿名クラス用にローカル変数を用意
					final String finalUrl = url;
					// The insert runs after this method returns, so a slow write does not delay
					// the caller, and any failure in it cannot reach the caller.
					final byte[] finalResult = result;

					// DBへのキャッシュ保存処理
					ThreadExecuteUtil.executeBackgroundThread(new Runnable() {
						@Override
						public void run() {
							ImageCacheDao dao = new ImageCacheDao(context);
							dao.insertOrUpdate(finalUrl, finalResult);
						}
					});
				}
			}

			return result;
		} finally {
			MemoryUtil.trace("loadURLImageInternal :after url=" + url);
		}
	}

	/**
	 * HttpClient作成
	 */
	private static DefaultHttpClient createHttpClient() {
		// Each call builds a new client that registers http on port 80 and https on 443. The
		// timeouts below are in milliseconds: 10000 to connect and 20000 between socket reads.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		BasicHttpParams httpParams = new BasicHttpParams();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		// HttpClient生成
		DefaultHttpClient httpClient = new DefaultHttpClient(cm, httpParams);

		// 接続タイムアウトの設定
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

		// ソケットタイムアウト設定
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);

		// 文字コード設定
		HttpProtocolParams.setContentCharset(httpClient.getParams(), "UTF-8");
		return httpClient;
	}

	/**
	 * DBから画像データを取得します
	 * 
	 * @param url
	 *            画像URL
	 * @return 画像データ
	 */
	private static byte[] loadFromDB(Context context, String url) {
		return new ImageCacheDao(context).selectImageDataByURL(url);
	}

	/**
	 * ネットワークから画像データを取得します
	 * 
	 * @param url
	 *            画像URL
	 * @return 画像データ
	 */
	private static byte[] loadFromNetwork(Context context, String url) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("== \u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u304b\u3089\u306e\u753b\u50cf\u306e\u8aad\u307f\u8fbc\u307f\u958b\u59cb == :url=" + url);
		}

		// URLが指定されているので、ネットワークから画像の読み込みを開始します。
		// 指定されたスレッドがすでに割り込まれていれば何もせずに終了
		if (Thread.currentThread().isInterrupted()) {
			// Checked before waiting for a permit, so an interrupted loader fails without queueing
			// or downloading.
			throw new InterruptedException("\u30b9\u30ec\u30c3\u30c9\u304c\u3059\u3067\u306b\u5272\u308a\u8fbc\u307e\u308c\u3066\u3044\u308b\u306e\u3067\u3001\u753b\u50cf\u306e\u8aad\u307f\u8fbc\u307f\u3092\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u307e\u3059");
		}

		// ネットワークからの画像の読み込み出力
		DefaultHttpClient httpClient = createHttpClient();
		byte[] result = null;
		HttpGet method = new HttpGet(url);
		// Acquired outside the try so that release in finally runs only after a successful
		// acquire. If the thread is interrupted while waiting, acquire throws
		// InterruptedException.
		semaphore.acquire();
		try {
			HttpResponse response = httpClient.execute(method);
			if (response == null) {
				throw new ServerCallException("\u30ec\u30b9\u30dd\u30f3\u30b9\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
			}
			int responseCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is an error, and the code is carried in the exception.
			if (responseCode != HttpStatus.SC_OK) {
				throw new BadResponseCodeException("\u30ec\u30b9\u30dd\u30f3\u30b9\u30b3\u30fc\u30c9\u304c\u4e0d\u6b63\u3067\u3059\u3002", responseCode);
			}
			HttpEntity httpEntity = response.getEntity();
			InputStream inputStream = httpEntity.getContent();
			try {
				result = IOUtil.getBytes(inputStream);
				if (log.isDebugEnabled()) {
					log.debug("== \u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u304b\u3089\u306e\u753b\u50cf\u306e\u8aad\u307f\u8fbc\u307f\u6210\u529f == :url=" + url + ", result.length=" + result.length);
				}
			} finally {
				// The stream is closed and the entity consumed even when reading fails, so the
				// connection is released before the manager is shut down.
				IOUtil.closeQuietly(inputStream);
				httpEntity.consumeContent();
			}
		} catch (Exception e) {
			// On any failure the request is aborted to drop its connection, and the same exception
			// is rethrown.
			method.abort();
			throw e;
		} finally {
			semaphore.release();
			// The client is made for this one request, so its connections are closed with it.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * キャッシュに画像データをセットします
	 * 
	 * @param url
	 * @param imageData
	 */
	private static void putImageToCache(String url, byte[] imageData) {
		// キャッシュ可能ではない場合と、画像データが空の場合はキャッシュしません
		if (!IS_CACHE_ENABLE || imageData == null || imageData.length == 0) {
			return;
		}

		// Images over 500000 bytes stay out of memory. A 600000-byte image, for example, is read
		// from the database on every later call.
		if (imageData.length > CACHE_TARGET_MAX_SIZE) {
			// 画像が大きすぎる場合はキャッシュしません
			if (log.isDebugEnabled()) {
				log.debug("\u753b\u50cf\u304c\u5927\u304d\u3059\u304e\u308b\u306e\u3067\u30ad\u30e3\u30c3\u30b7\u30e5\u3057\u307e\u305b\u3093\u3002url=" + url + ", imageData.length=" + imageData.length);
			}
		} else {
			cacheLock.lock();
			try {
				cacheMap.put(url, imageData);

				// When the list already holds 10 keys, the least recently used one is dropped. The
				// new URL then sits last and stays strongly held until other URLs push it off the
				// front.
				if (cacheGuardList.size() >= MIN_CACHE_COUNT) {
					cacheGuardList.removeFirst();
				}
				cacheGuardList.add(url);
			} finally {
				cacheLock.unlock();
			}
		}
	}

	/**
	 * URLごとのLockオブジェクトを取得します（なければ作成します）
	 * 
	 * @param url
	 * @return Lockオブジェクト
	 */
	private static Lock getLockObjectForUrl(String url) {
		// Synchronizing on the map makes two threads that ask for the same new URL at the same
		// moment get the same lock. Because the keys are weak, an entry can vanish once nothing
		// references its URL string.
		synchronized (urllockMap) {
			Lock result = urllockMap.get(url);
			if (null == result) {
				result = new ReentrantLock();
				urllockMap.put(url, result);
			}
			return result;
		}
	}

}
