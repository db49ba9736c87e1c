/*
 * Produces a tamper-check token: an HMAC-SHA1 over a sequence of values, keyed by a secret string
 * and returned as Base64. Each value is turned into bytes by convertObjectToByteArray and fed into
 * the MAC in order, so the same values in the same order always give the same token. Any failure
 * along the way is rethrown as a RuntimeException.
 */
package jp.co.cyberagent.notification.gcm;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

import org.apache.commons.codec.binary.Base64;

/**
 * 秘密鍵を使った改竄検知用のトークンを作成するクラス.
 *
 */
class SecretTokenCreator {

	/**
	 * Standard JCA algorithm name, used for both the key and the Mac instance.
	 */
	private static final String ALGORITHM = "HmacSHA1";

	/**
	 * コンストラクタ
	 */
	private SecretTokenCreator() {}

	/**
	 * 指定した秘密鍵と変数配列を使ってトークンを生成する.
	 * @param secretKey 秘密鍵
	 * @param params 変数配列
	 * @return トークン
	 */
	public static final String createToken(String secretKey, Object... params) {

		// Checked failures, such as an unknown encoding, a missing algorithm or a bad key, are all
		// wrapped in one RuntimeException.
		try {
			// 暗号と秘密鍵の取得
			Key key = new SecretKeySpec(secretKey.getBytes("UTF-8"), ALGORITHM);

			// 秘密鍵を設定したObjをインスタンス化
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);

			// 引数の値をハッシュ生成
			if(params != null && params.length != 0) {
				for (Object param : params) {
					// Values are fed into the MAC one after another in argument order.
					mac.update(convertObjectToByteArray(param));
				}
			}

			// 引数の値から生成したハッシュ値を取得
			byte[] resultByteArray = mac.doFinal();
			// A SHA-1 MAC is 20 bytes, so the Base64 token is always 28 characters.
			return new String(Base64.encodeBase64(resultByteArray));
		} catch (Exception e) {
			throw new RuntimeException("秘密鍵を使った改竄検知用のトークンを作成に失敗しました。", e);
		}
	}

	/**
	 * 任意のオブジェクトをbyte配列へ変換するメソッド.
	 * @param obj 任意のObject
	 * @return byte配列
	 */
	private static byte[] convertObjectToByteArray(Object obj) {
		String strObj = null;

		// null becomes a single zero byte, so it still changes the MAC.
		if (obj == null) {
			return new byte[] {0};
		} else if ((obj instanceof byte[])) {
			// Byte arrays are used raw, without any formatting.
			return (byte[])obj;
		} else if ((obj instanceof boolean[])) {
			// Primitive arrays are formatted by Arrays.toString; for example, int[]{1, 2} becomes
			// "[1, 2]".
			strObj = Arrays.toString((boolean[])obj);
		} else if ((obj instanceof char[])) {
			strObj = Arrays.toString((char[])obj);
		} else if ((obj instanceof short[])) {
			strObj = Arrays.toString((short[])obj);
		} else if ((obj instanceof int[])) {
			strObj = Arrays.toString((int[])obj);
		} else if ((obj instanceof long[])) {
			strObj = Arrays.toString((long[])obj);
		} else if ((obj instanceof float[])) {
			strObj = Arrays.toString((float[])obj);
		} else if ((obj instanceof double[])) {
			strObj = Arrays.toString((double[])obj);
		} else if ((obj instanceof Object[])) {
			strObj = Arrays.toString((Object[])obj);
		} else if ((obj instanceof Boolean) || (obj instanceof Character) || (obj instanceof Short) || (obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Float) || (obj instanceof Double) || (obj instanceof String)) {
			strObj = obj.toString();
		} else if ((obj instanceof Date)) {
			// A Date is hashed as its epoch milliseconds.
			strObj = String.valueOf(((Date)obj).getTime());
		} else if ((obj instanceof Timestamp)) {
			strObj = String.valueOf(((Timestamp)obj).getTime());
		} else {
			// Any other object is hashed through its JSON encoding.
			strObj = JSON.encode(obj);
		}

		try {
			// The formatted text is always hashed as UTF-8 bytes.
			return strObj.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("文字列をバイト配列に変換するのに失敗しました。", e);
		}
	}
}
