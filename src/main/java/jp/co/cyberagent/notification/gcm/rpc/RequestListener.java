package jp.co.cyberagent.notification.gcm.rpc;

/**
 * 例外とサーバーから返ってくる結果を処理するインタフェース
 * 
 * 
 * @param <T> 非同期の結果
 */
public interface RequestListener<T> {

	/**
	 * 成功したときに呼び出される
	 * 
	 * @param result サーバーから返された結果
	 */
	public void onSuccess(T result);

	/**
	 * 実行時になんらかの例外が発生したときに
	 * 呼び出される。
	 * 
	 * @param e 例外オブジェクト
	 */
	public void onFailure(Throwable e);
}
