package stubs;

import static stubs.Store.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Loopback stand-in for the app's backend (KiiteyoConst.SERVER_URL, http://127.0.0.1:18082/kiiteyo from the
 * stubs kiiteyo.properties). Not the real backend: state lives in memory and is shared with {@link SignInServer}
 * through {@link Store}: it knows the access tokens the sign-in stand-in issued, and a user's albums are Graph
 * albums there (created on the user's first call here), so the mirucho_album_all id is the Graph album the app
 * posts photos to, and the Graph photo id is what addPhoto gets.
 *
 * Routes under SERVER_URL (GET parameters in the query, POST parameters in an application/x-www-form-urlencoded
 * body; answers are JSON {"response":{"data": ...}}):
 *   GET  /api/version  versionName, accessToken  {version: the latest version (1.0), update: versionName is older}
 *   GET  /api/notice   accessToken  {noticeCount, thanksCount: likes on the user's photos, oldThanksCount: 0,
 *                      followerNewFlag: false}
 *   GET  /api/me       accessToken  {id: user id, nickName, miruchoType ("type_baby" for a new user), entryCount:
 *                      photos in mirucho_album_all, friends: []}
 *   GET  /api/albums   userId, accessToken  [{id, name}] for mirucho_album_all, type_baby, type_A .. type_F
 *   GET  /api/album    albumId, limit, offset, userId, accessToken  {id, name, detail: [{id, name (the
 *                      miruchoType given to addPhoto, else ""), url (absolute, /photo/{id}), description, time:
 *                      {create, update} (yyyy-MM-ddTHH:mm:ss+hh:mm)}]}, newest first; data null when the page is
 *                      empty (past the end, an empty album, or no or an unknown albumId)
 *   POST /api/photo    albumId, photoId, comment, miruchoType, userId, accessToken  the photo id; the photo (posted
 *                      to the Graph) joins album albumId with that comment and type; 404 {"code":"photo.notFound"}
 *                      for an unknown photo, 403 {"code":"album.forbidden"} for another user's album
 *   GET  /photo/{id}   the photo's image bytes (no token: the url of a photo in an album detail)
 * userId, when given, must be the token's user (else 403 {"code":"user.forbidden"}). A missing, unknown or expired
 * access token gets 401 {"code":"auth.invalidToken"}.
 */
public final class AppServer {

    static final String LATEST_VERSION = "1.0";
    static final List<String> ALBUMS = List.of("mirucho_album_all", "type_baby", "type_A", "type_B", "type_C",
            "type_D", "type_E", "type_F");
    /** user id -> the ids of their albums, in ALBUMS order */
    private static final Map<String, List<String>> userAlbums = new ConcurrentHashMap<>();
    private static final Map<String, String> miruchoTypes = new ConcurrentHashMap<>();
    /** photo id -> miruchoType given to addPhoto */
    private static final Map<String, String> photoTypes = new ConcurrentHashMap<>();

    private AppServer() {
    }

    /** Starts both stand-ins (idempotent). */
    public static void start() {
        Store.start();
    }

    static void routes(HttpServer server) {
        route(server, KIITEYO.getString("SERVER_URL"), AppServer::handle);
    }

    private static void handle(HttpExchange ex, String rest) throws IOException {
        if (rest.startsWith("/photo/") && ex.getRequestMethod().equals("GET")) {
            if (images.containsKey(rest.substring(7))) {
                image(ex, rest.substring(7));
            } else {
                error(ex, 404, "photo.notFound");
            }
            return;
        }
        Map<String, String> p = params(ex);
        Token token = tokens.get(p.getOrDefault("accessToken", ""));
        if (token == null || !token.valid()) {
            error(ex, 401, "auth.invalidToken");
            return;
        }
        String user = token.user;
        if (!p.getOrDefault("userId", user).equals(user)) {
            error(ex, 403, "user.forbidden");
            return;
        }
        List<String> albumIds = userAlbums.computeIfAbsent(user, u -> ALBUMS.stream()
                .map(name -> (String) newAlbum(u, Map.of("name", name, "type", "mirucho")).get("id"))
                .collect(Collectors.toList()));
        switch (ex.getRequestMethod() + " " + rest) {
        case "GET /api/version":
            data(ex, Map.of("version", LATEST_VERSION, "update", compare(p.getOrDefault("versionName", ""), LATEST_VERSION) < 0));
            break;
        case "GET /api/notice":
            int thanks = photos.values().stream().filter(photo -> user.equals(photo.get("userId")))
                    .mapToInt(photo -> likes.getOrDefault(photo.get("id"), Collections.emptySet()).size()).sum();
            data(ex, Map.of("noticeCount", thanks, "thanksCount", thanks, "oldThanksCount", 0, "followerNewFlag", false));
            break;
        case "GET /api/me":
            data(ex, Map.of("id", user, "nickName", users.get(user).get("name"),
                    "miruchoType", miruchoTypes.computeIfAbsent(user, u -> "type_baby"),
                    "entryCount", albumPhotos.getOrDefault(albumIds.get(0), List.of()).size(), "friends", List.of()));
            break;
        case "GET /api/albums":
            data(ex, albumIds.stream().filter(albums::containsKey).map(id -> Map.of("id", id, "name", albums.get(id).get("name"))).collect(Collectors.toList()));
            break;
        case "GET /api/album":
            String albumId = p.getOrDefault("albumId", "");
            List<String> ids = new ArrayList<>(albumPhotos.getOrDefault(albumId, List.of()));
            Collections.reverse(ids);
            int offset = Math.min(ids.size(), Integer.parseInt(p.getOrDefault("offset", "0")));
            List<Map<String, Object>> detail = ids.subList(offset, Math.min(ids.size(), offset + Integer.parseInt(p.getOrDefault("limit", "5"))))
                    .stream().map(AppServer::photoInfo).collect(Collectors.toList());
            data(ex, detail.isEmpty() ? null : Map.of("id", albumId, "name", albums.get(albumId).get("name"), "detail", detail));
            break;
        case "POST /api/photo":
            Map<String, Object> photo = photos.get(p.getOrDefault("photoId", ""));
            List<String> album = albumPhotos.get(p.getOrDefault("albumId", ""));
            if (photo == null || !user.equals(photo.get("userId"))) {
                error(ex, 404, "photo.notFound");
            } else if (album == null || !user.equals(albums.get(p.get("albumId")).get("userId"))) {
                error(ex, 403, "album.forbidden");
            } else {
                if (!album.contains(photo.get("id"))) {
                    album.add((String) photo.get("id"));
                }
                photoTypes.put((String) photo.get("id"), p.getOrDefault("miruchoType", ""));
                photo.put("description", p.getOrDefault("comment", ""));
                photo.put("updated_time", now());
                data(ex, photo.get("id"));
            }
            break;
        default:
            error(ex, 404, "api.notFound");
        }
    }

    private static Map<String, Object> photoInfo(String id) {
        Map<String, Object> photo = photos.get(id);
        return Map.of("id", id, "name", photoTypes.getOrDefault(id, ""),
                "url", KIITEYO.getString("SERVER_URL") + "/photo/" + id, "description", photo.get("description"),
                "time", Map.of("create", photo.get("created_time"), "update", photo.get("updated_time")));
    }

    private static void data(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> response = new HashMap<>();
        response.put("data", data);
        json(ex, 200, Map.of("response", response));
    }

    /** Compares dotted version names number by number ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
