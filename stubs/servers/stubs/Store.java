package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory state shared by the two loopback stand-ins, {@link SignInServer} (the sign-in service)
 * and {@link AppServer} (the app backend), so that both agree on users, tokens, albums and photos,
 * and the small HTTP helpers they use. Not a real server: nothing is persisted. start() starts both
 * servers together (ports from the stubs settings: the solvoria bundle's API_SERVER_URL and the
 * kiiteyo bundle's SERVER_URL), so they always share this state.
 */
final class Store {

    static final ResourceBundle SOLVORIA = ResourceBundle.getBundle("solvoria");
    static final ResourceBundle KIITEYO = ResourceBundle.getBundle("kiiteyo");

    /** An issued access token: whose, for which client, from which browser session, until when. */
    static final class Token {
        final String user, client, session;
        volatile long expiry;

        Token(String user, String client, String session) {
            this.user = user;
            this.client = client;
            this.session = session;
            renew();
        }

        void renew() {
            expiry = System.currentTimeMillis() + lifetime() * 1000;
        }

        boolean valid() {
            return expiry > System.currentTimeMillis();
        }
    }

    static final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** browser session id (cookie value) -> user id */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** SSO ticket -> user id */
    static final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** Graph objects by id, holding their public JSON fields */
    static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> albums = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> photos = new ConcurrentHashMap<>();
    /** photo id -> uploaded bytes */
    static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** album id -> its photo ids, oldest first (uploads and photos added by the app backend) */
    static final Map<String, List<String>> albumPhotos = new ConcurrentHashMap<>();
    /** object id -> ids of the users who like it */
    static final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    /** object id -> photo id of its picture */
    static final Map<String, String> pictures = new ConcurrentHashMap<>();
    /**
     * custom-log records received, in order: one list for the JVM, held by the system class loader's
     * copy of {@link Shared}, since the running server may have been started from another class loader
     */
    static final List<Map<String, Object>> logs = shared();

    /** Loaded once, by the system class loader. */
    public static final class Shared {
        public static final List<Map<String, Object>> LOGS = Collections.synchronizedList(new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> shared() {
        try {
            return (List<Map<String, Object>>) Class.forName(Shared.class.getName(), true, ClassLoader.getSystemClassLoader())
                    .getField("LOGS").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final AtomicLong ids = new AtomicLong(1000);
    private static boolean started;

    private Store() {
    }

    static synchronized void start() {
        if (!started) {
            started = true;
            serve(port(SOLVORIA, "API_SERVER_URL"), SignInServer::routes);
            serve(port(KIITEYO, "SERVER_URL"), AppServer::routes);
        }
    }

    private static void serve(int port, Consumer<HttpServer> routes) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            routes.accept(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-" + port);
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (BindException e) {
            // already running, started from another class loader
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int port(ResourceBundle bundle, String key) {
        return URI.create(bundle.getString(key)).getPort();
    }

    /** Token lifetime in seconds: system property stubs.tokenLifetime, 3600 by default. */
    static long lifetime() {
        return Long.getLong("stubs.tokenLifetime", 3600);
    }

    interface Route {
        void handle(HttpExchange ex, String rest) throws Exception;
    }

    /** Serves the path of url (a base URL from the settings) and below; rest is the path after it. */
    static void route(HttpServer server, String url, Route route) {
        String base = URI.create(url).getPath();
        server.createContext(base, ex -> {
            try {
                route.handle(ex, ex.getRequestURI().getPath().substring(base.length()));
            } catch (Exception e) {
                e.printStackTrace();
                error(ex, 500, "server.error");
            } finally {
                ex.close();
            }
        });
    }

    static String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
                .format(Instant.now().atZone(ZoneId.systemDefault()));
    }

    static Map<String, Object> newUser(String name, String provider) {
        Map<String, Object> user = new ConcurrentHashMap<>(Map.of("id", newId("u"), "name", name, "provider", provider));
        users.put((String) user.get("id"), user);
        return user;
    }

    static Map<String, Object> newAlbum(String userId, Map<String, Object> fields) {
        Map<String, Object> album = new ConcurrentHashMap<>();
        fields.forEach((k, v) -> album.put(k, v == null ? "" : v));
        album.put("id", newId("a"));
        album.put("userId", userId);
        albums.put((String) album.get("id"), album);
        albumPhotos.put((String) album.get("id"), Collections.synchronizedList(new ArrayList<>()));
        return album;
    }

    /** Keeps an uploaded photo (in albumId when not null) and returns it. */
    static Map<String, Object> newPhoto(String userId, String albumId, Map<String, Object> parts) {
        Map<String, Object> photo = new ConcurrentHashMap<>();
        String id = newId("p");
        photo.put("id", id);
        photo.put("userId", userId);
        photo.put("albumId", albumId == null ? "" : albumId);
        photo.put("name", parts.getOrDefault("name", parts.getOrDefault("file.filename", "")));
        photo.put("description", parts.getOrDefault("message", ""));
        photo.put("link", parts.getOrDefault("link", ""));
        photo.put("created_time", now());
        photo.put("updated_time", photo.get("created_time"));
        photos.put(id, photo);
        images.put(id, (byte[]) parts.getOrDefault("file", new byte[0]));
        if (albumId != null) {
            albumPhotos.get(albumId).add(id);
        }
        return photo;
    }

    /** The token of an "Authorization: Bearer <token>" header, or null when absent or unknown. */
    static Token bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // Only the text after the last space is looked up, so the scheme word is never checked,
        // unlike an OAuth 2.0 resource server, which expects the "Bearer" scheme.
        return header == null ? null : tokens.get(header.substring(header.lastIndexOf(' ') + 1));
    }

    /** Issues a token and returns the redirect fragment that carries it. */
    static String issue(String user, String client, String session) {
        String token = secret();
        tokens.put(token, new Token(user, client, session));
        return "access_token=" + token + "&refresh_token=" + secret() + "&expires_in=" + lifetime() + "&token_type=bearer";
    }

    static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    cookies.put(kv[0], kv[1]);
                }
            }
        }
        return cookies;
    }

    /** Query parameters, and those of a form-encoded body. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = decode(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        return params;
    }

    static Map<String, String> decode(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The parts of a multipart/form-data body: name -> text, or bytes for a file (name + ".filename" its name). */
    static Map<String, Object> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new HashMap<>();
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = disposition.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(m.group(1), m.group(3) == null ? new String(content, StandardCharsets.UTF_8) : content);
                if (m.group(3) != null) {
                    parts.put(m.group(1) + ".filename", m.group(3));
                }
            }
        }
        return parts;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void json(HttpExchange ex, int status, Object data) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", JSON.encode(data).getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange ex, int status, String code) {
        try {
            json(ex, status, Map.of("code", code));
        } catch (IOException | RuntimeException ignored) {
            // the answer was already on its way
        }
    }

    /** A plain page, for the pages a sign-in flow lands on or stays at. */
    static void page(HttpExchange ex, String title) throws IOException {
        text(ex, 200, "text/html", "<html><body>" + title + "</body></html>");
    }

    /** 302 to location, setting the given cookies. */
    static void redirect(HttpExchange ex, String location, String... setCookies) throws IOException {
        for (String cookie : setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.getResponseHeaders().set("Location", location);
        text(ex, 302, "text/html", "");
    }

    static void image(HttpExchange ex, String photoId) throws IOException {
        byte[] bytes = images.get(photoId);
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(String.valueOf(photos.get(photoId).get("name")));
        }
        send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }
}
