package jp.co.cyberagent.notification.gcm.rpc;

/**
 * 実行内容を保持するクラス
 * 
 */
public class RequestInfo {

	/**
	 * Immutable holder handed to the AsyncTask; a null inputDto means no body is sent and no
	 * result is parsed.
	 */
	public final RPCManager manager;

	/**
	 * URL
	 */
	public final String url;

	/**
	 * HTTP通信手段
	 */
	public final int httpMethod;

	/**
	 * 実行内容
	 */
	public final RPCInputDto inputDto;

	/**
	 * 非同期での受け取りを実現させるクラス
	 */
	public final RequestListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param manager
	 * @param url
	 * @param httpMethod
	 * @param inputDto
	 * @param listener
	 */
	public RequestInfo(RPCManager manager, String url, int httpMethod,
			RPCInputDto inputDto, RequestListener listener) {
		super();

		this.manager = manager;
		this.url = url;
		this.httpMethod = httpMethod;
		this.inputDto = inputDto;
		this.listener = listener;
	}
}
