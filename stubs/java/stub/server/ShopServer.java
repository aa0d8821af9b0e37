// Stand-in for the shop's backend (every path under R.string.service_url and the other URL strings):
// a small HTTP server on 127.0.0.1:8580 whose state lives in memory, seeded from stubs/resources/shopserver/.
// Each area of the app registers its paths from its own class (HomePaths, AccountPaths, ...).
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {
	public static final int PORT = 8580;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One path's answer: a String is sent as it is, byte[] as a PNG, anything else as JSON. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	private static ShopServer running;

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final List<String> log = new ArrayList<String>();
	private int lastId = 1000;

	private ShopServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		route("/img", req -> {
			JsonObject up = find("uploads", "name", req.path.substring(5).replaceFirst("\\.png$", ""));
			return up == null ? png(req.path) : Base64.getDecoder().decode(str(up, "data"));
		});
		HomePaths.register(this);
		AccountPaths.register(this);
		ShoppingPaths.register(this);
		OrderPaths.register(this);
		PersonPaths.register(this);
		WalletPaths.register(this);
		GamePaths.register(this);
		PhonePaths.register(this);
		PayGatewayPaths.register(this);
	}

	/** Starts a server on a fresh state, stopping the one that runs. */
	public static synchronized ShopServer start() {
		if (running != null) {
			running.stop();
		}
		// the port of a server just stopped, or of another process, may take a while to free
		long deadline = System.currentTimeMillis() + 10000;
		while (running == null) {
			try {
				running = new ShopServer();
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("ShopServer can't listen on " + BASE, e);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			} catch (IOException e) {
				throw new IllegalStateException("ShopServer can't listen on " + BASE, e);
			}
		}
		running.http.start();
		return running;
	}

	public static synchronized ShopServer get() {
		return running;
	}

	public synchronized void stop() {
		http.stop(0);
		if (running == this) {
			running = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("ShopServer on " + BASE);
		Thread.currentThread().join();
	}

	/** Registers a path (matched without regard to case); "/img" also serves every path below it. */
	public void route(String path, Route route) {
		routes.put(path.toLowerCase(Locale.ROOT), route);
	}

	// ---- state -------------------------------------------------------------

	/** A named table of rows, seeded on first use from shopserver/NAME.json (an array) when there is one. */
	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			InputStream in = ShopServer.class.getResourceAsStream("/shopserver/" + name + ".json");
			if (in != null) {
				JsonArray seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
				for (JsonElement e : seed) {
					rows.add(e.getAsJsonObject());
				}
			}
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of the table whose field has the value, or null. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonObject row : table(table)) {
			if (value != null && value.equals(str(row, field))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of the table whose field has the value, in table order. */
	public synchronized List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (value != null && value.equals(str(row, field))) {
				out.add(row);
			}
		}
		return out;
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** A user as /login/login.ashx answers it; the password is kept as the app sends it (MD5Util.MD5). */
	public synchronized JsonObject addUser(String username, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("_flduserid", nextId());
		user.addProperty("_fldusername", username);
		user.addProperty("_fldpassword", md5(password));
		table("users").add(user);
		return user;
	}

	public JsonObject user(String userid) {
		return find("users", "_flduserid", userid);
	}

	/** The requests served so far, "METHOD /path?params", oldest first. */
	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	// ---- helpers for the paths ----------------------------------------------

	public static String str(JsonObject row, String field) {
		JsonElement e = row.get(field);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static double num(JsonObject row, String field) {
		String s = str(row, field);
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** 32 hex digits, upper case, as the app's MD5Util.MD5 gives them. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The {status, msg} answer that several paths give. */
	public static JsonObject result(String status, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.addProperty("msg", msg);
		return r;
	}

	/** The address of an image this server serves: an upload's bytes, else one colour drawn from the name. */
	public static String img(String name) {
		return BASE + "/img/" + name + ".png";
	}

	/** Rows [from, from+size) of a list, for paged answers; page numbers start at 1. */
	public static <T> List<T> page(List<T> rows, int pageIndex, int pageSize) {
		int from = Math.max(0, (pageIndex - 1) * pageSize);
		if (from >= rows.size()) {
			return Collections.emptyList();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
	}

	// ---- HTTP ----------------------------------------------------------------

	/** A request's parameters, from its query and its form body alike, and its uploaded files. */
	public static final class Req {
		public final String method;
		public final String path;
		/** The body as it came, for the callers that post JSON rather than a form. */
		public String body = "";
		final Map<String, String> headers = new HashMap<String, String>();
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String p(String name) {
			return params.get(name);
		}

		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		public boolean has(String name) {
			return params.get(name) != null && !params.get(name).isEmpty();
		}

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		public byte[] file(String name) {
			return files.get(name);
		}

		@Override
		public String toString() {
			return method + " " + path + (params.isEmpty() ? "" : "?" + params);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
			parse(req, ex.getRequestURI().getRawQuery());
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
			}
			byte[] body = readAll(ex.getRequestBody());
			req.body = new String(body, StandardCharsets.UTF_8);
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				multipart(req, body, contentType.substring(contentType.indexOf("boundary=") + 9));
			} else if (body.length > 0) {
				parse(req, new String(body, StandardCharsets.UTF_8));
			}
			Route route = routes.get(req.path.toLowerCase(Locale.ROOT));
			if (route == null && req.path.toLowerCase(Locale.ROOT).startsWith("/img/")) {
				route = routes.get("/img");
			}
			Object result;
			synchronized (this) {
				log.add(req.toString());
				if (route == null) {
					status = 404;
					result = "no such path: " + req.path;
				} else {
					result = route.handle(req);
				}
			}
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = "image/png";
			} else if (result == null || result instanceof String) {
				out = (result == null ? "" : (String) result).getBytes(StandardCharsets.UTF_8);
				if (result != null && ((String) result).startsWith("<")) {
					type = "text/html; charset=utf-8";
				}
			} else {
				out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(Req req, String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!req.params.containsKey(name)) {
				req.params.put(name, value);
			}
		}
	}

	private static void multipart(Req req, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			int n = head.indexOf("name=\"");
			if (n < 0) {
				continue;
			}
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				req.files.put(name, bytes);
			} else {
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A 64x64 PNG of one colour that the path's name picks. */
	static byte[] png(String path) throws IOException {
		int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
		int size = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
		ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", ihdr.array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		java.nio.ByteBuffer len = java.nio.ByteBuffer.allocate(4).putInt(data.length);
		out.write(len.array());
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
