/*
 * Unchecked ServerCallException subtype that adds no state; its four constructors pass the message
 * and cause straight to the parent, so callers can catch this case apart from other server-call
 * failures.
 */
package jp.melvoza.kiiteyo.android.exception;

public class AuthorizedCancelByUserException extends ServerCallException
{
	private static final long serialVersionUID = 1L;

	public AuthorizedCancelByUserException() {
		super();
	}
	public AuthorizedCancelByUserException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
	public AuthorizedCancelByUserException(final String detailMessage) {
		super(detailMessage);
	}
	public AuthorizedCancelByUserException(final Throwable throwable) {
		super(throwable);
	}
}
