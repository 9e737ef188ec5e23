// Stand-in for the app's backend API server (every /api/... path the app calls) and for the Qiniu image
// cloud (/qiniu/<key>), neither of which can be had here. Plain JDK HttpServer on 127.0.0.1; all state
// is kept in memory (State) and every answer is made from it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Requests come as POST with a form body (or GET with a query); the reply is
 * {"code":0,"message":"...","data":...}, or a non-zero code with a message the app can show. Routing is
 * on the path alone. One lock serialises every request.
 */
public class ApiServer {

	/** One endpoint: the request's params in, the whole reply out. */
	interface Route {
		JsonObject handle(Req r);
	}

	/** A request's params. A missing value, "" and the text "null" all count as absent in s(). */
	static class Req {
		final Map<String, String> p;

		Req(Map<String, String> p) {
			this.p = p;
		}

		String s(String key) {
			String v = p.get(key);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v.trim();
		}

		/** The raw value: null only when the param was not sent. */
		String raw(String key) {
			return p.get(key);
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key));
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool;
	private final Object lock = new Object();
	private final State st = new State();
	private final Map<String, Route> routes = new HashMap<>();

	private ApiServer(int port) throws IOException {
		new Users(st).routes(routes);
		new Postcards(st).routes(routes);
		new Helps(st).routes(routes);
		new Notices(st).routes(routes);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", this::api);
		http.createContext("/qiniu/", this::qiniu);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the port (0 = any free port). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The SMS code last sent to the phone (printed to stdout as well), or null. For tests. */
	public String smsCode(String mobile) {
		synchronized (lock) {
			return st.smsCodes.get(mobile);
		}
	}

	/** Credits the user's balance (no endpoint credits a recharge). For tests. */
	public void addCash(String uId, double amount) {
		synchronized (lock) {
			State.User u = st.user(uId);
			if (u == null)
				throw new IllegalArgumentException("no user " + uId);
			u.cash += Math.round(amount * 100);
		}
	}

	/** Runs the server alone: port from args[0] (default 8080), until the process is ended. */
	public static void main(String[] args) throws InterruptedException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stubserver: API stand-in listening on http://127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ---- replies ----

	static JsonObject ok(JsonElement data) {
		return ok(data, "成功");
	}

	static JsonObject ok(JsonElement data, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("message", message);
		o.add("data", data == null ? new JsonObject() : data);
		return o;
	}

	static JsonObject fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** A JSON object from key, value pairs; values are Strings, numbers or JSON elements. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty((String) kv[i], (Number) v);
			else
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
		}
		return o;
	}

	// ---- HTTP ----

	private void api(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Route route = routes.get(ex.getRequestURI().getPath());
			JsonObject reply;
			synchronized (lock) {
				reply = route == null ? fail(404, "接口不存在") : route.handle(new Req(params));
			}
			send(ex, route == null ? 404 : 200, "application/json; charset=utf-8",
					GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					GSON.toJson(fail(500, "服务器错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(k, v);
		}
	}

	/** PUT/POST /qiniu/<key> stores the body under the key; GET serves it (the query is ignored). */
	private void qiniu(HttpExchange ex) throws IOException {
		String key = ex.getRequestURI().getPath().substring("/qiniu/".length());
		String method = ex.getRequestMethod();
		if (key.isEmpty() || key.contains("/")) {
			send(ex, 400, "application/json", GSON.toJson(obj("error", "bad key")).getBytes(StandardCharsets.UTF_8));
		} else if ("PUT".equals(method) || "POST".equals(method)) {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (lock) {
				st.images.put(key, body);
			}
			send(ex, 200, "application/json", GSON.toJson(obj("key", key)).getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] body;
			synchronized (lock) {
				body = st.images.get(key);
			}
			if (body == null)
				send(ex, 404, "application/json", GSON.toJson(obj("error", "no such key")).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, imageType(body), body);
		}
	}

	private static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "image/png";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
