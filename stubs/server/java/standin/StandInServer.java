/*
 * Stand-in for the app's server (AppConstants.baseUrl + page), written from the app's own calls
 * (see README). It speaks HTTPS on 127.0.0.1 at a free port with the self-signed certificate in
 * stubs/server/standin.p12 (for localhost and 127.0.0.1), keeps its state in memory, seeded from
 * stubs/server/seed.json, and answers each page from that state; writes change it. Beside it runs a
 * loopback FTP server (FtpUploadHelper's account) that stores into the same uploads folder, which
 * starts with the seeded pictures of stubs/server/uploads.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	public static final String SEED = "stubs/server/seed.json";
	/** The dd/MM/yyyy dates of requests and state. */
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

	private final HttpsServer http;
	private final FtpServer ftp;
	private final int ftpPort;
	private final Map<String, Function<JsonObject, Object>> pages = new HashMap<>();
	/** Files uploaded through api/FileUpload/ (and the app's update) by name, served back at {baseUrl}Uploads/name. */
	final Map<String, byte[]> files = new HashMap<>();
	/** The seeded pictures and what arrives by FTP, served at {baseUrl}Uploads/name too. */
	private final Path uploads;
	final JsonObject state;

	public StandInServer(String seedFile) throws IOException {
		Path seed = Paths.get(seedFile);
		state = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
		uploads = Files.createTempDirectory("uploads");
		try (DirectoryStream<Path> pictures = Files.newDirectoryStream(seed.resolveSibling("uploads"))) {
			for (Path picture : pictures) {
				Files.copy(picture, uploads.resolve(picture.getFileName()));
			}
		}
		page("login.aspx", this::login);
		HomePages.register(this);
		RoutePages.register(this);
		OutletPages.register(this);
		OrderPages.register(this);
		ReportPages.register(this);
		PlanPages.register(this);
		FeedbackPages.register(this);
		NotificationPages.register(this);
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls(seed.resolveSibling("standin.p12"))));
		http.createContext("/", this::handle);
		// a thread per connection: one that never finishes its request must not hold up the rest
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		try {
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(0);
			DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
			data.setPassiveAddress("127.0.0.1");
			listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
			factory.addListener("default", listener.createListener());
			// the account FtpUploadHelper sends MCC request images with
			BaseUser user = new BaseUser();
			user.setName("YOUR_BACKUP_FTP_USERNAME");
			user.setPassword("YOUR_BACKUP_FTP_PASSWORD");
			user.setHomeDirectory(uploads.toString());
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			users.save(user);
			factory.setUserManager(users);
			ftp = factory.createServer();
			ftp.start();
			ftpPort = factory.getListener("default").getPort();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	/** The server's side of TLS: the key and certificate of the key store (password "standin"). */
	private static SSLContext tls(Path keyStore) throws IOException {
		try (InputStream in = Files.newInputStream(keyStore)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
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
		return "https://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The FTP port to give FtpUploadHelper.port (its host is 127.0.0.1). */
	public int ftpPort() {
		return ftpPort;
	}

	/** The folder that the FTP server stores into. */
	public Path uploads() {
		return uploads;
	}

	public void stop() {
		http.stop(0);
		ftp.stop();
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
			} else if (page.startsWith("Uploads/") && Files.isRegularFile(uploads.resolve(page.substring(8)))) {
				reply = Files.readAllBytes(uploads.resolve(page.substring(8)));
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

	/** The seeded user of that name (pages that get no password), or null. */
	JsonObject named(String un) {
		return find(list("users"), "un", un, true);
	}

	/** Whether the record is the request's user's (un, in any case). */
	static boolean mine(JsonObject record, JsonObject request) {
		return text(record, "un").equalsIgnoreCase(text(request, "un"));
	}

	/** The first record whose field key is value (in any case when ignoreCase), or null. */
	static JsonObject find(JsonArray list, String key, String value, boolean ignoreCase) {
		for (JsonElement e : list) {
			String field = text(e.getAsJsonObject(), key);
			if (ignoreCase ? field.equalsIgnoreCase(value) : field.equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The catalogue's product of that pid (in any case), or null. */
	JsonObject product(String pid) {
		for (JsonElement e : list("categories")) {
			if (e.getAsJsonObject().has("products")) {
				JsonObject product = find(e.getAsJsonObject().getAsJsonArray("products"), "pid", pid, true);
				if (product != null) {
					return product;
				}
			}
		}
		return null;
	}

	/** The cid of the category that holds the product, or "". */
	String categoryOf(String pid) {
		for (JsonElement e : list("categories")) {
			JsonObject category = e.getAsJsonObject();
			if (category.has("products") && find(category.getAsJsonArray("products"), "pid", pid, true) != null) {
				return text(category, "cid");
			}
		}
		return "";
	}

	/** One more than the highest number under key in the records, and at least first. */
	static String nextId(JsonArray records, String key, long first) {
		long next = first;
		for (JsonElement e : records) {
			next = Math.max(next, Long.parseLong(text(e.getAsJsonObject(), key)) + 1);
		}
		return String.valueOf(next);
	}

	/** A dd/MM/yyyy date, or null. */
	static LocalDate date(String text) {
		try {
			return LocalDate.parse(text, DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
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
}
