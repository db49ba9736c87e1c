package jp.co.cyberagent.notification.gcm;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64エンコード(commons-codecの規約: 標準の文字、改行なし)
 */
class Base64Copy {

	private Base64Copy() {
	}

	static byte[] encodeBase64(byte[] binaryData) {
		return Base64.encodeBase64(binaryData);
	}
}
