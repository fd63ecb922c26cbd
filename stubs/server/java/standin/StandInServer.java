/*
 * Stand-in for the app's server (AppConstants.baseUrl + page), written from the app's own calls
 * (see README). It listens on 127.0.0.1 at a free port, keeps its state in memory, seeded from
 * stubs/server/seed.json, and answers each page from that state; writes change it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final Map<String, Function<JsonObject, Object>> pages = new HashMap<>();
	/** Uploaded files by name, served back at {baseUrl}Uploads/name. */
	final Map<String, byte[]> files = new HashMap<>();
	final JsonObject state;

	public StandInServer(String seedFile) throws IOException {
		state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		page("login.aspx", this::login);
		HomePages.register(this);
		RoutePages.register(this);
		OutletPages.register(this);
		OrderPages.register(this);
		ReportPages.register(this);
		PlanPages.register(this);
		FeedbackPages.register(this);
		NotificationPages.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		// a thread per connection: one that never sends a request line (e.g. TLS to this plain-http port) must not hold up the rest
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	/** A page's handler gets the request (JSON body or caret fields) and returns a JsonObject, or a String sent as it is. */
	void page(String name, Function<JsonObject, Object> handler) {
		pages.put(name, handler);
	}

	/** The answer to a page's caret-form callers (util.HttpPostTask), where the same page also has JSON callers. */
	void caretPage(String name, Function<JsonObject, Object> handler) {
		pages.put("^" + name, handler);
	}

	/** The live state, for tests that check what the app wrote (read it under synchronized on it). */
	public JsonObject state() {
		return state;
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
		Function<JsonObject, Object> handler = pages.get(page);
		byte[] reply;
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length > 0 && body[0] == '^' && pages.containsKey("^" + page)) {
			handler = pages.get("^" + page);
		}
		synchronized (state) {
			if (page.startsWith("Uploads/") && files.containsKey(page.substring(8))) {
				reply = files.get(page.substring(8));
				type = "application/octet-stream";
			} else if (handler == null && files.containsKey(page)) {
				// a file the server publishes at its own path (the app's update, AppConstants.apkDownloadUrl)
				reply = files.get(page);
				type = "application/octet-stream";
			} else if (page.equals("api/FileUpload/")) {
				reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			} else if (handler == null) {
				status = 404;
				reply = ("no page " + page).getBytes(StandardCharsets.UTF_8);
			} else {
				Object answer = handler.apply(parse(new String(body, StandardCharsets.UTF_8)));
				if (answer instanceof String) {
					type = "text/html; charset=utf-8";
				}
				reply = (answer instanceof String ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	/**
	 * api/FileUpload/ (multipart, util.ImageUploadRequest): keeps each file part under its file name
	 * and records it in state "uploads" with the text parts (un, Image_For, outid).
	 */
	private byte[] upload(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		JsonObject fields = new JsonObject();
		List<String> names = new ArrayList<>();
		for (String part : raw.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				files.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
				names.add(file.group(1));
			} else if (name.find()) {
				fields.addProperty(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		for (String name : names) {
			JsonObject record = fields.deepCopy();
			record.addProperty("filename", name);
			list("uploads").add(record);
		}
		return "\"Uploaded\"".getBytes(StandardCharsets.UTF_8);
	}

	/** The URL at which an uploaded file is served. */
	String fileUrl(String name) {
		return baseUrl() + "Uploads/" + name;
	}

	/** An ok reply listing a state array's records under replyKey: only the fields named, or whole. */
	JsonObject listed(String replyKey, String stateKey, String... fields) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : list(stateKey)) {
			JsonObject row = fields.length == 0 ? e.getAsJsonObject().deepCopy() : new JsonObject();
			for (String field : fields) {
				row.addProperty(field, text(e.getAsJsonObject(), field));
			}
			rows.add(row);
		}
		JsonObject reply = ok();
		reply.add(replyKey, rows);
		return reply;
	}

	/** A top-level array of the state, made empty when the seed has none. */
	JsonArray list(String key) {
		if (!state.has(key)) {
			state.add(key, new JsonArray());
		}
		return state.getAsJsonArray(key);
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
