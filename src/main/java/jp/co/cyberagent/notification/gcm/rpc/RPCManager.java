/*
 * Turns method calls on dynamic proxies into JSON-RPC POST requests. A proxy handler calls
 * sendRPCRequestWithoutAuthority, which packs the method name and arguments into an RPCInputDto
 * and RequestInfo, then posts to the main looper, where an AsyncRequester starts. Its background
 * step sends the serialized body with a credential header over one lazily built HttpClient shared
 * by all requests. Its main-thread step turns the status code, any stored exception and the
 * decoded result into at most one onSuccess or onFailure call. Both proxy factories build the same
 * proxy, and the credential header is attached in every case.
 */
package jp.co.cyberagent.notification.gcm.rpc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.notification.gcm.NotificationConst;
import jp.co.cyberagent.notification.gcm.util.Base64;
import jp.co.cyberagent.notification.gcm.util.ClassUtil;
import jp.co.cyberagent.notification.gcm.util.IOUtil;
import jp.co.cyberagent.notification.gcm.util.LogUtil;
import jp.co.cyberagent.notification.gcm.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * rpc通信を管理するクラス
 *
 */
public class RPCManager {


	/**
	 * ログ
	 */
	private static final String TAG = RPCManager.class.getSimpleName();

	/**
	 * HTTP通信手段
	 */
	private static final int HTTP_METHOD_GET = 1, HTTP_METHOD_POST = 2, HTTP_METHOD_PUT = 3, HTTP_METHOD_DELETE = 4;

	/**
	 * 文字コード
	 */
	private static final String CHAR_CODE = "UTF-8";

	/**
	 * HttpClient
	 */
	private HttpClient httpClient;

	/**
	 * Used only by isOnline, for the network check.
	 */
	protected Context context;

	/**
	 * Plain value that getCredential encrypts into each request's credential header.
	 */
	protected String id;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param id
	 */
	public RPCManager(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * Returns at once; the outcome reaches the listener later on the main thread. Null args become
	 * an empty array in createRPCInputDto.
	 */
	public void sendRPCRequestWithoutAuthority(String url, String methodName, final RequestListener listener, Object... args) {

		// 実行
		RPCInputDto inputDto = this.createRPCInputDto(methodName, args);
		RequestInfo requestInfo = new RequestInfo(this, url, HTTP_METHOD_POST, inputDto, listener);

		// リクエストを送信
		this.sendRequestInternalInner(requestInfo);

	}

	/**
	 * プロキシオブジェクトを作成し返す。
	 *
	 * @param targetInterface
	 * @param url
	 * @param listener
	 *
	 * @return	プロキシオブジェクト
	 * @throws IllegalArgumentException
	 */
	public <T> T createRPCProxy(Class<T> targetInterface, String url, RequestListener listener) throws IllegalArgumentException{
		return this.createRPCProxyInternal(targetInterface, url, listener);
	}

	/**
	 * 認証なしでプロキシオブジェクトを作成し返す。
	 *
	 * @param targetInterface
	 * @param url
	 * @param listener
	 *
	 * @return	プロキシオブジェクト
	 * @throws IllegalArgumentException
	 */
	public <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface, String url, RequestListener listener) throws IllegalArgumentException{
		// Same path as createRPCProxy, so both factories yield identical proxies, and their
		// requests still carry the credential header.
		return this.createRPCProxyInternal(targetInterface, url, listener);
	}

	/**
	 * ネットワーク接続中かどうか判定する。
	 *
	 * @return	true:接続中 false:切断中
	 */
	public boolean isOnline() {
		return NetworkUtil.isConnected(this.getContext());
	}

	/**
	 * RequestListener.onSuccess()をコールする。
	 *
	 * @param listener
	 * @param result
	 */
	public void callListenerOnSuccess(RequestListener listener, Object result) {
		// A null listener is allowed; the result is then simply dropped.
		if (listener != null) {
			listener.onSuccess(result);
		}
	}

	/**
	 * RequestListener.onFailure()をコールする。
	 *
	 * @param listener
	 * @param exception
	 */
	public void callListenerOnFailure(RequestListener listener, Throwable exception) {
		if (listener != null) {
			listener.onFailure(exception);
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * HTTPクライアントを作成する。
	 *
	 * @return	HTTPクライアント
	 */
	protected synchronized HttpClient createHttpClient() {
		// Being synchronized means concurrent AsyncRequesters that arrive first at the same time
		// still end up sharing one client.
		if (httpClient != null) {
			return httpClient;
		} else {
			httpClient = new DefaultHttpClient();
			ClientConnectionManager mgr = httpClient.getConnectionManager();
			HttpParams params = httpClient.getParams();

			// The first DefaultHttpClient only lends its params and scheme registry. The client is
			// rebuilt on a ThreadSafeClientConnManager so parallel background tasks can use it at
			// once.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

			// タイムアウト設定
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), RPCConst.CONNECTION_TIMEOUT);
			// Both timeouts come from the properties file and are in milliseconds.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), RPCConst.SOCKET_TIMEOUT);

			// 文字コード設定
			HttpProtocolParams.setContentCharset(params, CHAR_CODE);

			return httpClient;
		}
	}

	protected void sendRequestInternalInner(final RequestInfo requestInfo) {

		LogUtil.d(TAG, "AsyncRequester start");

		// メインスレッドで非同期処理を生成・実行する
		Handler mHandler = new Handler(Looper.getMainLooper());
		// AsyncTask has to be created and executed on the main thread. Posting through the main
		// looper lets this method be called from any thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				AsyncRequester requester = new AsyncRequester(requestInfo);
				requester.execute();

			}
		});

	}

	/**
	 * rpcの実行dtoを生成する。
	 *
	 * @param methodName メソッド名
	 * @param args 引数
	 *
	 * @return rpc実行情報のdto
	 */
	protected RPCInputDto createRPCInputDto(String methodName, Object... args) {
		RPCInputDto inputDto = new RPCInputDto();

		inputDto.methodName = methodName;
		inputDto.args = args;
		// A proxy receives null args for methods with no parameters. Replacing them with an empty
		// array makes "params" serialize as [] rather than null.
		if (inputDto.args == null) {
			inputDto.args = new Object[0];
		}

		return inputDto;
	}

	/**
	 * プロキシオブジェクトを作成し返す。
	 *
	 * @param targetInterface
	 * @param url
	 * @param listener
	 *
	 * @return プロキシオブジェクト
	 *
	 * @throws IllegalArgumentException
	 */
	protected <T> T createRPCProxyInternal(Class<T> targetInterface,
			String url, RequestListener listener)
			throws IllegalArgumentException {
		// Each handler holds this manager, so every call on the proxy goes through the same
		// client, id and listener.
		return (T) Proxy.newProxyInstance(
				targetInterface.getClassLoader(),
				new Class[] { targetInterface
				},
				new RPCProxyInvocationHandler(url, this, listener));
	}

	/**
	 * 認証ヘッダーを作成する処理。
	 *
	 * @return 認証ヘッダー
	 */
	protected String getCredential() {

		// 現在時刻(ミリ秒まで)を文字列にし、先頭16文字をIVとする
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// フォーマット済みの現在日時を取得
		String iv = format.format(new Date()).substring(0, 16);
		
		// The key is cut to at most 16 characters, which gives AES-128. A shorter secret that is
		// not a valid AES key length makes init throw below; that is caught and leaves the uuid
		// part empty.
		String secretKey = "";
		if (NotificationConst.GAME_SECRET.length() > 16) {
			// 16文字を超える場合は先頭16文字に切り詰める
			secretKey = NotificationConst.GAME_SECRET.substring(0, 16);
		} else {
			secretKey = NotificationConst.GAME_SECRET;
		}

		String uuid = "";
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");

			// ブロック暗号の暗号化
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The timestamp pattern yields 17 digits. Keeping the first 16 drops the last
			// millisecond digit and gives the 16-byte IV that CBC needs, so the IV changes with
			// each call.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
			// Any exception here is only logged, so the header is still built, with an empty
			// middle part.
			uuid = Base64.encodeToString(cipher.doFinal(id.getBytes()), 0);
		} catch (Exception e) {
			LogUtil.d(TAG, "暗号化で例外が発生しました。", e);
		}
		// The result is GAME_ID, the encrypted id and the Base64 IV, joined by colons. The IV
		// travels with the header because the receiver needs it to decrypt the id.
		return NotificationConst.GAME_ID + ":" + uuid + ":" + Base64.encodeToString(iv.getBytes(), 0);
	}

	private Context getContext() {
		return context;
	}

	/**
	 * rpcを実行する処理
	 *
	 * @see AsyncTask
	 */
	protected class AsyncRequester extends AsyncTask<Void, Void, Object> {

		/**
		 * 実行情報
		 */
		private RequestInfo requestInfo;

		/**
		 * HTTPクライアント
		 */
		private HttpClient client;

		/**
		 * 例外
		 */
		public Throwable exception;

		private Handler handler = null;

		/**
		 * HTTPステータスコード 初期値は-1、サーバ接続できない場合は-1のまま
		 */
		public int statusCode = -1;

		private static final int DEFAULT = 0;

		private boolean disposeFlg = false;

		private int realTimeout = 10000;

		private long startTime;

		public AsyncRequester(RequestInfo requestInfo) {
			this.requestInfo = requestInfo;
		}

		@Override
		protected Object doInBackground(Void... params) {

			HttpUriRequest method = null;

			// Always a POST, whatever value RequestInfo.httpMethod holds.
			method = new HttpPost(requestInfo.url);

			HttpResponse response_ = null;
			try {
				client = createHttpClient();

				// 認証情報を付加
				String custom_header = getCredential();
				if (custom_header != null) {
					// URL-encoding escapes Base64 characters such as '+', '/' and '=' so the
					// header value stays plain ASCII.
					method.setHeader(new BasicHeader("NOTIFICATION_CREDENTIAL", URLEncoder.encode(getCredential(), "UTF-8")));
				}

				// 入力リクエストが存在する場合
				if (requestInfo.inputDto != null) {

					// json形式でrpc
					RPCSerializer rpcSerializer = new JsonRPCSerializer();

					HttpPost postMethod = (HttpPost) method;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						// The body is serialized into memory first so the entity can be given its
						// bytes and content type before sending.
						rpcSerializer.inputDtoToOutputStream(requestInfo.inputDto, bos);
						ByteArrayEntity bae = new ByteArrayEntity(bos.toByteArray());
						bae.setContentType(rpcSerializer.getContentType());
						postMethod.setEntity(bae);
					} finally {
						IOUtil.closeQuietly(bos);
					}
				}

				if (requestInfo.inputDto == null) {
					debugLog("[req]" + requestInfo.url);
				} else {
					debugLog("[req]" + requestInfo.url + "\t<" + requestInfo.inputDto.methodName + ">");
				}

				// A blocking call, which is why this runs in doInBackground rather than on the
				// main thread.
				response_ = client.execute(method);// ここでhttpRequestを投げている

				if (requestInfo.inputDto == null) {
					debugLog("[res]" + requestInfo.url);
				} else {
					debugLog("[res]" + requestInfo.url + "\t<" + requestInfo.inputDto.methodName + ">");
				}

			} catch (Throwable e) {
				// Aborting releases the connection. The exception is kept only when a listener
				// exists, wrapped in a ServerCallException naming the url unless it already is
				// one. Without a listener, statusCode stays -1 and exception stays null.
				if (method != null) {
					method.abort();
				}
				if (requestInfo.listener != null) {
					Throwable failure = e;
					if (!(failure instanceof ServerCallException)) {
						failure = new ServerCallException("server call failure: url=" + requestInfo.url, failure);
					}
					this.exception = failure;
				}
			}

			// No response means a send failure. onPostExecute then works from statusCode -1 and
			// whatever exception was stored.
			if (response_ == null) {
				return null;
			}

			try {
				// ステータスコードが200以外の場合は結果なしで終了する
				statusCode = response_.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					// 本文を読み捨てて接続をプールに返す
					if (response_.getEntity() != null) {
						response_.getEntity().consumeContent();
					}
					return null;
				}

				HttpEntity entity = response_.getEntity();

				// 入力リクエストが存在する場合
				if (requestInfo.inputDto != null) {

					RPCSerializer rpcSerializer = new JsonRPCSerializer();

					// レスポンスの内容を変換。
					Object result = rpcSerializer.handleRPCResponseInputStream(entity.getContent());

					try {
						entity.consumeContent();
					} catch (Exception e) {
						// 解放時の例外は無視する
					}

					// リスナーが存在する場合
					if (requestInfo.listener != null) {

						// When ClassUtil.getGenericType resolves a type argument for the
						// listener's class, the parsed result goes through adjustObjectType with
						// it. Otherwise the parsed object, such as a Map for a JSON object, is
						// passed on unchanged.
						if (result != null) {
							// 適切なタイプに変換
							Type listenerType = ClassUtil.getGenericType(requestInfo.listener.getClass(), RequestListener.class);

							if (listenerType != null) {
								return ClassUtil.adjustObjectType(result, listenerType);
							}
						}

						return result;
					}
				}

			} catch (Exception e) {
				this.exception = e;
			}

			// Also reached when there is no listener, so the parsed result is discarded.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// ステータスコードが200以外の場合 (通信失敗の例外があればそれを返す)
			if (statusCode != HttpStatus.SC_OK && this.exception == null) {
				try {
					switch (statusCode) {
					case HttpStatus.SC_UNAUTHORIZED:
						// 401の場合はリスナーを呼ばずに終了する
						return;
					default:
						throw new BadResponseCodeException("bad responseCode:" + statusCode, statusCode);
					}
				} catch (Exception e) {
					this.exception = e;
				}
			}

			// A stored exception always takes precedence. Otherwise onSuccess receives the result,
			// which may be null when the server's "result" was null.
			if (this.exception != null) {
				if (requestInfo.listener != null) {
					callListenerOnFailure(requestInfo.listener, exception);
				}
			} else if (!this.disposeFlg) {
				callListenerOnSuccess(requestInfo.listener, result);
			}
		}

	}

	/**
	 * Trace lines go out under the "HTTP_TRACE" tag, and only at debug log level.
	 */
	private void debugLog(String message) {
		if (LogUtil.getLogLevel() == Log.DEBUG) {
			LogUtil.d("HTTP_TRACE", message);
		}

	}
}
