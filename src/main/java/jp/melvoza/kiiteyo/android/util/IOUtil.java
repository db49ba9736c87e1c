/*
 * Stream helpers: one reads an InputStream fully into a byte array, the other closes a Closeable
 * while ignoring null and any IOException.
 */
package jp.melvoza.kiiteyo.android.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 入出力のユーティリティクラスです。
 */
public class IOUtil {

	/**
	 * バッファーサイズ
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * コンストラクタ
	 */
	private IOUtil() {
	}

	/**
	 * InputStreamを最後まで読込みます。
	 * 
	 * @param input
	 *            InputStream
	 * @return 読込んだ内容
	 * @throws IOException
	 */
	public static byte[] getBytes(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int n = 0;
		// read returns -1 only at end of stream, and each chunk of n bytes is appended, even when
		// it is shorter than the buffer. The input is not closed here; the caller still owns it.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	/**
	 * CloseableをIOExceptionを発生させずにクローズ
	 * 
	 * @param tar
	 */
	public static void closeQuietly(Closeable tar) {
		if (null != tar) {
			try {
				tar.close();
			} catch (IOException e) {
				// Nothing to do.
			}
		}
	}
}
