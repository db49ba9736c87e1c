/*
 * Backs each proxy that RPCManager.createRPCProxyInternal creates. Every call on the proxy becomes
 * an asynchronous RPC: the method name and arguments go to the handler's fixed URL, and the
 * outcome goes to its fixed listener.
 */
package jp.co.cyberagent.notification.gcm.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import jp.co.cyberagent.notification.gcm.util.LogUtil;

/**
 * リクエストのプロキシをつくるクラス。
 * 
 */
public class RPCProxyInvocationHandler implements InvocationHandler {

	private static final String TAG = RPCProxyInvocationHandler.class.getSimpleName();

	/**
	 * URL
	 */
	protected final String url;
	/**
	 * RPC通信機能をまとめてるクラス
	 */
	protected final RPCManager manager;
	/**
	 * 実行結果が帰ってくるコールバック
	 */
	protected final RequestListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param url
	 * @param manager
	 * @param listener
	 */
	public RPCProxyInvocationHandler(String url, RPCManager manager,
			RequestListener listener) {
		super();

		this.url = url;
		this.manager = manager;
		this.listener = listener;
	}

	/**
	 * 呼び出されたメソッド名でサーバーサイドと通信を行う
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// The proxy always returns null, so methods of proxied interfaces must return void or an
		// object type; a primitive return would fail to unbox. Proxy also routes equals, hashCode
		// and toString through this method, so they send requests too.
		LogUtil.d(TAG,"プロキシを使ってメソッドを呼び出します。");

		// メソッド名
		String methodName = method.getName();
		// RPCManagerを使ってリクエストを送信する
		manager.sendRPCRequestWithoutAuthority(url,methodName, listener, args);

		// 結果はリスナーに非同期で返るため、常にnullを返す
		return null;
	}



}
