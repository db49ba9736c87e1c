package jp.melvoza.kiiteyo.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Java標準のシリアライズ・デシリアライズ関連のユーティリティクラスです。
 */
public class SerializationUtils {

	// constructor
	private SerializationUtils() {
	}

	/**
	 * 対象のオブジェクトのクローンを作成します。
	 * 
	 * @param obj オブジェクト
	 * @return クローン
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T clone(T obj) throws IOException, ClassNotFoundException {
		// Deep copy through a full serialize and deserialize round trip, so every reachable object
		// must be Serializable.
		return (T)deserialize(serialize(obj));
	}

	/**
	 * オブジェクトをストリームにシリアライズします。
	 * 
	 * @param obj オブジェクト
	 * @param os 出力ストリーム
	 * @throws IOException
	 */
	public static void serialize(Serializable obj, OutputStream os) throws IOException {
		// Wraps only unbuffered streams, so an already buffered stream is not double-buffered.
		if (!(os instanceof BufferedOutputStream)) {
			os = new BufferedOutputStream(os);
		}
		ObjectOutputStream oos = new ObjectOutputStream(os);
		try {
			oos.writeObject(obj);
			// The buffer is flushed here, so a failed final write reaches the caller.
			oos.flush();
		} finally {
			try {
				// Closing also closes the caller's stream; close errors after the flush are
				// swallowed.
				oos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * オブジェクトを標準シリアライズします。
	 * 
	 * @param obj オブジェクト
	 * @return 標準シリアライズされたバイト列
	 * @throws IOException
	 */
	public static byte[] serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serialize(obj, baos);
		// Read after serialize returns, because serialize flushes the buffered bytes into baos
		// only at its end.
		return baos.toByteArray();
	}

	/**
	 * 入力ストリームをデシリアライズします。
	 * 
	 * @param is 入力ストリーム
	 * @return デシリアライズされたオブジェクト
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserialize(InputStream is) throws IOException, ClassNotFoundException {
		if (!(is instanceof BufferedInputStream)) {
			is = new BufferedInputStream(is);
		}
		// The constructor reads the stream header, so a malformed stream fails here before the
		// try.
		ObjectInputStream ois = new ObjectInputStream(is);
		try {
			return ois.readObject();
		} finally {
			try {
				// Closes the caller's stream too; close errors are ignored so they never mask the
				// read result.
				ois.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * オブジェクトデシリアライズします。
	 * 
	 * @param bytes オブジェクトがシリアライズされたバイト列
	 * @return デシリアライズされたオブジェクト
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		return deserialize(new ByteArrayInputStream(bytes));
	}
}
