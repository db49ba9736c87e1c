package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.notification.gcm.common.external.util.CipherUtils;

import net.arnx.jsonic.JSON;

import org.apache.commons.codec.binary.Base64;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the push notification RPC server (notification.properties SERVER_URL), on 127.0.0.1:
 * POST rpc/notificationService.json, JSON-RPC. A call needs the NOTIFICATION_CREDENTIAL header
 * (game id : AES of the user id : IV) and the call's game token (user id : time : HMAC of the
 * other params) made with the game's secret, else 401. Device tokens, settings and sent messages
 * are kept in memory; no message reaches a device: each waits in outbox(deviceToken) as the "dto"
 * GCM would deliver.
 */
public class PushRpcServer {

	private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("notification");
	private static final long GAME_ID = Long.parseLong(property("GAME_ID"));
	private static final String GAME_KEY = property("GAME_KEY");
	private static final String GAME_SECRET = property("GAME_SECRET");

	/** Index of the game id in each method's params: the game token follows it, the others are signed. */
	private static final Map<String, Integer> GAME_ID_INDEX = Map.of("registDeviceToken", 1, "sendMessage", 2,
			"getNotificationSetting", 0, "setNotificationSetting", 1);

	private static final Map<String, Set<String>> devices = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();
	private static final Map<String, List<String>> outbox = new ConcurrentHashMap<String, List<String>>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		URI url = URI.create(property("SERVER_URL"));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		} catch (BindException e) {
			return; // already started in another class loader
		}
		server.createContext(url.getPath() + "rpc/notificationService.json", PushRpcServer::handle);
		server.start();
	}

	/** The "dto" payloads sent to a device token, oldest first. */
	public static List<String> outbox(String deviceToken) {
		return outbox.getOrDefault(deviceToken, Collections.<String>emptyList());
	}

	@SuppressWarnings("unchecked")
	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> request = JSON.decode(exchange.getRequestBody());
		String method = (String) request.get("method");
		List<Object> params = (List<Object>) request.get("params");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (!GAME_ID_INDEX.containsKey(method)) {
			answer.put("error", Map.of("code", -32601, "message", "no method " + method));
		} else {
			String user = caller(exchange.getRequestHeaders().getFirst("NOTIFICATION_CREDENTIAL"), params,
					GAME_ID_INDEX.get(method));
			if (user == null) {
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			answer.put("result", call(method, user, params));
		}
		answer.put("id", request.get("id"));
		byte[] body = JSON.encode(answer).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The user id that both the credential and the game token prove, or null. */
	private static String caller(String credentialHeader, List<Object> params, int gameIdIndex) {
		try {
			String[] credential = URLDecoder.decode(credentialHeader, UTF_8).split(":");
			String user = CipherUtils.decrypt(credential[1], GAME_SECRET, new String(Base64.decodeBase64(credential[2])));
			String[] token = ((String) params.get(gameIdIndex + 1)).split(":", 3);
			List<Object> signed = new ArrayList<Object>(params);
			signed.remove(gameIdIndex + 1);
			signed.remove(gameIdIndex);
			signed.addAll(List.of(token[0], token[1], String.valueOf(GAME_ID), GAME_KEY));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(GAME_SECRET.getBytes(UTF_8), "HmacSHA1"));
			for (Object param : signed) {
				mac.update(param == null ? new byte[] {0} : (param instanceof Map ? JSON.encode(param) : param.toString()).getBytes(UTF_8));
			}
			boolean valid = Long.parseLong(credential[0]) == GAME_ID && ((Number) params.get(gameIdIndex)).longValue() == GAME_ID
					&& user.equals(token[0]) && Base64.encodeBase64String(mac.doFinal()).equals(token[2]);
			return valid ? user : null;
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Object call(String method, String user, List<Object> params) {
		switch (method) {
		case "registDeviceToken":
			devices.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add((String) params.get(0));
			return null;
		case "sendMessage":
			Object destination = params.get(0);
			if (!Boolean.FALSE.equals(((Map<String, Object>) settingOf(destination)).get("notificationApproval"))) {
				Object data = ((Map<String, Object>) JSON.decode((String) params.get(1))).get("data");
				for (String device : devices.getOrDefault(destination, Set.of())) {
					outbox.computeIfAbsent(device, k -> new CopyOnWriteArrayList<String>()).add(JSON.encode(data));
				}
			}
			return null;
		case "getNotificationSetting":
			return settingOf(user);
		default:
			settings.put(user, params.get(0));
			return null;
		}
	}

	private static Object settingOf(Object user) {
		return settings.getOrDefault(user, Map.of("notificationApproval", true));
	}

	private static String property(String key) {
		return SETTINGS.getString(key).trim();
	}
}
