/*
 * Holds one HTTP reply: status code, parsed Content-Type, header map, and a body attached
 * afterwards as either text or a bitmap. ContentType.create splits a raw Content-Type value into
 * MIME type and charset. The package-only setters return the same instance, so a body can be
 * attached by chaining after construction.
 */
package com.solvoria.android.sdk.common.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Response {

	public static class ContentType {
		/**
		 * The groups are greedy: in "a; b=1; charset=x" the MIME part becomes "a; b=1" and the
		 * charset is everything after "charset=".
		 */
		private static final Pattern PAT = Pattern.compile("(.*)(;.*charset=)(.*)");
		private static final String PAT_STR = "(.*)(;.*charset=)(.*)";
		private final String mMimeType;
		private final String mCharset;

		/**
		 * コンストラクタ
		 * 
		 * @param mimeType
		 * @param charset
		 */
		private ContentType(String mimeType, String charset) {
			mMimeType = mimeType;
			mCharset = charset;
		}

		/**
		 * MimeTypeを取得する
		 * 
		 * @return MimeType
		 */
		public String getMimeType() {
			return mMimeType;
		}

		/**
		 * Charsetを取得
		 * 
		 * @return Charset
		 */
		public String getCharset() {
			return mCharset;
		}

		/**
		 * Example: "text/html; charset=UTF-8" gives MIME "text/html" and charset "UTF-8". A value
		 * without a charset becomes the whole MIME type with a null charset, and null or empty
		 * input returns null.
		 */
		static ContentType create(String value) {
			if (!TextUtils.isEmpty(value)) {
				final Matcher m = PAT.matcher(value);
				if (m.find()) {
					return new ContentType(m.group(1), m.group(3));
				}
				return new ContentType(value, null);
			}
			return null;
		}
	}

	private final int mStatusCode;
	private final ContentType mContentType;
	private final Map<String, List<String>> mHeader;
	/**
	 * Both body fields stay null until set through the package-only setters.
	 */
	private String mStringBody;
	private Bitmap mBitmapBody;

	Response(int statusCode, ContentType contentType, Map<String, List<String>> header) {
		mStatusCode = statusCode;
		mContentType = contentType;
		mHeader = header;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(128);
		// A missing content type or body is printed as the text null.
		buffer.append("Response").append(" statusCode: ").append(mStatusCode).append(" Content-Type: ").append(mContentType == null ? null : mContentType.mMimeType).append("; charset: ").append(mContentType == null ? null : mContentType.mCharset)
				.append('\n').append(mStringBody);
		return buffer.toString();
	}

	Response setStringBody(String value) {
		mStringBody = value;
		return this;
	}

	Response setBitmapBody(Bitmap bitmap) {
		mBitmapBody = bitmap;
		return this;
	}

	/**
	 * statusCodeを取得
	 * 
	 * @return statusCode
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * ContentTypeを取得
	 * 
	 * @return
	 */
	public ContentType getContentType() {
		return mContentType;
	}

	/**
	 * Headerを取得
	 * 
	 * @return
	 */
	public Map<String, List<String>> getHeader() {
		return mHeader;
	}

	/**
	 * Bodyを文字列で取得
	 * 
	 * @return
	 */
	public String getStringBody() {
		return mStringBody;
	}

	/**
	 * Bitmapを取得
	 * 
	 * @return
	 */
	public Bitmap getBitmapBody() {
		return mBitmapBody;
	}
}
