/*
 * Stand-in for the app's backend: one small HTTP server on 127.0.0.1 with the API router (see Router), placeholder
 * images, the plug-in download, the about/feedback web pages, the video service the player stand-in asks
 * (definitions and stream URLs of a video number) and the upgrade package.
 * In process: StubServer.start(0, pluginFile) ... stop(). As a program (prints its URL, runs until killed):
 *   mvn -B -q -pl stubs/server compile exec:java -Dexec.mainClass=stubs.server.StubServer -Dexec.args="[port] [pluginFile]"
 * Paths: POST /openapi2/router/rest2 (form; `method` picks the call) | GET /img/<name>.png[?w=&h=] |
 *   GET /plugin/pluginguest.apk | GET /page/about, GET|POST /page/feedback | GET /vod/info?videono=X, /vod/stream/X/<code> |
 *   GET /download/<name>.apk (the upgrade package).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Runs one HttpServer on the loopback address; each context goes to a handler method wrapped by
 * handler(), which turns any RuntimeException or IOException into a 500 reply and always closes
 * the exchange. The constructor reads catalogue.json from the classpath, hashes the plug-in file
 * (an empty string when there is none), passes both to Router, and starts serving on a cached
 * thread pool. Router replies pass through absolute(), which puts baseUrl() before any string that
 * starts with /img/, /page/, /plugin/ or /download/. The /vod/ handler checks a video through
 * router.vodSeconds and lists the catalogue definitions, each with a stream URL on this server.
 */
public final class StubServer {
	private static final Pattern LOCAL = Pattern.compile("/(img|page|plugin|download)/");
	private static final Pattern STREAM = Pattern.compile("/vod/stream/([^/]+)/(\\d+)");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Router router;
	private final JsonArray definitions;
	private final File plugin;

	private StubServer(int port, File pluginFile) throws IOException {
		System.setProperty("java.awt.headless", "true");
		JsonObject catalogue;
		try (InputStream in = StubServer.class.getResourceAsStream("catalogue.json")) {
			catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		plugin = pluginFile != null && pluginFile.isFile() ? pluginFile : null;
		definitions = catalogue.getAsJsonArray("definitions");
		router = new Router(catalogue, plugin == null ? "" : md5(plugin));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/openapi2/router/rest2", handler(this::route));
		http.createContext("/img/", handler(this::image));
		http.createContext("/plugin/", handler(this::pluginFile));
		http.createContext("/page/", handler(this::page));
		http.createContext("/vod/", handler(this::vod));
		http.createContext("/download/", handler(this::download));
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port); pluginFile is served as the plug-in download. */
	public static StubServer start(int port, File pluginFile) {
		try {
			return new StubServer(port, pluginFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public String routerUrl() {
		return baseUrl() + "/openapi2/router/rest2";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : null);
		System.out.println("stub server at " + server.baseUrl() + " (router " + server.routerUrl() + ")");
		if (server.plugin == null)
			System.out.println("no plug-in file given or found: " + (args.length > 1 ? args[1] : "-"));
		Thread.currentThread().join();
	}

	// ---- handlers

	private interface Handler {
		void handle(HttpExchange x) throws IOException;
	}

	private static HttpHandler handler(final Handler h) {
		return x -> {
			try {
				h.handle(x);
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		};
	}

	private void route(HttpExchange x) throws IOException {
		JsonObject reply = router.answer(params(x));
		send(x, 200, "application/json; charset=UTF-8", absolute(reply).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Writes this server's base URL before every local path in a reply ("/img/a.png" -> "http://127.0.0.1:P/img/a.png"). */
	private JsonElement absolute(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (String key : new ArrayList<>(o.keySet()))
				o.add(key, absolute(o.get(key)));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, absolute(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && LOCAL.matcher(e.getAsString()).lookingAt())
			return new JsonPrimitive(baseUrl() + e.getAsString());
		return e;
	}

	/** A solid placeholder: one filled circle on a plain ground, both coloured from the name; size from ?w=&h=. */
	private void image(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/img/".length());
		Map<String, String> q = params(x);
		int w = size(q.get("w"), 200), h = size(q.get("h"), 200);
		float hue = ((name.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24); // spreads near names apart
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor(hue, 0.7f, 0.8f));
		int d = Math.min(w, h) * 3 / 4;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		x.getResponseHeaders().set("Cache-Control", "max-age=86400");
		send(x, 200, "image/png", png.toByteArray());
	}

	private static int size(String v, int fallback) {
		try {
			return v == null ? fallback : Math.max(1, Math.min(2000, Integer.parseInt(v)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void pluginFile(HttpExchange x) throws IOException {
		if (plugin == null || !x.getRequestURI().getPath().equals("/plugin/pluginguest.apk"))
			send(x, 404, "text/plain", "no such plug-in".getBytes(StandardCharsets.UTF_8));
		else
			send(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(plugin.toPath()));
	}

	/** The upgrade package the upgrade answer points at (a placeholder file of the named version). */
	private void download(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/download/".length());
		send(x, 200, "application/vnd.android.package-archive", ("stand-in upgrade package " + name).getBytes(StandardCharsets.UTF_8));
	}

	private void page(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), body;
		if (path.equals("/page/about"))
			body = "<h1>关于我们</h1><p>边看边玩的视频节目：投票、多机位、弹幕和同款好物。</p>";
		else if (path.equals("/page/feedback")) {
			String user = params(x).get("userid");
			body = "<h1>意见反馈</h1><p>用户：" + (user == null || user.isEmpty() ? "未登录" : escape(user)) + "</p>"
					+ "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form>";
		} else {
			send(x, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + body.replaceAll("<h1>(.*?)</h1>.*", "$1")
				+ "</title></head><body>" + body + "</body></html>";
		send(x, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The video service: /vod/info?videono=X (definitions and stream URLs) and /vod/stream/X/code (length header, some bytes). */
	private void vod(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Matcher stream = STREAM.matcher(path);
		String videono = path.equals("/vod/info") ? params(x).get("videono") : stream.matches() ? stream.group(1) : null;
		Integer seconds = videono == null ? null : router.vodSeconds(videono);
		if (seconds == null) {
			send(x, 404, "text/plain", ("no video " + videono).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (stream.matches()) {
			boolean known = false;
			for (JsonElement d : definitions)
				known |= d.getAsJsonObject().get("code").getAsString().equals(stream.group(2));
			if (!known) {
				send(x, 404, "text/plain", "no such definition".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] bytes = new byte[4096];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) (path.hashCode() >> (i % 24));
			x.getResponseHeaders().set("X-Content-Duration", String.valueOf(seconds));
			send(x, 200, "video/mp4", bytes);
			return;
		}
		JsonObject info = new JsonObject();
		info.addProperty("videono", videono);
		info.addProperty("duration", seconds * 1000L);
		JsonArray defs = new JsonArray();
		for (JsonElement d : definitions) {
			JsonObject def = d.getAsJsonObject().deepCopy();
			def.addProperty("url", baseUrl() + "/vod/stream/" + videono + "/" + def.get("code").getAsString());
			defs.add(def);
		}
		info.add("definitions", defs);
		send(x, 200, "application/json; charset=UTF-8", info.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- small helpers

	/** Query and form (application/x-www-form-urlencoded) parameters, the form winning. */
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		decode(x.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(x.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			InputStream in = x.getRequestBody();
			for (int n; (n = in.read(buf)) > 0; )
				body.write(buf, 0, n);
			decode(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decode(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(x.getRequestMethod());
		x.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head)
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(File f) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
