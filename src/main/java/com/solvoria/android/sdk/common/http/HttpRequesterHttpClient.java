/*
 * Sends HTTP requests through Apache HttpClient. One static DefaultHttpClient, built once when the
 * class loads, is shared by every instance, so the static credential and cookie helpers affect all
 * later requests. execute picks get/post/put/delete by method, and each builds a request and hands
 * it to executeHttpRequest. That method sets headers, runs the request, and wraps the status,
 * headers and body in a Response, with a Bitmap body for image content types and a string body
 * otherwise. Transport failures and any status of 300 or more become an HttpRequestException, and
 * cancel aborts the request last stored in mCurrentHttpRequest.
 */
package com.solvoria.android.sdk.common.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Apache Http Client
 */
class HttpRequesterHttpClient implements HttpRequester {

    public static final String TAG = HttpRequesterHttpClient.class.getSimpleName();

    /**
     * Gates every debug log in this class, including logs that print header and cookie values.
     */
    public static final boolean DEBUG = HttpConfig.IS_DEBUG;

    /** httpのステータスコードで正常になる上限値 */
    private static final int STATUS_CODE_OK_LIMIT = 300;

    /**
     * Supplies the URL, entity and extra headers for each request this instance sends.
     */
    private final ApiRequest mApiRequest;

    /** 現在通信中のHttpRequest */
    private HttpRequestBase mCurrentHttpRequest;

    /** HttpClientはスレッドセーブなので共通化する */
    private static HttpClient sHttpClient;

    static {
        // Runs once per class load, so the timeouts in HttpConfig at that moment are fixed for the
        // shared client.
        sHttpClient = createHttpClient(HttpConfig.CONNECTION_TIMEOUT, HttpConfig.SOCKET_TIMEOUT);
    }


    // // constructors

    HttpRequesterHttpClient(ApiRequest apiRequest) {
        mApiRequest = apiRequest;
    }


    // // static methods

    /**
     * BasicAuthorizeが必要な場合はここで設定します。
     * @param hostName ホスト名
     * @param port ポート
     * @param user ユーザ名
     * @param pass パスワード
     */
    public static void setBasicAuthorize(String hostName, int port, String user, String pass) {
        // The credentials are scoped to this host and port pair only and are stored on the shared
        // client, so every instance uses them. The cast holds because createHttpClient returns a
        // DefaultHttpClient.
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, pass);
        AuthScope scope = new AuthScope(hostName, port);
        ((DefaultHttpClient) sHttpClient).getCredentialsProvider().setCredentials(scope, credentials);
    }

    /**
     * 外部からCookieをセットしたい場合は使います。
     * @param cookies List of org.apache.http.cookie.Cookie, BasicClientCookieなど。
     */
    public static void setCookie(List<BasicClientCookie> cookies) {
        // A null or empty list leaves the store untouched.
        if (cookies != null && !cookies.isEmpty()) {
            CookieStore store = ((DefaultHttpClient) sHttpClient).getCookieStore();

            for (BasicClientCookie cookie : cookies) {
                store.addCookie(cookie);
                
                if (DEBUG) {
                    Log.d(TAG, "add cookie domain = " + cookie.getDomain() +
                            ", path = " + cookie.getPath() +
                            ", name " + cookie.getName() +
                            ", value = " + cookie.getValue());
                }
            }

            ((DefaultHttpClient) sHttpClient).setCookieStore(store);
        }
    }

    /**
     * 保持しているCookieを取得します。
     * @return Cookie
     */
    public static List<Cookie> getCookie() {
        // Reads the store of the shared client, so it includes cookies set by any instance's
        // responses.
        CookieStore store = ((DefaultHttpClient) sHttpClient).getCookieStore();
        return store.getCookies();
    }

    /**
     * CookieをClear
     */
    public static void removeAllCookie() {
        // Clears cookies for every instance, because all of them share the one client.
        CookieStore store = ((DefaultHttpClient) sHttpClient).getCookieStore();
        store.clear();
        ((DefaultHttpClient) sHttpClient).setCookieStore(store);
    }
    
    /**
     * HttpClient作成
     */
    private static final DefaultHttpClient createHttpClient(int connectionTimeout, int socketTimeout) {

        // create initial default http client and a connection manager
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        final PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Plain connections are registered for the http scheme on default port 80.
        supportedSchemes.register(new Scheme("http", sf, 80));
        final SSLSocketFactory sslSocketFactory = SSLSocketFactoryCompat.getSocketFactory();
        // The https scheme on port 443 uses the socket factory from SSLSocketFactoryCompat.
        supportedSchemes.register(new Scheme("https", sslSocketFactory, 443));

        final HttpParams params = createHttpParams(connectionTimeout, socketTimeout);
        // With redirecting enabled, the client follows redirects itself, so a 3xx status reaches
        // executeHttpRequest only when it is not followed.
        HttpClientParams.setRedirecting(params, true);
        // The thread-safe pool lets concurrent requests from several instances share the single
        // client.
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, supportedSchemes);

        if (DEBUG) {
            Log.d(TAG, "createHttpParams : connectionTimeout = " + connectionTimeout + ", socketTimeout = " + socketTimeout);
        }

        return new DefaultHttpClient(manager, params);
    }

    private static final HttpParams createHttpParams(int connectionTimeout, int socketTimeout) {
        final HttpParams params = new BasicHttpParams();
        // Stale checks before reusing a pooled connection are turned off; executeHttpRequest
        // instead calls closeExpiredConnections before each request.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        // The socket buffer is 1024 * 8 = 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(params, 1024 * 8);

        return params;
    }

    // // private methods

    /**
     * GET
     */
    Response get()
            throws HttpRequestException {
        // Only the entity's Content-Type header is sent with a GET; the entity itself is not
        // attached.
        final HttpRequestBase request = new HttpGet(mApiRequest.getRequestUrl());
        return executeHttpRequest(request, mApiRequest.getEntity().getContentType());
    }

    /**
     * POST
     */
    Response post()
            throws HttpRequestException {
        final HttpPost request = new HttpPost(mApiRequest.getRequestUrl());
        HttpEntity bodyEntity = mApiRequest.getEntity();
        if (bodyEntity != null) {
            request.setEntity(bodyEntity);
        }
        
        // When there is no entity, a single null header is passed, which the header loop in
        // executeHttpRequest must tolerate.
        return executeHttpRequest(request, bodyEntity != null ? bodyEntity.getContentType() : null);
    }

    /**
     * PUT
     */
    Response put()
            throws HttpRequestException {
        final HttpPut request = new HttpPut(mApiRequest.getRequestUrl());
        HttpEntity bodyEntity = mApiRequest.getEntity();
        if (bodyEntity != null) {
            request.setEntity(bodyEntity);
        }

        return executeHttpRequest(request, bodyEntity != null ? bodyEntity.getContentType() : null);
    }

    /**
     * DELETE
     */
    Response delete()
            throws HttpRequestException {
        final HttpDelete request = new HttpDelete(mApiRequest.getRequestUrl());
        // As with GET, only the entity's Content-Type is used and no body is attached.
        return executeHttpRequest(request, mApiRequest.getEntity().getContentType());
    }

    /**
     * 現在の通信を中断します。
     */
    void abortHttpRequest() {

        // Before the first request nothing is stored, so the call does nothing.
        if (mCurrentHttpRequest != null) {
            mCurrentHttpRequest.abort();
        }
    }

    /**
     * Http通信
     */
    private Response executeHttpRequest(HttpRequestBase request, final Header... headers)
            throws HttpRequestException {

        Response response;
        // The request is stored before it runs so that cancel() can abort it while execute blocks.
        mCurrentHttpRequest = request;

        if (DEBUG) {
            Log.d(TAG, "executing HttpRequest for: " + request.getURI().toString());
        }

        //デバッグ用
        if (DEBUG) {
            showCookies();
        }

        // ヘッダの設定
        if (headers != null && headers.length > 0) {
            // setHeader replaces any earlier header of the same name, so the request headers
            // applied next win over this Content-Type.
            for (Header h : headers) {
                request.setHeader(h);
                if (h != null && DEBUG) {
                    Log.d(TAG, "headers :" + h.getName() + " : " + h.getValue());
                }
            }
        }

        // ヘッダの設定
        final Map<String, String> requestProperties = mApiRequest.getRequestHeaders();
        // These headers come from the ApiRequest and are applied last, so they override anything
        // set above.
        if (requestProperties != null && requestProperties.size() > 0) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                request.setHeader(property.getKey(), property.getValue());
                if (DEBUG) {
                    Log.d(TAG, "headers :" + property.getKey() + " : " + property.getValue());
                }
            }
        }

        try {
            // Each call gets a fresh context, so no per-request state carries over between calls.
            final BasicHttpContext context = new BasicHttpContext();

            //TODO : クローズしてないコネクションの破棄
            sHttpClient.getConnectionManager().closeExpiredConnections();

            // Blocks until the response headers arrive, or until abortHttpRequest interrupts it.
            final HttpResponse httpResponse = sHttpClient.execute(request, context);

            //レスポンス処理
            try {
                final int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only the first Content-Type header is used, and it is null when the header is
                // absent.
                final String contentType = getHeader(httpResponse, "Content-Type");
                //レスポンスヘッダー
                final Map<String, List<String>> headerFields = getHeaders(httpResponse);
                response = new Response(statusCode, Response.ContentType.create(contentType), headerFields);

                if (DEBUG) {
                    Log.d(TAG, "--- response headers ---");
                    logStringMap(headerFields);
                }

                // The prefix test is case-sensitive. For example, "image/png" is decoded as a
                // Bitmap, while "text/html" or a missing type falls through to the string branch.
                if (contentType != null && contentType.startsWith("image")) {
                    final Bitmap resultBitmap = convertEntityToBitmap(httpResponse.getEntity());
                    response.setBitmapBody(resultBitmap);
                } else {
                    // The body is always decoded as UTF-8, whatever charset the Content-Type
                    // names; only gzip content encoding is unpacked.
                    // A response without an entity, such as 204, reads as an empty body.
                    final String responseText = convertStreamToString(httpResponse.getEntity() == null ? null : httpResponse.getEntity().getContent(),
                            "UTF-8", getHeader(httpResponse, "Content-Encoding"));
                    response.setStringBody(responseText);
                }

                // The body is read before this check, so an error such as 404 still carries its
                // text. For example, 200 and 204 return normally, while 300, 404 and 500 throw.
                if (statusCode >= STATUS_CODE_OK_LIMIT) {
                    // エラーの場合は例外を投げ、例外処理で他で処理される
                    throw new HttpRequestException().addStatusCode(statusCode).addBody(response.getStringBody());
                }

            } catch (ParseException e) {
                // Raised while parsing header values; it is wrapped so that callers see only
                // HttpRequestException.
                throw new HttpRequestException(e);
            }

        } catch (ClientProtocolException e) {
            throw new HttpRequestException(e);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } catch (RuntimeException e) {
            // Unchecked failures, for example from a malformed URI, are wrapped with the URL to
            // give context.
            throw new HttpRequestException("URL=" + request.getURI().toString(), e);
        }

        return response;
    }

    /**
     * 保持しているCookieを表示。
     */
    private void showCookies() {
        // Logs every stored cookie, values included; it is only called when DEBUG is on.
        List<Cookie> cookies = ((DefaultHttpClient) sHttpClient).getCookieStore().getCookies();
        for (Cookie cookie : cookies) {
            Log.d(TAG, "cookie domain = " + cookie.getDomain() +
                    ", path = " + cookie.getPath() +
                    ", name " + cookie.getName() +
                    ", value = " + cookie.getValue());
        }
    }

    // // iface methods

    /**
     * HTTP通信を実行します。
     */
    @Override
    public Response execute(final HttpMethod method) throws HttpRequestException {

        final Response response;

        // Each supported method maps to one builder; any other value raises
        // IllegalArgumentException directly rather than being wrapped.
        switch (method) {
            case GET:
                response = get();
                break;
            case POST:
                response = post();
                break;
            case PUT:
                response = put();
                break;
            case DELETE:
                response = delete();
                break;
            default:
                throw new IllegalArgumentException("invalid HttpMethod.");
        }

        return response;
    }

    /**
     * HTTP通信を中断します。
     */
    @Override
    public void cancel() {
        abortHttpRequest();
    }

    private static String getHeader(HttpResponse response, String name) {
        String header = null;
        // getFirstHeader returns null when the header is missing, and repeated headers after the
        // first are ignored.
        Header h = response.getFirstHeader(name);
        if (h != null) {
            header = h.getValue();
        }
        return header;
    }

    private static Map<String, List<String>> getHeaders(HttpResponse response) {
        // Repeated header names are grouped in arrival order. For example, two Set-Cookie headers
        // give a single key with a two-element list. Keys keep the case the server sent.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        Header[] headerList = response.getAllHeaders();
        for (Header h : headerList) {
            String name = h.getName();
            if (headers.containsKey(name)) {
                headers.get(name).add(h.getValue());
            } else {
                List<String> vs = new ArrayList<String>();
                vs.add(h.getValue());
                headers.put(name, vs);
            }
        }
        return headers;
    }

    /**
     * InputStreamを変換
     *
     * @param inputStream 元データ
     * @param encoding    エンコード
     * @param contentEncoding コンテンツエンコード
     * @return 変換後データ
     * @throws java.io.IOException
     */
    @SuppressLint("NewApi")
    private String convertStreamToString(InputStream inputStream, String encoding, String contentEncoding)
            throws IOException {
        try {
            // A null stream, as for a response without an entity, yields an empty string rather
            // than null.
            String result = "";
            if (inputStream != null) {
                // Only the exact lower-case value "gzip" is unpacked; any other content encoding
                // is read as-is.
                if ("gzip".equals(contentEncoding)) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(
                            new InputStreamReader(inputStream, encoding));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    // Closing the underlying stream, which may be the gzip wrapper, releases the
                    // connection whether or not reading finished.
                    inputStream.close();
                }
                result = writer.toString();
            }
            return result;

        } catch (OutOfMemoryError e) {
            /* compatible */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                throw e;
            } else {
                throw new IOException(e);
            }
        }
    }

    /**
     * entityをBitmapに変換
     * @return Bitmap
     * @throws java.io.IOException
     */
    @SuppressLint("NewApi")
    private static Bitmap convertEntityToBitmap(HttpEntity entity) throws IOException {
        try {
            // BufferedHttpEntity can hold the whole body in memory before decoding. BitmapFactory
            // returns null when the bytes are not a decodable image, and that null becomes the
            // Bitmap body.
            final BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
            return BitmapFactory.decodeStream(buffer.getContent());

        } catch (OutOfMemoryError e) {
            /* compatible */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                throw e;
            } else {
                throw new IOException(e);
            }
        }
    }

    /**
     * デバッグ出力
     */
    private static void logStringMap(Map<String, List<String>> map) {
        // Prints each value of a multi-valued header on its own line.
        for (String key : map.keySet()) {
            for (String value : map.get(key)) {
                Log.d(TAG, key + ": " + value);
            }
        }
    }
}
