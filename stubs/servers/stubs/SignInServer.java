package stubs;

import static stubs.Store.*;

import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loopback stand-in for the sign-in service that the sign-in SDK (com.solvoria.android.sdk) calls:
 * its sign-in pages, Graph API, internal API and custom-log service. Not the real service: state
 * lives in memory ({@link Store}, shared with {@link AppServer}), each provider signs in one
 * account without a form, and nothing is persisted. start() starts it on 127.0.0.1 (port and path
 * prefixes from the URLs in the stubs solvoria.properties: /api/, /log/, /oauth/, /dauth/, /dsso/,
 * /front/, /account/register on 18081).
 *
 * Pages (GET; the browser's cookies: "sid" = the session these pages set, or an SSO ticket value;
 * a page that goes on answers 302 with Location, one that stays answers 200 text/html):
 *   dauth/authorize?client_id&scope&response_type=token[&redirect_uri][&provider_id][&type][&login=false]
 *       302 to redirect_uri (default oauth/login_success) #access_token=..&refresh_token=..&expires_in=..&token_type=bearer,
 *       signed in with provider_id (its one account; sets sid), else as the browser's session or ticket user,
 *       else (login=false) ?error=login_required, else as the melvoza account.
 *       ?error=access_denied&error_description=.. when provider_id is unknown or refused (system property
 *       stubs.refusedProviders, comma-separated provider ids); ?error=invalid_request without client_id or
 *       response_type=token. Tokens live stubs.tokenLifetime seconds (system property, default 3600).
 *   dauth/user/check?client_id&scope  302 to the same URL plus &isAuthenticated=(browser signed in)
 *       &isApproved=(a token was issued to this user and client); with those parameters: 200.
 *   dauth/reauth?client_id&redirect_uri  signed in: renews the expiry of the user's tokens, 302 to redirect_uri;
 *       else 200 (sign-in page).
 *   dauth/connect/add/{provider}/{client_id}  302 to oauth/login_success (the default CONNECT_CALLBACK_URL),
 *       the provider added to the user's "connected"; ?error=login_required / access_denied as above.
 *   dauth/bridge?hand_stamp&client_id&callback_client&callback  302 to callback#access_token=.. for the hand
 *       stamp's user and callback_client (sets sid); ?error=invalid_grant for an unknown hand stamp.
 *   dsso/sso/top?callback  with the SDK's DSSO cookies (client_key, appli_id, client_id): sets cookie
 *       app_info5, 302 to dsso/sso/login?callback=..; without them 302 to callback.
 *   dsso/sso/login?lg  the page the outside browser opens (sso/_lg's url): 302 to
 *       amb{appli_id}://authorize/sso_browser?token=..&sig=.. (token: Base64 of AES/CBC/PKCS5 with key md5(app_info5)
 *       and iv md5(client_key) over a one-time code), or without token when the browser is not signed in.
 *       Without lg: 200 (account choice page).
 *   front/  (the #register?callback= page; the fragment is not sent): a user who came from the register site
 *       becomes registered, 302 to ?callback or oauth/run_success (the default CALLBACK_URL); else 200.
 *   front/logout?callback  ends the browser session (its tokens and the user's SSO tickets are revoked, sid
 *       cleared), 302 to callback.
 *   account/register?frmid&v&ex2  a new, not yet registered melvoza account signs in (sid), 302 to
 *       MELVOZA_REGISTER_COMPLETE_URL.
 *   oauth/login_success, oauth/run_success, front/api/native/logout_success  200 (pages flows land on).
 *
 * API (under api/, header "Authorization: Bearer {access_token}"; a missing or unknown token: 401
 * {"code":"auth.invalidToken"}, an expired one 401 {"code":"auth.tokenExpired"}; JSON answers):
 *   GET  reauth/status      {"isValid": the token is not expired} (answers for expired tokens too)
 *   GET  bootstrap/status   {"id":..} plus "unassociated":true before bootstrap/associate, "unregistered":true
 *                           before the profile is registered
 *   POST bootstrap/associate  form frm_id (may be empty)  "true"
 *   GET  ticket             {"ticket": a new SSO ticket of the user}
 *   graph/... (a user not yet registered gets 403 {"code":"auth.notRegistered"}; {id} = "me", a user, album
 *   or photo id; unknown 404 {"code":"graph.notFound"}; changing another user's object 403 graph.forbidden;
 *   lists {"data":[...]} paged by limit/offset; booleans are the bodies "true"/"false"):
 *     GET graph/{user}  {"id","name","provider"[,"connected"]}
 *     GET graph/{user}/albums | photos;  POST graph/{user}/albums (JSON albumType, description, name, privacy,
 *       type) {"id"};  POST graph/{user}/photos (multipart name, file) {"id"}
 *     GET graph/{user}/connections|friends|mutualFriends|groups|mutualGroups|applications|mutualApplications|
 *       status|blockList[/..]  {"data":[]} (no social graph is kept)
 *     GET graph/{album} {"id","userId","name","description","albumType","privacy","type"};  POST (JSON as above)
 *       "true";  DELETE "true" (its photos too)
 *     GET graph/{album}/photos;  POST graph/{album}/photos (multipart message, link, file) {"id"}
 *     GET graph/{photo} {"id","userId","albumId","name","description","link","created_time","updated_time"};
 *       POST (form albumId, description, link, name) "true";  DELETE "true"
 *     GET graph/{id}/picture  the image bytes (a photo's own; a user's or album's set picture, an album's
 *       first photo; 404 picture.notFound), size/width/height/option are not applied;
 *       POST (multipart name, file, or ?photoId=) {"id": the picture's photo id};  DELETE "true"/"false"
 *     GET graph/{id}/likes {"data":[users]};  PUT / DELETE  "true" when it changed, else "false"
 *
 * DSSO API (under dsso/, no token, JSON): GET sso/_lg with cookie app_info5 (from sso/top): {"url": dsso/sso/login?lg=..},
 * else 400 {"code":"sso.noAppInfo"};  GET sso/_code?t&sig  {"hand_stamp"} for a code sso/login issued (once), else
 * 400 {"code":"sso.invalidCode"};  POST sso/_ticket (form client_id, ticket) stores the app's SSO ticket, "true";
 * GET sso/_ticket?client_id  {"ticket": the one stored for client_id, or ""}.
 *
 * For InternalApi: graphMe / graphMeByMelvozaUser GET API_SERVER_URL + "graph/me"; bootstrapStatus GET
 * API_SERVER_URL + "bootstrap/status" (read as a String); bootstrapAssociate POST API_SERVER_URL + "bootstrap/associate"
 * with form parameter frm_id; checkReauth GET API_SERVER_URL + "reauth/status"; getTicket GET API_SERVER_URL + "ticket"
 * (these with the Authorization header); ssolg GET DSSO_SERVER_URL + "sso/_lg"; ssocode GET DSSO_SERVER_URL +
 * "sso/_code" with query parameters t and sig.
 *
 * Custom log (under log/): GET setting {"cache_period":60,"target_apps":[{"client_id": the settings' CLIENT_ID,
 * unbounded versions}]}; POST logger (JSON {"data":[records]}) keeps the records, see {@link #logs()}, and
 * answers {"received": n}.
 *
 * Tests play the browser with {@link #locationOf(String)}: where a page goes.
 */
public final class SignInServer {

    static final List<String> PROVIDERS = List.of("melvoza", "facebook", "twitter", "mixi", "google", "yahoo", "rakuten");
    private static final List<String> SOCIAL = List.of("connections", "friends", "mutualFriends", "groups",
            "mutualGroups", "applications", "mutualApplications", "status", "blockList");
    /** provider id -> the account that provider signs in */
    private static final Map<String, String> providerUsers = new ConcurrentHashMap<>();
    private static final Set<String> unregistered = ConcurrentHashMap.newKeySet();
    /** user id -> frm_id given to bootstrap/associate */
    private static final Map<String, String> associated = new ConcurrentHashMap<>();
    /** app_info5 -> {client_key, appli_id, client_id} */
    private static final Map<String, String[]> appInfos = new ConcurrentHashMap<>();
    /** sso/_lg login id -> app_info5 */
    private static final Map<String, String> logins = new ConcurrentHashMap<>();
    /** one-time code -> {user, client_id, sig} */
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** hand stamp -> user */
    private static final Map<String, String> handStamps = new ConcurrentHashMap<>();
    /** client_id -> the SSO ticket stored with sso/_ticket */
    private static final Map<String, String> storedTickets = new ConcurrentHashMap<>();

    private SignInServer() {
    }

    /** Starts both stand-ins (idempotent). */
    public static void start() {
        Store.start();
    }

    /** The custom-log records the logger route received, oldest first. */
    public static List<Map<String, Object>> logs() {
        return Store.logs;
    }

    /**
     * Plays the browser for one page: GETs url with the cookies of the WebView's CookieManager, keeps
     * the cookies the answer sets there, and returns where the page goes (its Location), or null when
     * it stays (no redirect). Redirects are not followed.
     */
    public static String locationOf(String url) throws IOException {
        CookieManager cookies = CookieManager.getInstance();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookies.getCookie(url) != null) {
            connection.setRequestProperty("Cookie", cookies.getCookie(url));
        }
        int status = connection.getResponseCode();
        connection.getHeaderFields().forEach((name, values) -> {
            if ("Set-Cookie".equalsIgnoreCase(name)) {
                values.forEach(value -> cookies.setCookie(url, value));
            }
        });
        try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status / 100 == 3 ? connection.getHeaderField("Location") : null;
        }
    }

    static void routes(HttpServer server) {
        route(server, url("API_SERVER_URL"), SignInServer::api);
        route(server, url("CUSTOM_LOG_SERVER_URL"), SignInServer::log);
        route(server, url("OAUTH_SERVER_URL"), SignInServer::pages);
        route(server, url("DAUTH_SERVER_URL"), SignInServer::pages);
        route(server, url("DSSO_SERVER_URL"), SignInServer::dsso);
        route(server, url("FRONTEND_SERVER_URL"), SignInServer::pages);
        route(server, url("MELVOZA_REGISTER_URL"), (ex, rest) -> {
            String user = (String) newUser("melvoza user", "melvoza").get("id");
            unregistered.add(user);
            redirect(ex, url("MELVOZA_REGISTER_COMPLETE_URL"), signIn(user));
        });
    }

    static String url(String key) {
        return SOLVORIA.getString(key);
    }

    /** The browser's session id: a cookie value naming a live session. */
    private static String session(HttpExchange ex) {
        return cookies(ex).values().stream().filter(sessions::containsKey).findFirst().orElse(null);
    }

    /** The user the browser is signed in as, by its session or an SSO ticket cookie. */
    private static String browserUser(HttpExchange ex) {
        return cookies(ex).values().stream().map(v -> sessions.getOrDefault(v, tickets.get(v)))
                .filter(u -> u != null).findFirst().orElse(null);
    }

    /** Starts a browser session of user; returns its Set-Cookie value. */
    private static String signIn(String user) {
        String sid = secret();
        sessions.put(sid, user);
        return "sid=" + sid + "; Path=/";
    }

    private static String providerUser(String provider) {
        return providerUsers.computeIfAbsent(provider, p -> (String) newUser(p + " user", p).get("id"));
    }

    /** null when provider may sign in, else the error. */
    private static String refusal(String provider) {
        boolean refused = ("," + System.getProperty("stubs.refusedProviders", "") + ",").contains("," + provider + ",");
        return PROVIDERS.contains(provider) && !refused ? null : "access_denied";
    }

    /** Redirects to redirect with a token of user for client, or with the error. */
    private static void grant(HttpExchange ex, String redirect, String client, String user, String error) throws IOException {
        if (error != null) {
            redirect(ex, redirect + "?error=" + error + "&error_description=" + enc(error + " (sign-in stand-in)"));
            return;
        }
        String session = session(ex);
        if (session != null && user.equals(sessions.get(session))) {
            redirect(ex, redirect + "#" + issue(user, client, session));
        } else {
            String cookie = signIn(user);
            redirect(ex, redirect + "#" + issue(user, client, cookie.substring(4, cookie.indexOf(';'))), cookie);
        }
    }

    private static void pages(HttpExchange ex, String rest) throws IOException {
        Map<String, String> p = params(ex);
        String path = ex.getRequestURI().getPath();
        String redirect = p.getOrDefault("redirect_uri", url("OAUTH_SERVER_URL") + "login_success");
        String user = browserUser(ex);
        if (!ex.getRequestMethod().equals("GET")) {
            error(ex, 405, "method.notAllowed");
        } else if (path.equals(pathOf("DAUTH_SERVER_URL") + "authorize")) {
            String provider = p.get("provider_id");
            String error = p.get("client_id") == null || !"token".equals(p.get("response_type")) ? "invalid_request"
                    : provider != null ? refusal(provider) : null;
            user = provider != null ? providerUser(provider) : user;
            if (user == null) {
                user = "false".equals(p.get("login")) ? null : providerUser("melvoza");
                error = user == null ? "login_required" : error;
            }
            grant(ex, redirect, p.get("client_id"), user, error);
        } else if (path.equals(pathOf("DAUTH_SERVER_URL") + "user/check")) {
            String u = user;
            boolean approved = u != null && tokens.values().stream().anyMatch(t -> t.user.equals(u) && t.client.equals(p.get("client_id")));
            if (p.containsKey("isAuthenticated")) {
                page(ex, "user check");
            } else {
                redirect(ex, url("DAUTH_SERVER_URL") + "user/check?" + ex.getRequestURI().getRawQuery()
                        + "&isAuthenticated=" + (u != null) + "&isApproved=" + approved);
            }
        } else if (path.equals(pathOf("DAUTH_SERVER_URL") + "reauth")) {
            if (user == null) {
                page(ex, "sign in");
            } else {
                String u = user;
                tokens.values().stream().filter(t -> t.user.equals(u)).forEach(Token::renew);
                redirect(ex, redirect);
            }
        } else if (path.startsWith(pathOf("DAUTH_SERVER_URL") + "connect/add/")) {
            String[] parts = rest.split("/");
            String provider = parts.length > 2 ? parts[2] : "";
            String error = user == null ? "login_required" : refusal(provider);
            if (error == null) {
                ((Set<String>) users.get(user).computeIfAbsent("connected", k -> ConcurrentHashMap.newKeySet())).add(provider);
                redirect(ex, redirect);
            } else {
                grant(ex, redirect, null, null, error);
            }
        } else if (path.equals(pathOf("DAUTH_SERVER_URL") + "bridge")) {
            String stamped = handStamps.remove(p.getOrDefault("hand_stamp", ""));
            grant(ex, p.getOrDefault("callback", redirect), p.get("callback_client"), stamped, stamped == null ? "invalid_grant" : null);
        } else if (path.equals(pathOf("FRONTEND_SERVER_URL"))) {
            if (user != null && unregistered.remove(user)) {
                redirect(ex, p.getOrDefault("callback", url("OAUTH_SERVER_URL") + "run_success"));
            } else {
                page(ex, "front");
            }
        } else if (path.equals(pathOf("FRONTEND_SERVER_URL") + "logout")) {
            String sid = session(ex);
            if (sid != null) {
                String u = sessions.remove(sid);
                tokens.values().removeIf(t -> sid.equals(t.session));
                tickets.values().removeIf(u::equals);
            }
            redirect(ex, p.getOrDefault("callback", url("FRONTEND_SERVER_URL") + "api/native/logout_success"), "sid=; Max-Age=0; Path=/");
        } else if (path.equals(pathOf("OAUTH_SERVER_URL") + "login_success") || path.equals(pathOf("OAUTH_SERVER_URL") + "run_success")
                || path.equals(pathOf("FRONTEND_SERVER_URL") + "api/native/logout_success")) {
            page(ex, rest);
        } else {
            error(ex, 404, "page.notFound");
        }
    }

    private static String pathOf(String key) {
        return java.net.URI.create(url(key)).getPath();
    }

    private static void dsso(HttpExchange ex, String rest) throws Exception {
        Map<String, String> p = params(ex);
        Map<String, String> c = cookies(ex);
        switch (ex.getRequestMethod() + " " + rest) {
        case "GET sso/top":
            String callback = p.getOrDefault("callback", url("DAUTH_SERVER_URL") + "authorize");
            if (c.get("client_key") == null) {
                redirect(ex, callback);
            } else {
                String key = secret();
                appInfos.put(key, new String[] {c.get("client_key"), c.get("appli_id"), c.get("client_id")});
                redirect(ex, url("DSSO_SERVER_URL") + "sso/login?callback=" + enc(callback), "app_info5=" + key + "; Path=/");
            }
            break;
        case "GET sso/login":
            String key = logins.getOrDefault(p.getOrDefault("lg", ""), "");
            String[] app = appInfos.get(key);
            String user = browserUser(ex);
            if (app == null) {
                page(ex, "choose an account");
            } else if (user == null) {
                redirect(ex, "amb" + app[1] + "://authorize/sso_browser");
            } else {
                String code = secret();
                String sig = secret();
                codes.put(code, new String[] {user, app[2], sig});
                redirect(ex, "amb" + app[1] + "://authorize/sso_browser?token=" + enc(encrypt(code, key, app[0])) + "&sig=" + sig);
            }
            break;
        case "GET sso/_lg":
            if (!appInfos.containsKey(c.getOrDefault("app_info5", ""))) {
                error(ex, 400, "sso.noAppInfo");
            } else {
                String lg = secret();
                logins.put(lg, c.get("app_info5"));
                json(ex, 200, Map.of("url", url("DSSO_SERVER_URL") + "sso/login?lg=" + lg));
            }
            break;
        case "GET sso/_code":
            String[] issued = codes.get(p.getOrDefault("t", ""));
            if (issued == null || !issued[2].equals(p.get("sig"))) {
                error(ex, 400, "sso.invalidCode");
            } else {
                codes.remove(p.get("t"));
                String stamp = secret();
                handStamps.put(stamp, issued[0]);
                json(ex, 200, Map.of("hand_stamp", stamp));
            }
            break;
        case "POST sso/_ticket":
            if (p.get("client_id") == null || p.get("ticket") == null) {
                error(ex, 400, "sso.noTicket");
            } else {
                storedTickets.put(p.get("client_id"), p.get("ticket"));
                text(ex, 200, "text/plain", "true");
            }
            break;
        case "GET sso/_ticket":
            json(ex, 200, Map.of("ticket", storedTickets.getOrDefault(p.getOrDefault("client_id", ""), "")));
            break;
        default:
            error(ex, 404, "page.notFound");
        }
    }

    private static String encrypt(String text, String key, String iv) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(md5.digest(iv.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void log(HttpExchange ex, String rest) throws IOException {
        switch (ex.getRequestMethod() + " " + rest) {
        case "GET setting":
            json(ex, 200, Map.of("cache_period", 60, "target_apps", List.of(Map.of("client_id", url("CLIENT_ID"),
                    "sdk_ver_from", "", "sdk_ver_to", "", "app_ver_from", 0, "app_ver_to", 0))));
            break;
        case "POST logger":
            Object data = ((Map<?, ?>) JSON.decode(ex.getRequestBody())).get("data");
            if (data instanceof List) {
                ((List<Map<String, Object>>) data).forEach(logs::add);
                json(ex, 200, Map.of("received", ((List<?>) data).size()));
            } else {
                error(ex, 400, "log.noData");
            }
            break;
        default:
            error(ex, 404, "api.notFound");
        }
    }

    private static void api(HttpExchange ex, String rest) throws Exception {
        Token token = bearer(ex);
        String route = ex.getRequestMethod() + " " + rest;
        if (token == null) {
            error(ex, 401, "auth.invalidToken");
        } else if (route.equals("GET reauth/status")) {
            json(ex, 200, Map.of("isValid", token.valid()));
        } else if (!token.valid()) {
            error(ex, 401, "auth.tokenExpired");
        } else if (route.equals("GET bootstrap/status")) {
            Map<String, Object> status = new HashMap<>(Map.of("id", token.user));
            if (!associated.containsKey(token.user)) {
                status.put("unassociated", true);
            }
            if (unregistered.contains(token.user)) {
                status.put("unregistered", true);
            }
            json(ex, 200, status);
        } else if (route.equals("POST bootstrap/associate")) {
            associated.put(token.user, params(ex).getOrDefault("frm_id", ""));
            text(ex, 200, "text/plain", "true");
        } else if (route.equals("GET ticket")) {
            String ticket = secret();
            tickets.put(ticket, token.user);
            json(ex, 200, Map.of("ticket", ticket));
        } else if (!rest.startsWith("graph/")) {
            error(ex, 404, "api.notFound");
        } else if (unregistered.contains(token.user)) {
            error(ex, 403, "auth.notRegistered");
        } else {
            graph(ex, token.user, rest.substring(6).split("/"));
        }
    }

    private static void graph(HttpExchange ex, String me, String[] path) throws Exception {
        String id = "me".equals(path[0]) ? me : path[0];
        String sub = path.length > 1 ? path[1] : "";
        String method = ex.getRequestMethod();
        String kind = users.containsKey(id) ? "user" : albums.containsKey(id) ? "album" : photos.containsKey(id) ? "photo" : null;
        Map<String, Object> object = kind == null ? null : users.containsKey(id) ? users.get(id) : albums.containsKey(id) ? albums.get(id) : photos.get(id);
        if (object == null) {
            error(ex, 404, "graph.notFound");
        } else if (!method.equals("GET") && !sub.equals("likes") && !me.equals(object.getOrDefault("userId", id))) {
            error(ex, 403, "graph.forbidden");
        } else if (sub.equals("likes")) {
            Set<String> likers = likes.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            if (method.equals("GET")) {
                list(ex, likers.stream().map(users::get).collect(Collectors.toList()));
            } else {
                text(ex, 200, "text/plain", String.valueOf(method.equals("PUT") ? likers.add(me) : likers.remove(me)));
            }
        } else if (sub.equals("picture")) {
            picture(ex, me, id, kind, method);
        } else {
            switch (kind + " " + method + " " + sub) {
            case "user GET ":
            case "album GET ":
            case "photo GET ":
                json(ex, 200, object);
                break;
            case "album POST ":
                ((Map<String, Object>) JSON.decode(ex.getRequestBody())).forEach((k, v) -> {
                    if (v != null && !k.equals("id")) {
                        object.put(k, v);
                    }
                });
                text(ex, 200, "text/plain", "true");
                break;
            case "photo POST ":
                Map<String, String> p = params(ex);
                String moveTo = p.getOrDefault("albumId", "");
                if (!moveTo.isEmpty() && !me.equals(albums.getOrDefault(moveTo, Map.of()).get("userId"))) {
                    text(ex, 200, "text/plain", "false");
                    break;
                }
                if (!moveTo.isEmpty()) {
                    albumPhotos.values().forEach(l -> l.remove(id));
                    albumPhotos.get(moveTo).add(id);
                }
                p.forEach((k, v) -> {
                    if (!v.isEmpty() && List.of("albumId", "description", "link", "name").contains(k)) {
                        object.put(k, v);
                    }
                });
                object.put("updated_time", now());
                text(ex, 200, "text/plain", "true");
                break;
            case "album DELETE ":
                albums.remove(id);
                new ArrayList<>(albumPhotos.remove(id)).stream().filter(pid -> id.equals(photos.get(pid).get("albumId")))
                        .forEach(SignInServer::deletePhoto);
                text(ex, 200, "text/plain", "true");
                break;
            case "photo DELETE ":
                deletePhoto(id);
                text(ex, 200, "text/plain", "true");
                break;
            case "user GET albums":
                list(ex, sorted(albums.values().stream().filter(a -> id.equals(a.get("userId")))));
                break;
            case "user POST albums":
                json(ex, 200, Map.of("id", newAlbum(id, (Map<String, Object>) JSON.decode(ex.getRequestBody())).get("id")));
                break;
            case "user GET photos":
                list(ex, sorted(photos.values().stream().filter(a -> id.equals(a.get("userId")))));
                break;
            case "album GET photos":
                list(ex, new ArrayList<>(albumPhotos.get(id)).stream().map(photos::get).collect(Collectors.toList()));
                break;
            case "user POST photos":
            case "album POST photos":
                json(ex, 200, Map.of("id", newPhoto(me, kind.equals("album") ? id : null, multipart(ex)).get("id")));
                break;
            default:
                if (kind.equals("user") && method.equals("GET") && SOCIAL.contains(sub)) {
                    list(ex, List.of());
                } else {
                    error(ex, 404, "graph.notFound");
                }
            }
        }
    }

    private static void picture(HttpExchange ex, String me, String id, String kind, String method) throws IOException {
        String photoId = kind.equals("photo") ? id : pictures.get(id);
        if (photoId == null && kind.equals("album") && !albumPhotos.get(id).isEmpty()) {
            photoId = albumPhotos.get(id).get(0);
        }
        if (method.equals("DELETE")) {
            text(ex, 200, "text/plain", String.valueOf(pictures.remove(id) != null));
        } else if (method.equals("POST")) {
            String given = params(ex).get("photoId");
            if (given != null && !photos.containsKey(given)) {
                error(ex, 404, "graph.notFound");
                return;
            }
            String pictureId = given != null ? given : (String) newPhoto(me, null, multipart(ex)).get("id");
            pictures.put(id, pictureId);
            json(ex, 200, Map.of("id", pictureId));
        } else if (photoId == null || !photos.containsKey(photoId)) {
            error(ex, 404, "picture.notFound");
        } else {
            image(ex, photoId);
        }
    }

    private static void deletePhoto(String id) {
        photos.remove(id);
        images.remove(id);
        likes.remove(id);
        albumPhotos.values().forEach(l -> l.remove(id));
        pictures.values().removeIf(id::equals);
    }

    private static List<Map<String, Object>> sorted(java.util.stream.Stream<Map<String, Object>> objects) {
        return objects.sorted(Comparator.comparingLong(o -> Long.parseLong(((String) o.get("id")).substring(1))))
                .collect(Collectors.toList());
    }

    /** {"data":[...]}, paged by the limit and offset parameters. */
    private static void list(HttpExchange ex, List<Map<String, Object>> items) throws IOException {
        Map<String, String> p = decode(ex.getRequestURI().getRawQuery());
        int offset = Math.min(items.size(), Integer.parseInt(p.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(items.size())));
        json(ex, 200, Map.of("data", items.subList(offset, Math.min(items.size(), offset + limit))));
    }
}
