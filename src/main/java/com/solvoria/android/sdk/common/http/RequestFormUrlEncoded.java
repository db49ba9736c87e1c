/*
 * Encodes a request as an HTML form body. It reports application/x-www-form-urlencoded as its
 * content type and returns the builder's URL unchanged, so the parameters are not added to the
 * query string. writeTo turns the parameter map into name=value pairs joined by &, percent-encoded
 * in the given encoding, and writes nothing when the map is null or empty.
 */
package com.solvoria.android.sdk.common.http;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestFormUrlEncoded extends AbstractRequestString {

    protected RequestFormUrlEncoded(ApiRequest.Builder builder) {
        super(builder);
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getRequestUrl() {
        return getUrl();
    }

    @Override
    void writeTo(final PrintWriter writer, final String encoding) throws HttpRequestException {
        final Map<String, String> map = getParameters();
        if (map != null && !map.isEmpty()) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> param : map.entrySet()) {
                params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            // For example, {a=1, b=x y} in UTF-8 gives a=1&b=x+y, with pairs in the map's
            // iteration order.
            final String data = URLEncodedUtils.format(params, encoding);
            writer.append(data).flush();
        }
    }

}
