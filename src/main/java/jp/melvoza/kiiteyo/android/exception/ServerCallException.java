/*
 * Base of the server-call exceptions; because it extends RuntimeException, it and every subclass
 * are unchecked, and its constructors mirror RuntimeException's message and cause forms.
 */
package jp.melvoza.kiiteyo.android.exception;

public class ServerCallException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ServerCallException() {
		super();
	}
	public ServerCallException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
	public ServerCallException(final String detailMessage) {
		super(detailMessage);
	}
	public ServerCallException(final Throwable throwable) {
		super(throwable);
	}
}
