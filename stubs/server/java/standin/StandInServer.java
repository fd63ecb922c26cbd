/*
 * Stand-in for the app's server (AppConstants.baseUrl + page), written from the app's own calls
 * (see README). It listens on 127.0.0.1 at a free port, keeps its state in memory, seeded from
 * stubs/server/seed.json, and answers each page from that state; writes change it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class StandInServer {
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final Map<String, Function<JsonObject, JsonObject>> pages = new HashMap<>();
	final JsonObject state;

	public StandInServer(String seedFile) throws IOException {
		state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		pages.put("login.aspx", this::login);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The address to give AppConstants.baseUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring(1);
		Function<JsonObject, JsonObject> handler = pages.get(page);
		byte[] reply;
		int status = 200;
		if (handler == null) {
			status = 404;
			reply = ("no page " + page).getBytes(StandardCharsets.UTF_8);
		} else {
			JsonObject request = parse(readAll(exchange.getRequestBody()));
			synchronized (state) {
				reply = new Gson().toJson(handler.apply(request)).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** A JSON body, or the caret form ^key:value^key:value^ of util.HttpPostTask. */
	static JsonObject parse(String body) {
		String text = body.trim();
		if (text.startsWith("{")) {
			return JsonParser.parseString(text).getAsJsonObject();
		}
		JsonObject request = new JsonObject();
		for (String part : text.split("\\^")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				request.addProperty(part.substring(0, colon), part.substring(colon + 1));
			}
		}
		return request;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("resp", "1");
		reply.addProperty("msg", "Success");
		return reply;
	}

	static JsonObject fail(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resp", "0");
		reply.addProperty("msg", msg);
		return reply;
	}

	/** The seeded user whose name and password match the request's, or null. */
	JsonObject user(JsonObject request) {
		for (JsonElement e : state.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (text(u, "un").equalsIgnoreCase(text(request, "un")) && text(u, "pwd").equals(text(request, "pwd"))) {
				return u;
			}
		}
		return null;
	}

	/** login.aspx, req 1: checks the credentials; UpgradeApp when the app's version is older than the current one. */
	private JsonObject login(JsonObject request) {
		JsonObject u = user(request);
		if (u == null) {
			return fail("Invalid user name or password");
		}
		JsonObject reply = ok();
		for (String key : new String[] {"empname", "desig", "imagewidth", "gallery_enabled"}) {
			reply.addProperty(key, text(u, key));
		}
		JsonObject app = state.getAsJsonObject("app");
		boolean older = compareVersions(text(request, "ver"), text(app, "version")) < 0;
		reply.addProperty("UpgradeApp", older ? "YES" : "NO");
		reply.addProperty("Force_UpgradeApp", older ? text(app, "forceUpgrade") : "NO");
		return reply;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args.length > 0 ? args[0] : SEED);
		System.out.println("stand-in server at " + server.baseUrl());
	}
}
