package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 *
 * Assetsファイルを読み込むユーティリティークラス
 *
 */
public class AssetsFileReader {

	/**
	 * バッファーサイズ
	 */
	private static final int BUFFER_SIZE = 10;

	/**
	 * コンストラクタ
	 * 
	 */
	private AssetsFileReader() {
	}

	/**
	 * 
	 * assets配下のファイルを読込みます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param assetsFilePath
	 *            assetsファイルパス
	 * 
	 * @return byte[] assetsファイルの内容
	 * 
	 * @throws IOException
	 */
	public static byte[] readAsByteArray(Context context, String assetsFilePath) throws IOException {
		InputStream input = openInputStream(context, assetsFilePath);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			copy(input, output);
			return output.toByteArray();
		} finally {
			// Both streams close in finally even when copying fails; close errors are ignored so
			// the copy's exception is not hidden.
			closeQuietly(input);
			closeQuietly(output);
		}
	}

	/**
	 * 
	 * assets配下のファイルを読込みます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param assetsFilePath
	 *            assetsファイルパス
	 * 
	 * @return String assetsファイルの内容文字列
	 * 
	 * @throws IOException
	 */
	public static String readAsString(Context context, String assetsFilePath) throws IOException {
		return readAsString(context, assetsFilePath, "UTF-8");
	}

	/**
	 * 
	 * assets配下のファイルを読込みます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param assetsFilePath
	 *            assetsファイルパス
	 * 
	 * @return String assetsファイルの内容文字列
	 * 
	 * @throws IOException
	 */
	public static String readAsString(Context context, String assetsFilePath, String encoding) throws IOException {
		InputStream input = openInputStream(context, assetsFilePath);
		Reader reader = new InputStreamReader(input, encoding);
		StringWriter writer = new StringWriter();
		try {
			copy(reader, writer);
			return writer.toString();
		} finally {
			// Only the underlying stream and the writer are closed; the reader wraps input, so
			// closing input ends its source.
			closeQuietly(input);
			closeQuietly(writer);
		}
	}

	/**
	 * 
	 * InputStreamのオープンします。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param assetsFilePath
	 *            assetsファイルパス
	 * 
	 * @return InputStream assetsファイルのInputStream
	 * 
	 */
	private static InputStream openInputStream(Context context, String assetsFilePath) throws IOException {
		Resources resources = context.getResources();
		AssetManager assetsManager = resources.getAssets();
		return assetsManager.open(assetsFilePath);
	}

	/**
	 * InputStreamとOuputStreamのコピー
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	private static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];

		int n = 0;
		// With a 10-element buffer, a 1000-byte asset takes 100 reads; the loop ends only at -1,
		// so zero-length reads just repeat.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
	}

	/**
	 * ReaderとWriterのコピー
	 * 
	 * @param reader
	 * @param writer
	 * @throws IOException
	 */
	private static void copy(Reader reader, Writer writer) throws IOException {
		char[] buffer = new char[BUFFER_SIZE];

		int n = 0;
		while (-1 != (n = reader.read(buffer))) {
			writer.write(buffer, 0, n);
		}
	}

	/**
	 * CloseableをIOExceptionを発生させずにクローズ
	 * @param tar
	 */
	private static void closeQuietly(Closeable tar) {
		if (null != tar) {
			try {
				tar.close();
			} catch (IOException e) {
				// Nothing to do.
			}
		}
	}

}
