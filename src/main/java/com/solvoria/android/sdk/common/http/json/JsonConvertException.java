package com.solvoria.android.sdk.common.http.json;

/**
 * JSONのコンバートに失敗した時のエラー。
 * 
 */
public class JsonConvertException extends Exception {

	/** uid. */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param throwable エラー
	 */
	public JsonConvertException(Throwable throwable) {
		// Wraps the underlying parser error so callers handle one checked type.
		super(throwable);
	}
}
