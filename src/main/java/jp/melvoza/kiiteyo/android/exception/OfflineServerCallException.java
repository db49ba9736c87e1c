/*
 * Unchecked ServerCallException subtype that adds no state; its four constructors only forward the
 * message and cause, so an offline failure can be caught apart from other server-call errors.
 */
package jp.melvoza.kiiteyo.android.exception;

public class OfflineServerCallException extends ServerCallException
{
	private static final long serialVersionUID = 1L;

	public OfflineServerCallException() {
		super();
	}
	public OfflineServerCallException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
	public OfflineServerCallException(final String detailMessage) {
		super(detailMessage);
	}
	public OfflineServerCallException(final Throwable throwable) {
		super(throwable);
	}
}
