/*
 * Closes a Closeable without raising. Null is skipped, and an IOException from close is swallowed.
 */
package jp.co.cyberagent.notification.gcm.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 入出力のユーティリティ
 */
public class IOUtil {

	private IOUtil() {
	}

	/**
	 * 例外を出さずに閉じる(nullは無視する)
	 * @param closeable 閉じる対象
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
