/*
 * A RuntimeException, through ServerCallException, that carries an HTTP status code along with the
 * message and cause. JsonRPCSerializer throws it with 400 or 500, mapped from a JSON-RPC error
 * code. RPCManager throws it with the real non-200 status, or with -1 when no response arrived and
 * no other error was stored.
 */
package jp.co.cyberagent.notification.gcm.rpc;

/**
 * 不正なレスポンスコードを受け取った場合にスローさせる例外
 *
 */
public class BadResponseCodeException extends ServerCallException {

	/**
	 * serialVersionUid
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * HTTPステータスコード
	 */
	protected final int responseCode;

	/**
	 * コンストラクタ
	 *
	 * @param responseCode	HTTPステータスコード
	 */
	public BadResponseCodeException(int responseCode) {
		super();
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(String detailMessage, int responseCode) {
		super(detailMessage);
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(String detailMessage, Throwable throwable,
			int responseCode) {
		super(detailMessage, throwable);
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(Throwable throwable, int responseCode) {
		super(throwable);
		this.responseCode = responseCode;
	}

	/**
	 * HTTPレスポンスコードを返却する。
	 *
	 * @return	HTTPレスポンスコード
	 */
	public int getResponseCode(){
		// Callers can branch on this value; 401 never reaches a listener, because RPCManager drops
		// it before building this exception.
		return responseCode;
	}

}
