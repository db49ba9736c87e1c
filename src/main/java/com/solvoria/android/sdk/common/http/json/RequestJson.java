/*
 * Builds an API request whose body is a JSON document written by JSONIC. There are two factory
 * modes. With an explicit object, that object is the body and the builder's parameters go into the
 * URL query string. Without one, the parameters map itself becomes the body and the URL stays
 * bare.
 */
package com.solvoria.android.sdk.common.http.json;

import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.HttpRequestException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * JSONリクエストを送信するリクエストクラス。
 * 
 */
public class RequestJson extends ApiRequest {

	private final Object mObj;
	
	private final Map<String, String> mRequestParams;

	/**
	 * コンストラクタ
	 * 
	 * @param builder ビルダー
	 * @param obj オブジェクト
	 */
	private RequestJson(Builder builder, Object obj) {
		super(builder);
		mRequestParams = getParameters();
		mObj = obj;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param builder ビルダー
	 */
	private RequestJson(Builder builder) {
		super(builder);
		mRequestParams = null;
		// Leaving mRequestParams null is what keeps getRequestUrl from appending a query string in
		// this mode.
		mObj = getParameters();
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	@Override
	public String getRequestUrl() {
		final String requestUrl;
		if (mRequestParams != null && !mRequestParams.isEmpty()) {
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			for(Map.Entry<String, String> e : mRequestParams.entrySet()) {
				parameters.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			// Example: URL base with parameters a=1 and b=x y gives base?a=1&b=x+y, with pairs in
			// the map's iteration order.
			requestUrl = new StringBuffer(getUrl())
				.append('?')
				.append(URLEncodedUtils.format(parameters, "UTF-8"))
				.toString();
		} else {
			requestUrl =  getUrl();
		}
		
		return requestUrl;
	}

	@Override
	public void writeToOutput(OutputStream output) throws HttpRequestException {
		try {
			// Both JSON errors and stream errors are rethrown as HttpRequestException.
			JSON.encode(mObj, output);
		} catch (JSONException e) {
			throw new HttpRequestException(e);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}
	
	public static RequestJson create(Object o, Builder builder) {
		return new RequestJson(builder, o);
	}

	public static RequestJson create(Builder builder) {
		return new RequestJson(builder);
	}
}
