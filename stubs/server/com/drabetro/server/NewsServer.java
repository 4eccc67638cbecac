package com.drabetro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's news server, which can't be reached here. A small HTTP server on
 * 127.0.0.1:80 (stubs/hosts points the app's host names here) that answers the endpoints
 * DrabeTroApi builds (/mobile/index.php?app=mobile&controller=C&action=A) from the seed data in
 * seed.json and from what clients posted since. Every answer is computed from that state and the
 * request: lists are filtered and paged, images are drawn from their names, the APK is a file.
 */
public class NewsServer {
	public static final int PAGE_SIZE = 10;
	private static NewsServer running;

	private final HttpServer http;
	private JSONObject state;
	private File apkFile;
	private final Map<Integer, byte[]> uploads = new HashMap<Integer, byte[]>();

	private NewsServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		reset();
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized NewsServer start() throws IOException {
		if (running == null) {
			running = new NewsServer(80);
		}
		return running;
	}

	/** Loads the seed data again, dropping what clients posted. */
	public synchronized void reset() {
		try (InputStream in = NewsServer.class.getResourceAsStream("/seed.json")) {
			state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json unreadable", e);
		}
		apkFile = null;
		uploads.clear();
	}

	/** Stops answering (the server can't be reached) until start() is called again. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	/** The server's live data: the tests and the start change it as a server operator would. */
	public JSONObject state() {
		return state;
	}

	/** A file a client uploaded, by the id the server gave it (null when there is none). */
	public byte[] upload(int id) {
		return uploads.get(id);
	}

	/** The registered user whose auth token this is, or null. */
	private JSONObject user(String auth) throws JSONException {
		JSONArray users = state.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("authtoken").equals(auth)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The file served as the app's APK (the config's apkurl names /apk/...). */
	public void setApkFile(File file) {
		apkFile = file;
	}

	private void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			synchronized (this) {
				if (type != null && type.startsWith("multipart/form-data")) {
					multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
				} else if ("POST".equals(ex.getRequestMethod())) {
					params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				}
				if (host != null && host.startsWith("api.portal.example")) {
					send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/images/")) {
					send(ex, 200, "image/png", image(path));
				} else if (path.startsWith("/uploads/") && uploads.containsKey(intOf(path.substring(9)))) {
					send(ex, 200, "application/octet-stream", uploads.get(intOf(path.substring(9))));
				} else if (path.startsWith("/apk/") && moreApp(path) != null) {
					send(ex, 200, "application/vnd.android.package-archive", apk(moreApp(path)));
				} else if (path.startsWith("/apk/") && apkFile != null && apkFile.exists()) {
					send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apkFile.toPath()));
				} else if (path.endsWith("/mobile/index.php")) {
					Object answer = api(params.get("controller") + "/" + params.get("action"), params);
					send(ex, answer == null ? 404 : 200, answer instanceof String ? "text/html" : "application/json",
							String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object api(String route, Map<String, String> p) throws JSONException {
		switch (route) {
		case "index/page":
			return html(state.getJSONObject("pages").optString(p.get("page"), "Not found"));
		case "index/moreapp":
			return moreApps(p.get("app_version"));
		case "index/splash":
			return ok(state.getJSONObject("config"));
		case "index/app":
			return ok(state.getJSONArray("apps"));
		case "content/category":
			return ok(state.getJSONArray("columns"));
		case "content/index":
			return page(news(intOf(p.get("catid")), p.get("keyword")), intOf(p.get("page")));
		case "content/slide":
			return ok(select(state.getJSONArray("slides"), "catid", intOf(p.get("catid"))));
		case "member/login":
			return login(p.get("username"), p.get("password"));
		case "member/register":
			return register(p.get("username"), p.get("email"), p.get("password"));
		case "member/getpassword":
			return getPassword(p.get("username"), p.get("email"));
		case "member/avatar":
			return avatar(user(p.get("userauth")), p.get("avatar"));
		case "weather/index":
			return ok(state.getJSONArray("weather"));
		case "weather/weather":
			return weather(p.get("weatherid"));
		case "index/feedback":
			return feedback(p);
		default:
			return null;
		}
	}

	/** A member as the app sees it: everything but the password. */
	private static JSONObject member(JSONObject user) throws JSONException {
		JSONObject out = new JSONObject(user.toString());
		out.remove("password");
		return out;
	}

	private JSONObject login(String name, String password) throws JSONException {
		JSONObject user = find(state.getJSONArray("users"), "username", name);
		if (user == null || !user.getString("password").equals(password)) {
			return refuse("Wrong user name or password");
		}
		return ok(member(user));
	}

	/** A new member with a new auth token; names are unique. */
	private JSONObject register(String name, String email, String password) throws JSONException {
		JSONArray users = state.getJSONArray("users");
		if (isBlank(name) || isBlank(email) || isBlank(password)) {
			return refuse("User name, e-mail and password are required");
		}
		if (find(users, "username", name) != null) {
			return refuse("This user name is taken");
		}
		int id = users.length() + 1;
		JSONObject user = new JSONObject().put("userid", id).put("username", name).put("email", email)
				.put("password", password).put("authtoken", "token-" + name + "-" + UUID.randomUUID())
				.put("avatarurl", "");
		users.put(user);
		return ok(member(user));
	}

	/** Mails the password to the member whose name and e-mail these are (the mail itself is not kept). */
	private JSONObject getPassword(String name, String email) throws JSONException {
		JSONObject user = find(state.getJSONArray("users"), "username", name);
		if (user == null || !user.getString("email").equalsIgnoreCase(email)) {
			return refuse("No member with this user name and e-mail");
		}
		return ok(new JSONObject()).put("message", "Your password was sent to " + user.getString("email"));
	}

	/** The uploaded picture (its upload id) becomes the member's avatar, served at /uploads/ID. */
	private JSONObject avatar(JSONObject user, String upload) throws JSONException {
		if (user == null || upload == null) {
			return refuse("Please log in again");
		}
		user.put("avatarurl", "http://api.news.example/uploads/" + upload);
		return ok(member(user));
	}

	/** The weather of a city of the seed's list, by its id. */
	private JSONObject weather(String id) throws JSONException {
		JSONObject city = find(state.getJSONArray("weather"), "weatherid", id);
		return city == null ? refuse("No weather for this city") : ok(city);
	}

	private JSONObject feedback(Map<String, String> p) throws JSONException {
		if (isBlank(p.get("content"))) {
			return refuse("Please write your feedback");
		}
		JSONObject user = user(p.get("userauth"));
		JSONObject entry = new JSONObject().put("userid", user == null ? 0 : user.getInt("userid"))
				.put("content", p.get("content")).put("email", p.get("email"))
				.put("app_version", p.get("app_version")).put("system_version", p.get("system_version"));
		state.getJSONArray("feedback").put(entry);
		return ok(entry).put("message", "Thank you for your feedback");
	}

	/** The "more apps" entry whose download link has this path, or null. */
	private JSONObject moreApp(String path) throws JSONException {
		JSONArray apps = state.getJSONArray("moreapps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("apk").endsWith(path)) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}

	/** The package file of a "more apps" entry: a zip that names the app. */
	private static byte[] apk(JSONObject app) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/app.txt"));
			zip.write(app.getString("title").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** News of a column, newest first; the home column (id 0) gets every column's news. */
	private List<JSONObject> news(int catid, String keyword) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = state.getJSONArray("news");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			boolean inColumn = catid == 0 || item.optInt("catid") == catid;
			boolean matches = keyword == null || keyword.isEmpty() || item.optString("title").contains(keyword);
			if (inColumn && matches) {
				out.add(item);
			}
		}
		return out;
	}

	private JSONObject page(List<JSONObject> items, int page) throws JSONException {
		int from = Math.max(page - 1, 0) * PAGE_SIZE;
		JSONArray data = new JSONArray();
		for (int i = from; i < Math.min(from + PAGE_SIZE, items.size()); i++) {
			data.put(items.get(i));
		}
		return ok(data).put("more", from + PAGE_SIZE < items.size());
	}

	/** The "more apps" page: every app of the seed with its download link. */
	private String moreApps(String appVersion) throws JSONException {
		StringBuilder list = new StringBuilder("<ul>");
		JSONArray apps = state.getJSONArray("moreapps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			list.append("<li><a href=\"").append(app.getString("apk")).append("\">")
					.append(app.getString("title")).append("</a></li>");
		}
		return html(list.append("</ul><p>Your version: ").append(appVersion).append("</p>").toString());
	}

	private static String html(String body) {
		return "<html><body>" + body + "</body></html>";
	}

	private static JSONObject find(JSONArray all, String key, String value) throws JSONException {
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(key).equals(value)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray select(JSONArray all, String key, int value) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt(key) == value) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("state", true).put("data", data)
				.put("time", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private static JSONObject refuse(String message) throws JSONException {
		return new JSONObject().put("state", false).put("message", message);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A solid picture whose colour comes from its name, so different images look different. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A multipart/form-data body: text fields go into the params; each file is stored under a new id
	 * (served at /uploads/ID) and its field's param holds that id.
	 */
	private void multipart(byte[] body, String boundary, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				uploads.put(uploads.size() + 1, value);
				params.put(field, String.valueOf(uploads.size()));
			} else {
				params.put(field, new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
