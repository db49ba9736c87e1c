package jp.co.cyberagent.notification.gcm.util;

/**
 * Base64エンコード(android.util.Base64と同じ規約、flagsも同じ値)
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * @param input エンコードするデータ
	 * @param flags android.util.Base64のフラグ(0はDEFAULT: 76文字で改行し、末尾も改行)
	 * @return エンコードした文字列
	 */
	public static String encodeToString(byte[] input, int flags) {
		// Only delegates, so flag values pass unchanged to android.util.Base64.
		return android.util.Base64.encodeToString(input, flags);
	}
}
