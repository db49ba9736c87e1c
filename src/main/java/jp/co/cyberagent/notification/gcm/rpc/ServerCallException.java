package jp.co.cyberagent.notification.gcm.rpc;

/**
 * 実行エラー用例外クラス<br/>
 * Listener.onFailureに渡される
 * 
 */
public class ServerCallException extends RuntimeException {
	/**
	 * AsyncRequester wraps every failure of another type in this one before it reaches onFailure.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 */
	public ServerCallException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage
	 */
	public ServerCallException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage
	 * @param throwable
	 */
	public ServerCallException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param throwable
	 */
	public ServerCallException(Throwable throwable) {
		super(throwable);
	}
}
