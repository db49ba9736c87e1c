/*
 * Sends HTTP requests through HttpURLConnection. The static initializer installs a process-wide
 * CookieHandler and Authenticator, so cookies and basic auth for every HttpURLConnection in the
 * process go through them. execute opens a connection configured from the ApiRequest's settings,
 * then executeConnection writes any body, connects, and reads the status and body. A 2xx returns a
 * Response, a 3xx is followed by reopening at Location when redirects are enabled, and anything
 * else throws HttpRequestException with the status and error body. mRedirectCount bounds the
 * redirect recursion, and cancel has no effect.
 */
package com.solvoria.android.sdk.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection
 */
class HttpRequesterUrlConnection implements HttpRequester {

    private static final String TAG = HttpRequesterUrlConnection.class.getSimpleName();
    private static final boolean DEBUG = HttpConfig.IS_DEBUG;

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * executeConnection checks this limit before incrementing, so a request fails on the response
     * that arrives after the 21st redirect.
     */
    private static final int MAX_REDIRECT = 20;

    private final ApiRequest mApiRequest;
    /**
     * Lives on the instance and is never reset here, so it accumulates across execute calls on the
     * same object.
     */
    private int mRedirectCount;

    private static final BasicAuthenticator AUTHENTICATOR = new BasicAuthenticator();

    static {
        // CookieManager
        final WebkitCookieManagerProxy cookieManager = new WebkitCookieManagerProxy();
        // setDefault is global, so this replaces the cookie handler for every HttpURLConnection in
        // the process, not just this class.
        CookieHandler.setDefault(cookieManager);

        // Authenticator
        Authenticator.setDefault(AUTHENTICATOR);

        // デフォルトのKeepAliveは使わない
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Keep-alive is disabled process-wide only below Froyo.
            System.setProperty("http.keepAlive", "false");
        }

    }

    /**
     * デバッグ用のストリームロガー
     */
    public static class LogStream extends OutputStream {
        /**
         * Collects the bytes of the current line; it is replaced after each newline.
         */
        private ByteArrayOutputStream bos = new ByteArrayOutputStream();
        private String name;

        public LogStream(String name) {
            this.name = name;
        }

        @Override
        public void write(int oneByte) throws IOException {
            // The newline itself is never logged, and trailing bytes without a final newline stay
            // buffered and unlogged.
            if (oneByte == '\n') {
                String line = new String(bos.toByteArray(), "UTF-8");
                Log.v(name, line);
                bos = new ByteArrayOutputStream();
            } else {
                bos.write(oneByte);
            }
        }
    }

    /**
     * コンストラクタ
     * @param apiRequest
     */
    HttpRequesterUrlConnection(ApiRequest apiRequest) {
        mApiRequest = apiRequest;
    }

    /**
     * BasicAuthorizeが必要な場合はここで設定します。
     * @param hostName ホスト名
     * @param user ユーザ名
     * @param pass パスワード
     */
    public static void setBasicAuthorize(String hostName, String user, String pass) {
        // Stores the credentials in the shared authenticator installed as the process default.
        AUTHENTICATOR.setAuthorize(hostName, user, pass);
    }

    private static InputStream openResponseBody(HttpURLConnection conn) {
        InputStream body;
        try {
            // getInputStream throws on error statuses such as 404, so the error stream is used
            // instead; that stream can be null, which the callers handle.
            body = new BufferedInputStream(conn.getInputStream());
        } catch (final IOException e) {
            body = conn.getErrorStream();
        }
        return body;
    }

    private static int getStatusCode(HttpURLConnection conn) {
        int statusCode = -1;
        try {
            statusCode = conn.getResponseCode();
        } catch (final IOException e) {
            // A status of -1 fails both isOk and isRedirect, so executeConnection treats the
            // response as an error.
            statusCode = -1;
        }
        return statusCode;
    }

    private static Response createResponse(int statusCode, HttpURLConnection conn, InputStream body) throws HttpRequestException {
        final Response.ContentType contentType = Response.ContentType.create(conn.getContentType());
        final String mimeType = contentType == null ? null : contentType.getMimeType();

        final Response response = new Response(statusCode, contentType, conn.getHeaderFields());
        final Response result;
        // Image MIME types are decoded to a Bitmap, which BitmapFactory returns as null for
        // undecodable data; every other type is read as text in its declared charset.
        if (mimeType != null && mimeType.startsWith("image")) {
            final Bitmap bitmap = BitmapFactory.decodeStream(body);
            result = response.setBitmapBody(bitmap);
        } else {
            final String responseBody;
            try {
                responseBody = readInputstream(body, getCharset(contentType));
            } catch (final IOException e) {
                // A read failure keeps the status code so that callers can still see what the
                // server answered.
                throw new HttpRequestException(e).addStatusCode(statusCode);
            }
            result = response.setStringBody(responseBody);
        }
        return result;
    }

    private static HttpRequestException createHttpRequestException(int statusCode,
            HttpURLConnection conn, InputStream body) {
        final Response.ContentType contentType = Response.ContentType.create(conn.getContentType());
        HttpRequestException exception;
        try {
            // Reads the error body into the exception; if that read fails, the exception instead
            // carries the cause and the status without a body.
            exception = new HttpRequestException().addStatusCode(statusCode).addBody(
                    readInputstream(body, getCharset(contentType)));
        } catch (final IOException e) {
            exception = new HttpRequestException(e).addStatusCode(statusCode);
        }
        return exception;
    }

    private static String readInputstream(InputStream body, String charset) throws IOException {
        final String responseBody;
        // A null body yields a null string, not an empty one.
        if (body != null) {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(body, charset));
            final StringBuilder sb = new StringBuilder();
            final char[] buffer = new char[1024];
            // Read as characters, so a multi-line body keeps its line breaks.
            for (int length; (length = reader.read(buffer)) != -1; ) {
                sb.append(buffer, 0, length);
            }
            responseBody = sb.toString();
        } else {
            responseBody = null;
        }
        return responseBody;
    }

    /**
     * ステータスコードが2xxかどうかを判定します。
     * @param statusCode ステータスコード
     * @return 2xxの場合、trueを返します。
     */
    private static boolean isOk(final int statusCode) {
        // Integer division takes the first digit. For example, 204 / 100 = 2 is OK and 302 / 100 =
        // 3 is a redirect, while -1 fails the sign check.
        return statusCode > 0 && (statusCode / 100 == 2);
    }

    /**
     * ステータスコードが3xxかどうかを判定します。
     * @param statusCode ステータスコード
     * @return 3xxの場合、trueを返します。
     */
    private static boolean isRedirect(final int statusCode) {
        return statusCode > 0 && (statusCode / 100 == 3);
    }

    private static String getCharset(Response.ContentType type) {
        final String charset;
        if (type == null) {
            charset = DEFAULT_CHARSET;
        } else {
            final String charsetParam = type.getCharset();
            // Both a missing and an empty charset parameter fall back to UTF-8.
            if (TextUtils.isEmpty(charsetParam)) {
                charset = DEFAULT_CHARSET;
            } else {
                charset = charsetParam;
            }
        }
        return charset;
    }

    private static void logStatusCode(int statusCode) {
        if (DEBUG) {
            Log.d(TAG, "--- statusCode = " + statusCode);
        }
    }

    private static void logHeaderFields(HttpURLConnection conn) {
        if (DEBUG) {
            Log.d(TAG, "--- response headers ---");
            logStringMap(conn.getHeaderFields());
        }
    }

    private static void logRequestProperties(HttpURLConnection conn) {
        if (DEBUG) {
            Log.d(TAG, "--- request properties ---");
            logStringMap(conn.getRequestProperties());
        }
    }

    private static void logStringMap(Map<String, List<String>> map) {
        if (map != null) {
            for (Map.Entry<String, List<String>> values : map.entrySet()) {
                for (String value : values.getValue()) {
                    // HttpURLConnection reports the status line under a null key, so it is printed
                    // without a name prefix.
                    Log.d(TAG, (values.getKey() == null ? "" : values.getKey() + ": ") + value);
                }
            }
        }
    }

    @Override
    public Response execute(HttpMethod method) throws HttpRequestException {
        final String requestUrl = mApiRequest.getRequestUrl();

        if (DEBUG) {
            Log.d(TAG, "execute : " + method + " " + requestUrl);
        }

        final HttpURLConnection connection;
        try {
            // The method's toString() becomes the HTTP verb and is compared in openConnection to
            // decide whether a body is written.
            connection = openConnection(requestUrl, method.toString());
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }

        // The same setting drives both the connection's own redirect following and the manual 3xx
        // handling in executeConnection.
        return executeConnection(connection, !mApiRequest.getApiSetting().isStopRedirect);
    }

    @Override
    public void cancel() {
        // do nothing
    }

    private int getReadTimeout() {
        final int settingTimeout = mApiRequest.getApiSetting().readTimeout;
        // Zero or negative means unset. For example, 0 uses HttpConfig.SOCKET_TIMEOUT, while 5000
        // is used as given.
        return settingTimeout <= 0 ? HttpConfig.SOCKET_TIMEOUT : settingTimeout;
    }

    private int getConnectTimeout() {
        final int settingTimeout = mApiRequest.getApiSetting().connectTimeout;
        return settingTimeout <= 0 ? HttpConfig.CONNECTION_TIMEOUT : settingTimeout;
    }

    /**
     * リクエストボディのデータを送信します。
     * リクエストには POST/PUT を指定する必要があります。
     */
    private void doOutput(final HttpURLConnection conn) throws HttpRequestException {
        BufferedOutputStream bos = null;
        try {
            // Opening the output stream starts the connection; closing the buffered stream in
            // finally flushes the written body, and a failure to close is ignored.
            bos = new BufferedOutputStream(conn.getOutputStream());
            // リクエストボディの書き込み
            mApiRequest.writeToOutput(bos);
        } catch (final IOException e) {
            throw new HttpRequestException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private HttpURLConnection openConnection(String stringUrl, final String method) throws IOException {
        final URL url = new URL(stringUrl);
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        if ("POST".equals(method) || "PUT".equals(method)) {
            // Only POST and PUT enable output, and that flag later decides whether
            // executeConnection writes a body.
            conn.setDoOutput(true);
        }
        conn.setDoInput(true);
        conn.setInstanceFollowRedirects(!mApiRequest.getApiSetting().isStopRedirect);
        conn.setReadTimeout(getReadTimeout());
        conn.setConnectTimeout(getConnectTimeout());
        // The Content-Type is set first; addRequestProperty below appends rather than replaces, so
        // a Content-Type in the request headers becomes a second value.
        conn.setRequestProperty("Content-Type", mApiRequest.getContentType());
        if ("https".equals(url.getProtocol())) {
        }

        final Map<String, String> requestProperties = mApiRequest.getRequestHeaders();
        if (requestProperties != null && !requestProperties.isEmpty()) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                final String value = property.getValue();
                // Entries with null values are skipped.
                if (value != null) {
                    conn.addRequestProperty(property.getKey(), value);
                }
            }
        }

        return conn;
    }

    private Response executeConnection(HttpURLConnection conn, boolean processRedirect) throws HttpRequestException {

        logRequestProperties(conn);

        // データの送信は通信開始前に行う
        if (conn.getDoOutput()) {
            // HttpURLConnection accepts a request body only before the response is read, so
            // writing must come first.
            doOutput(conn);
        }

        try {
            conn.connect();
        } catch (final IOException e) {
            throw new HttpRequestException(e);
        }

        // The body is opened before the status is read, and it is closed in finally on every path
        // below, including the redirect path.
        final InputStream body = openResponseBody(conn);
        final Response response;
        final int statusCode = getStatusCode(conn);

        logStatusCode(statusCode);
        logHeaderFields(conn);

        try {
            if (mRedirectCount > MAX_REDIRECT) {
                throw new HttpRequestException("too much redirect!");
            }
            // When processRedirect is false, a 3xx is not OK and falls through to the error
            // exception.
            if (processRedirect && isRedirect(statusCode)) {
                mRedirectCount++;
                response = redirect(conn);
            } else if (isOk(statusCode)) {
                response = createResponse(statusCode, conn, body);
            } else {
                throw createHttpRequestException(statusCode, conn, body);
            }
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {
                }
            }
        }

        return response;
    }

    /**
     * リダイレクト時の処理
     */
    private Response redirect(final HttpURLConnection connection) throws HttpRequestException {
        // A null Location makes new URL fail with MalformedURLException, which is wrapped below.
        final String location = connection.getHeaderField("Location");
        final String method = connection.getRequestMethod();

        if (DEBUG) {
            Log.d(TAG, "redirect : " + method + " " + location);
        }

        try {
            // Reuses the original verb; for POST or PUT, openConnection enables output again, so
            // the body is written a second time to the new location.
            return executeConnection(openConnection(location, method), true);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }
}
