/*
 * ServerCallException subtype that also carries the numeric response code, readable through
 * getResponseCode. Every constructor takes the code and stores it in a final field. The code-only
 * constructor calls the implicit no-argument super constructor, so it leaves both the message and
 * the cause unset.
 */
package jp.melvoza.kiiteyo.android.exception;

public class BadResponseCodeException extends ServerCallException
{
	private static final long serialVersionUID = 1L;
	protected final int responseCode;

	public BadResponseCodeException(final int responseCode) {
		this.responseCode = responseCode;
	}
	public BadResponseCodeException(final String detailMessage, final Throwable throwable, final int responseCode) {
		super(detailMessage, throwable);
		this.responseCode = responseCode;
	}
	public BadResponseCodeException(final String detailMessage, final int responseCode) {
		super(detailMessage);
		this.responseCode = responseCode;
	}
	public BadResponseCodeException(final Throwable throwable, final int responseCode) {
		super(throwable);
		this.responseCode = responseCode;
	}
	public int getResponseCode() {
		return responseCode;
	}
}
