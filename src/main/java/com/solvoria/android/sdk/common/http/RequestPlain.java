/*
 * Sends a plain request whose parameters go into the URL query string, while an optional string
 * body is written as is. The content type defaults to text/plain when none is set, or when an
 * empty one is set.
 */
package com.solvoria.android.sdk.common.http;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基本的なリクエスト<br>
 * 
 * 
 */
public class RequestPlain extends AbstractRequestString {

	private static final String DEFAULT_CONTENT_TYPE = "text/plain";

	private String mBody;
	private String mContentType;

	protected RequestPlain(Builder builder) {
		super(builder);
	}

	@Override
	public String getRequestUrl() {
		final Map<String, String> parameters = getParameters();
		final String url;
		if (parameters == null || parameters.isEmpty()) {
			url = getUrl();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Entry<String, String> entry : parameters.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			url = new StringBuffer(getUrl()).append('?').append(URLEncodedUtils.format(params, "UTF-8")).toString();
		}
		return url;
	}

	@Override
	void writeTo(PrintWriter writer, String charset) throws HttpRequestException {
		// The charset argument is not used here, and a null body writes nothing.
		if (mBody != null) {
			writer.append(mBody).flush();
		}
	}

	/**
	 * Body内容設定
	 * 
	 * @param body
	 * @return
	 */
	public RequestPlain setBody(String body) {
		mBody = body;
		return this;
	}

	/**
	 * Content-Type設定
	 * 
	 * @param contentType
	 */
	public RequestPlain setContentType(String contentType) {
		mContentType = contentType;
		return this;
	}

	@Override
	public String getContentType() {
		return !TextUtils.isEmpty(mContentType) ? mContentType : DEFAULT_CONTENT_TYPE;
	}

	@Override
	public HttpEntity getEntity() throws HttpRequestException {
		try {
			// Unlike writeTo, the entity always encodes with UTF-8 and uses an empty body when
			// none was set.
			return new StringEntity(mBody != null ? mBody : "", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpRequestException(e);
		}
	}

}
