/*
 * Runs the HTTP executor against a local server on a free loopback port. It checks four requests:
 * a synchronous GET with a repeated parameter, an empty 204 reply, an asynchronous form POST, and
 * a 404 that must reach onFailure rather than the result. The handler echoes the method, raw query
 * and body, so each assertion reads back exactly what the client sent. tearDown shuts the executor
 * down and stops the server after every test, so the next one opens both afresh.
 */
package com.solvoria.android.sdk.common.http;

import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;

import com.solvoria.android.sdk.common.Browser.Reply;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiExecutorTest {

    private HttpServer mServer;

    /** Answers "METHOD query body"; the path /missing answers 404, /empty 204 with no Content-Type. */
    private String startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // base URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The request body is drained before any answer is sent, so the echo can include
                // it.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                if (exchange.getRequestURI().getPath().equals("/empty")) {
                    // A length of -1 means no response body, so this reply carries neither a body
                    // nor the Content-Type set for other paths.
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                    return;
                }
                boolean missing = exchange.getRequestURI().getPath().equals("/missing");
                // getRawQuery returns null when there is no query, and concatenation turns that
                // into the text "null", as in "POST null name=x+y".
                byte[] answer = (missing ? "{\"code\":\"not.found\"}" : exchange.getRequestMethod() + " "
                        + exchange.getRequestURI().getRawQuery() + " " + body).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(missing ? 404 : 200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        ApiExecutor.shutdown();
        mServer.stop(0);
    }

    @Test
    public void sendsParametersSyncAndAsyncAndReportsNon2xxToOnFailure() throws Exception {
        String base = startServer();
        // The executor is opened with the application context before any request is built.
        ApiExecutor.open(RuntimeEnvironment.getApplication());

        // Two values are given for q, but the echoed query is "q=c": only the last value is sent,
        // and the body is empty after the trailing space.
        SyncResponse<String> sync = ApiExecutor.get(ApiRequest.build(base + "api").parameter("q", "a b")
                .parameter("q", "c").create(), String.class, null).executeSync();
        assertEquals("GET q=c ", sync.getObject());
        assertEquals(200, sync.getResponse().getStatusCode());

        SyncResponse<String> empty = ApiExecutor.get(ApiRequest.build(base + "empty").create(), String.class, null).executeSync();
        // A 204 with no body yields an empty string rather than null, and toString reports the
        // content type and charset as null.
        assertEquals("", empty.getObject());
        assertEquals("Response statusCode: 204 Content-Type: null; charset: null\n", empty.getResponse().toString());

        Reply<String> posted = new Reply<>();
        Reply<String> missing = new Reply<>();
        // createFormUrlEncoded puts the parameter in the body with the space encoded as a plus,
        // which leaves the query null.
        ApiExecutor.post(ApiRequest.build(base + "form").parameter("name", "x y").createFormUrlEncoded()).executeAsync(posted);
        ApiExecutor.get(ApiRequest.build(base + "missing").create(), String.class, null).executeAsync(missing);
        // Both calls run concurrently, so the test polls until both callbacks have run instead of
        // assuming an order.
        await(() -> posted.done && missing.done);
        assertEquals("POST null name=x+y", posted.object);
        // A non-2xx answer arrives as an HttpRequestException that carries both the status code
        // and the raw body.
        HttpRequestException failure = missing.error;
        assertEquals(404, failure.getStatusCode());
        assertEquals("{\"code\":\"not.found\"}", failure.getBody());
    }
}
