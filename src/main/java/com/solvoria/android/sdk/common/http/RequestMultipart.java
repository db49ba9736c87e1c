/*
 * Builds a multipart/form-data request body from string and file parts, kept in the order they
 * were added, and streams it to an output stream. Each add call appends a part to an internal
 * list. writeToOutput walks that list and frames each part with the boundary fixed at construction
 * and its three header fields. getContentType announces the same boundary so the receiver can
 * split the body. String parts are also put into the map from getParameters; file parts are not.
 */
package com.solvoria.android.sdk.common.http;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * マルチパートリクエスト<br>
 * 
 * 
 */
public class RequestMultipart extends ApiRequest {

	static final String CONTENT_TYPE = "Content-Type";
	static final String CONTENT_DISPOSITION = "Content-Disposition";
	static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	static final String CRLF = "\r\n";
	static final String ENCODING_BINARY = "binary";
	static final String ENCODING_8BIT = "8bit";
	static final String DASHES = "--";
	static final char DQ = '\"';

	/**
	 * Parts in insertion order, which is also the order they appear in the written body.
	 */
	private final List<Content> mContents = new ArrayList<Content>();
	/**
	 * Fixed once per request so the header value and every delimiter in the body agree.
	 */
	private final String mBoundary;

	public RequestMultipart(Builder builder) {
		super(builder);
		mBoundary = generateBoundary();
	}

	public RequestMultipart(Builder builder, String boundary) {
		super(builder);
		// A null or empty boundary falls back to a randomly generated one.
		mBoundary = TextUtils.isEmpty(boundary) ? generateBoundary() : boundary;
	}

	@Override
	public String getContentType() {
		return generateContentType(mBoundary);
	}

	@Override
	public String getRequestUrl() {
		return getUrl();
	}

	@Override
	public void writeToOutput(final OutputStream output) throws HttpRequestException {

		final Writer writer;
		final String charset = this.getCharset();
		try {
			// A charset name the platform does not know surfaces as HttpRequestException before
			// anything is written.
			writer = new BufferedWriter(new OutputStreamWriter(output, charset));
		} catch (UnsupportedEncodingException e) {
			throw new HttpRequestException(e);
		}

		try {
			for (Content content : mContents) {
				// Example with boundary B: each part is written as "--B" CRLF, its header lines, a
				// blank line, the data and a CRLF. The closing line "--B--" CRLF follows, and it
				// is the only thing written when no parts were added.
				writer.append(DASHES).append(mBoundary).append(CRLF).flush();
				writeHeaderField(writer, CONTENT_DISPOSITION, content.getContentDisposition());
				writeHeaderField(writer, CONTENT_TYPE, content.getContentType());
				writeHeaderField(writer, CONTENT_TRANSFER_ENCODING, content.getContentTransferEncoding());
				// This flush matters because content.writeTo writes to the raw stream, bypassing
				// the buffered writer; any header text still buffered would otherwise land after
				// the part data.
				writer.append(CRLF).flush();

				content.writeTo(output);
				writer.append(CRLF).flush();
			}
			writer.append(DASHES).append(mBoundary).append(DASHES).append(CRLF).flush();

		} catch (IOException e) {
			throw new HttpRequestException(e);
		} finally {
			try {
				// Closing the writer also closes the given output stream; close failures and
				// OutOfMemoryError are both wrapped as HttpRequestException.
				writer.close();
			} catch (IOException e) {
				throw new HttpRequestException(e);
			} catch (OutOfMemoryError e) {
				throw new HttpRequestException(e);
			}
		}
	}

	/**
	 * 文字列パートを追加(Content-Typeを指定)
	 * 
	 * @param name
	 * @param value
	 * @param contentType
	 * @return
	 */
	public RequestMultipart addContent(String name, String value, String contentType) {
		final ContentString content = new ContentString(name, value, contentType);
		mContents.add(content);
		getParameters().put(name, value);
		return this;
	}

	/**
	 * 文字列パートを追加
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public RequestMultipart addContent(String name, String value) {
		final ContentString content = new ContentString(name, value);
		mContents.add(content);
		getParameters().put(name, value);
		return this;
	}

	/**
	 * ファイルパートを追加(Content-Typeを指定)
	 * 
	 * @param name
	 * @param file
	 * @param contentType
	 * @return
	 */
	public RequestMultipart addContent(String name, File file, String contentType) {
		final ContentFile content = new ContentFile(name, file, contentType);
		mContents.add(content);
		return this;
	}

	/**
	 * ファイルパートを追加<br>
	 * ContentTypeは拡張子からMimeType自動で取得
	 * 
	 * @param name
	 * @param file
	 * @return
	 */
	public RequestMultipart addContent(String name, File file) {
		final ContentFile content = new ContentFile(name, file);
		mContents.add(content);
		return this;
	}

	/**
	 * Example: name "img" and filename "a.png" give form-data; name="img"; filename="a.png". A
	 * null or empty filename drops the filename attribute.
	 */
	static String getContentDispositionValue(String name, String filename) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("form-data; name=").append(DQ).append(name).append(DQ);
		if (!TextUtils.isEmpty(filename)) {
			buffer.append("; filename=").append(DQ).append(filename).append(DQ);
		}
		return buffer.toString();
	}

	protected void writeHeaderField(Writer writer, String label, String value) throws IOException {
		writer.append(label).append(": ").append(value).append(CRLF).flush();
	}

	protected static String generateContentType(String boundary) {
		final StringBuffer buffer = new StringBuffer(72);
		// Example: boundary "abc" gives multipart/form-data; boundary=abc. The prefix is 30
		// characters, so a capacity of 72 covers the longest generated boundary of 40.
		buffer.append("multipart/form-data; boundary=").append(boundary);
		return buffer.toString();
	}

	private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	protected static String generateBoundary() {

		final StringBuffer buffer = new StringBuffer(42);
		final Random rand = new Random();
		// Length is 30 to 40 inclusive, and each character is drawn from the 64 in
		// MULTIPART_CHARS, so the capacity of 42 is never exceeded.
		int count = rand.nextInt(11) + 30;
		for (int i = 0; i < count; i++) {
			buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		return buffer.toString();
	}

}
