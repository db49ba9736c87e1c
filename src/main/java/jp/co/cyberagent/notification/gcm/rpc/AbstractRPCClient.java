package jp.co.cyberagent.notification.gcm.rpc;

/**
 * RPCに使用するクラスを生成するための基底クラス
 *
 */
public abstract class AbstractRPCClient {

	/**
	 * RPCの通信方式。
	 */
	protected final RPCManager manager;

	/**
	 * コンストラクタ
	 *
	 * @param manager
	 */
	public AbstractRPCClient(RPCManager manager) {
		// All proxies built by this client share this manager and its device id.
		this.manager = manager;
	}

	/**
	 * プロキシを作成する。
	 *
	 * @param targetInterface	インタフェース
	 * @param listener				コールバックリスナー
	 *
	 * @return	インタフェースに対して実行できるRPC処理
	 *
	 * @throws IllegalArgumentException targetInterface == null
	 */
	protected <T> T createRPCProxy(Class<T> targetInterface, RequestListener listener) throws IllegalArgumentException {
		String url = createURLFromTargetInterface(targetInterface);
		return manager.createRPCProxy(targetInterface,url, listener);
	}

	/**
	 * プロキシを作成する。createRPCProxyと同じ処理を行う。
	 *
	 * @param targetInterface	インタフェース
	 * @param listener				コールバックリスナー
	 *
	 * @return	インタフェースに対して実行できるRPC処理
	 *
	 * @throws IllegalArgumentException targetInterface == null
	 */
	protected <T> T createRPCProxyWithOfflineRetry(Class<T> targetInterface, RequestListener listener) throws IllegalArgumentException {
		String url = createURLFromTargetInterface(targetInterface);
		return manager.createRPCProxy(targetInterface,url, listener);
	}

	/**
	 * 認証なしでプロキシを作成する。
	 *
	 * @param targetInterface	インタフェース
	 * @param listener				コールバックリスナー
	 *
	 * @return	インタフェースに対して実行できるRPC処理
	 *
	 * @throws IllegalArgumentException targetInterface == null
	 */
	protected <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface, RequestListener listener) throws IllegalArgumentException {
		String url = createURLFromTargetInterface(targetInterface);
		return manager.createRPCProxyWithoutAuthority(targetInterface,url, listener);
	}

	/**
	 * クラス名からURLを生成する。
	 *
	 * @param targetInterface	インタフェース
	 *
	 * @return	URL
	 */
	private String createURLFromTargetInterface(Class targetInterface){
		// Example: NotificationService becomes SERVER_URL + "rpc/notificationService.json". The
		// simple name drops the package, so same-named interfaces in different packages map to one
		// URL.
		String className = targetInterface.getSimpleName();
		String servicePath = Character.toString(Character.toLowerCase(className.charAt(0)));

		// The guard keeps substring valid for one-letter names; an empty simple name would already
		// have thrown at charAt(0).
		if (className.length() > 1){
			servicePath = servicePath + className.substring(1);
		}
		// SERVER_URL is concatenated as is, so the property must end with a slash.
		return RPCConst.SERVER_URL + "rpc/" + servicePath + ".json";
	}
}
