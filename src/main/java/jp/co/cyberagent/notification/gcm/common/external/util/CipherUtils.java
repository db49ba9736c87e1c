package jp.co.cyberagent.notification.gcm.common.external.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Static AES/CBC/PKCS5Padding helpers that work on Base64 text; decrypt only reverses encrypt when
 * given the same key and IV.
 */
public class CipherUtils {

	/**
	 * 暗号化解除の処理時にIVが設定されていない場合に利用するデフォルトのIV.
	 */
	private static final String DEFAULT_INITIAL_VECTOR = "TNEGAREBYC.OC.PJ";

	/**
	 * コンストラクタ.<br />
	 * 本クラスのインスタンス化を禁止する.
	 */
	private CipherUtils() {
	}

	/**
	 * 文字列と暗号化鍵・IVから暗号化した文字列を生成する<br />
	 *
	 * <p>AES/CBC/PKCS5Paddingにより暗号化し、結果をBase64エンコードして返す。</p>
	 *
	 * @see Cipher#getInstance(String)
	 *
	 * @param src	暗号化対象の文字列
	 * @param key	暗号化鍵
	 * @param iv	初期化ベクトル
	 * @return 暗号化された文字列
	 */
	public static String encrypt(String src, String key, String iv) {

		// getBytes() uses the platform default charset, so both sides must share that charset for
		// the text to round-trip.
		byte[] srcBytes = src.getBytes();
	    byte[] encript = cipher(Cipher.ENCRYPT_MODE, srcBytes, key, iv);

	    return Base64.encodeBase64String(encript);
	}

	/**
	 * 暗号化された文字列と暗号化鍵・IVから復号化した文字列を生成する<br />
	 *
	 * <p>Base64デコードした暗号化文字列を、AES/CBC/PKCS5Paddingの復号化アルゴリズムにより
	 * 平文文字列に変換する。</p>
	 *
	 * @see Cipher#getInstance(String)
	 *
	 * @param src	復号化対象の文字列
	 * @param key	暗号化鍵
	 * @param iv	初期化ベクトル
	 * @return 復号化した文字列
	 */
	public static String decrypt(String src, String key, String iv) {
		// src must be Base64 produced by encrypt with the same key and IV, or doFinal fails on
		// padding.
		byte[] srcBytes = Base64.decodeBase64(src);
	    byte[] decrypt = cipher(Cipher.DECRYPT_MODE, srcBytes, key, iv);
	    return new String(decrypt);
	}

	/**
	 * 暗号化・復号化処理.<br />
	 *
	 * <p>暗号化鍵をAES方式の鍵指定情報に、初期化ベクトルをIvParameterSpecとして設定し、
	 * Cipherによる暗号化又は復号化処理を行う。</p>
	 *
	 * <p>鍵長は16byteを使用する。<br />
	 * 鍵長が超過した場合は16byteに丸める。
	 * 初期化ベクトルはnullの場合、デフォルト値を設定する。</p>
	 *
	 * @param opmode	実行処理種別（ENCRYPT_MODE: 暗号化、DECRYPT_MODE:復号化）
	 * @param srcByte	処理対象のByte値
	 * @param key		暗号化鍵
	 * @param iv		初期化ベクトル
	 * @return 処理結果のByte値
	 */
	private static byte[] cipher(int opmode, byte[] srcByte, String key, String iv) {

		// 暗号化対象の秘密鍵判定
	    String secretKey = null;
	    // Keys longer than 16 chars are cut to 16, so keys that share their first 16 chars behave
	    // alike; shorter keys must still give 16, 24 or 32 bytes.
	    if (key.length() > 16) {
	    	secretKey = key.substring(0, 16);
	    } else {
	    	secretKey = key;
	    }

	    // AES方式の鍵を生成
	    SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");

	    // 初期化ベクトルをセットする
	    String ivStr = iv;
	    // A null IV uses the fixed default, so encrypt and decrypt must both pass null.
	    if (ivStr == null) {
	    	ivStr = DEFAULT_INITIAL_VECTOR;
	    }
	    // The IV must encode to exactly 16 bytes, the AES block size, or init throws.
	    IvParameterSpec ivParameterSpec = new IvParameterSpec(ivStr.getBytes());

	    // ブロック暗号の暗号化実行
	    try {
	      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	      cipher.init(opmode, secretKeySpec, ivParameterSpec);
	      return cipher.doFinal(srcByte);
	    } catch (GeneralSecurityException e) {
	      // Bad key or IV lengths and bad padding on decrypt all surface here as an unchecked
	      // RuntimeException.
	      throw new RuntimeException(e);
	    }
	  }
}
