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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
		return find(state.getJSONArray("users"), "authtoken", auth);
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
		case "upload/upload":
			return uploaded(p.get("file1"));
		case "baoliao/baoliao":
			return baoliao(p);
		case "video56/upload":
			return video56(p);
		case "vote/index":
			return page(ofModel(8), intOf(p.get("page")));
		case "vote/content":
			return detail(intOf(p.get("contentid")), 8);
		case "vote/vote":
			return vote(p);
		case "survey/index":
			return page(ofModel(9), intOf(p.get("page")));
		case "survey/content":
			return detail(intOf(p.get("contentid")), 9);
		case "survey/answer":
			return keep(p, 9, "questions", "answers");
		case "activity/index":
			return page(ofModel(7), intOf(p.get("page")));
		case "activity/content":
			return detail(intOf(p.get("contentid")), 7);
		case "activity/signup":
			return signupForm(intOf(p.get("contentid")));
		case "activity/add":
			return keep(p, 7, "fields", "signups");
		case "weibo/index":
			return after(state.getJSONArray("weibo"), p);
		case "weibo/content":
			return weibo(p.get("id")) == null ? refusal("No such weibo") : ok(weibo(p.get("id")));
		case "weibo/comments":
			return weibo(p.get("id")) == null ? refusal("No such weibo")
					: after(select(state.getJSONArray("weibocomments"), "weiboid", intOf(p.get("id"))), p);
		case "picture/index":
			return page(ofModel(2), intOf(p.get("page")));
		case "picture/content":
			return found(content(intOf(p.get("contentid")), 2));
		case "video/index":
			return page(ofModel(4), intOf(p.get("page")));
		case "special/index":
			return page(ofModel(10), intOf(p.get("page")));
		case "special/slide":
			return ok(select(new JSONArray(ofModel(10)), "slide", 1));
		case "special/content":
			return special(content(intOf(p.get("contentid")), 10));
		case "live/index":
			return page(rows(state.getJSONArray("lives")), intOf(p.get("page")));
		case "live/content":
			return found(find(rows(state.getJSONArray("lives")), intOf(p.get("contentid"))));
		case "link/content":
			return found(content(intOf(p.get("contentid")), 3));
		case "article/content":
			return contentWithId(intOf(p.get("contentid")), 1);
		case "video/content":
			return contentWithId(intOf(p.get("contentid")), 4);
		case "comment/index":
			return page(comments(intOf(p.get("topicid"))), intOf(p.get("page")));
		case "comment/comment":
			return comment(p);
		case "comment/support":
			return commentAction(p, "supporters", "You have already liked this comment");
		case "comment/report":
			return commentAction(p, "reporters", "You have already reported this comment");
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

	/** An item of the model with its detail fields ("id" is its content id), or a refusal. */
	private JSONObject contentWithId(int contentid, int modelid) throws JSONException {
		JSONObject item = content(contentid, modelid);
		if (item == null) {
			return refusal("No such content");
		}
		return ok(new JSONObject(item.toString()).put("id", contentid));
	}

	/** The topic's comments, newest first, each with the comments it replies to, nearest first. */
	private List<JSONObject> comments(int topicid) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = state.getJSONArray("comments");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject comment = all.getJSONObject(i);
			if (comment.optInt("topicid") == topicid) {
				JSONObject shown = shown(comment);
				JSONArray replies = new JSONArray();
				for (JSONObject c = comment; (c = find(all, "commentid", c.optInt("followid"))) != null; ) {
					replies.put(shown(c));
				}
				out.add(shown.put("replies", replies));
			}
		}
		return out;
	}

	private static JSONObject shown(JSONObject comment) throws JSONException {
		JSONObject shown = new JSONObject(comment.toString());
		shown.remove("supporters");
		shown.remove("reporters");
		return shown;
	}

	/** A comment (followid: the one it replies to) by the user of the auth token on a commentable item. */
	private JSONObject comment(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("userauth"));
		int topicid = intOf(p.get("topicid"));
		JSONObject item = find(state.getJSONArray("news"), "topicid", topicid);
		String content = p.get("content") == null ? "" : p.get("content").trim();
		if (user == null) {
			return refusal("Please log in first");
		} else if (item == null || item.optInt("commentable") + item.optInt("allowcomment") == 0) {
			return refusal("Comments are closed");
		} else if (content.isEmpty()) {
			return refusal("The comment is empty");
		}
		JSONArray all = state.getJSONArray("comments");
		JSONObject followed = find(all, "commentid", intOf(p.get("followid")));
		if (intOf(p.get("followid")) != 0 && (followed == null || followed.optInt("topicid") != topicid)) {
			return refusal("No such comment");
		}
		JSONObject comment = new JSONObject().put("commentid", all.length() + 1).put("topicid", topicid)
				.put("followid", intOf(p.get("followid")))
				.put("nickname", "1".equals(p.get("anonymous")) ? "Anonymous" : user.getString("username"))
				.put("location", user.optString("location")).put("content", content)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
				.put("supportcount", 0);
		all.put(comment);
		item.put("commentcount", item.optInt("commentcount") + 1);
		return ok(new JSONObject().put("commentid", comment.getInt("commentid")));
	}

	/** Likes or reports a comment once per user: the user's id joins the comment's list under key. */
	private JSONObject commentAction(Map<String, String> p, String key, String again) throws JSONException {
		JSONObject user = user(p.get("userauth"));
		JSONObject comment = find(state.getJSONArray("comments"), "commentid", intOf(p.get("commentid")));
		if (user == null) {
			return refusal("Please log in first");
		} else if (comment == null) {
			return refusal("No such comment");
		}
		JSONArray users = comment.optJSONArray(key);
		if (users == null) {
			comment.put(key, users = new JSONArray());
		}
		for (int i = 0; i < users.length(); i++) {
			if (users.getInt(i) == user.getInt("userid")) {
				return refusal(again);
			}
		}
		users.put(user.getInt("userid"));
		if ("supporters".equals(key)) {
			comment.put("supportcount", comment.optInt("supportcount") + 1);
		}
		return ok(new JSONObject().put("commentid", comment.getInt("commentid"))
				.put("supportcount", comment.optInt("supportcount")));
	}

	private static JSONObject find(JSONArray all, String key, int value) throws JSONException {
		return value == 0 ? null : find(all, key, String.valueOf(value));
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
			return refusal("Wrong user name or password");
		}
		return ok(member(user));
	}

	/** A new member with a new auth token; names are unique. */
	private JSONObject register(String name, String email, String password) throws JSONException {
		JSONArray users = state.getJSONArray("users");
		if (isBlank(name) || isBlank(email) || isBlank(password)) {
			return refusal("User name, e-mail and password are required");
		}
		if (find(users, "username", name) != null) {
			return refusal("This user name is taken");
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
			return refusal("No member with this user name and e-mail");
		}
		return ok(new JSONObject()).put("message", "Your password was sent to " + user.getString("email"));
	}

	/** The uploaded picture (its upload id) becomes the member's avatar, served at /uploads/ID. */
	private JSONObject avatar(JSONObject user, String upload) throws JSONException {
		if (user == null || upload == null) {
			return refusal("Please log in again");
		}
		user.put("avatarurl", "http://api.news.example/uploads/" + upload);
		return ok(member(user));
	}

	/** The weather of a city of the seed's list, by its id. */
	private JSONObject weather(String id) throws JSONException {
		JSONObject city = find(state.getJSONArray("weather"), "weatherid", id);
		return city == null ? refusal("No weather for this city") : ok(city);
	}

	private JSONObject feedback(Map<String, String> p) throws JSONException {
		if (isBlank(p.get("content"))) {
			return refusal("Please write your feedback");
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
			ZipEntry entry = new ZipEntry("assets/app.txt");
			entry.setTime(0); // the same bytes on every download
			zip.putNextEntry(entry);
			zip.write(app.getString("title").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/**
	 * News of a column, newest first; the home column (id 0) gets every column's news. Items of no
	 * column (catid 0) are listed by their model's own list only.
	 */
	private List<JSONObject> news(int catid, String keyword) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = state.getJSONArray("news");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			boolean inColumn = catid == 0 ? item.optInt("catid") != 0 : item.optInt("catid") == catid;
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

	/** The content items of a model (AppHelper's model ids), in the seed's order. */
	private List<JSONObject> ofModel(int modelid) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject item : rows(state.getJSONArray("news"))) {
			if (item.optInt("modelid") == modelid) {
				out.add(item);
			}
		}
		return out;
	}

	/** The content item of this id and model, or null. */
	private JSONObject content(int contentid, int modelid) throws JSONException {
		return find(ofModel(modelid), contentid);
	}

	private static List<JSONObject> rows(JSONArray all) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			out.add(all.getJSONObject(i));
		}
		return out;
	}

	/** The item whose contentid this is, or null. */
	private static JSONObject find(List<JSONObject> items, int contentid) {
		for (JSONObject item : items) {
			if (item.optInt("contentid") == contentid) {
				return item;
			}
		}
		return null;
	}

	/** A vote (with its tallies), a survey or an event by its id. */
	private JSONObject detail(int contentid, int modelid) throws JSONException {
		JSONObject item = content(contentid, modelid);
		if (item == null) {
			return refusal("Not found");
		}
		return ok(modelid == 8 ? tally(item) : item);
	}

	/** An event's sign-up form: the fields its sign-ups fill in. */
	private JSONObject signupForm(int contentid) throws JSONException {
		JSONObject event = content(contentid, 7);
		if (event == null) {
			return refusal("Not found");
		}
		return ok(new JSONObject().put("contentid", contentid).put("fields", event.getJSONArray("fields")));
	}

	private static JSONObject refusal(String message) throws JSONException {
		return new JSONObject().put("state", false).put("message", message);
	}

	/** What clients posted under key: a list in the state, made when first needed. */
	private JSONArray kept(String key) throws JSONException {
		if (!state.has(key)) {
			state.put(key, new JSONArray());
		}
		return state.getJSONArray(key);
	}

	/** A copy of a vote whose options carry their share of all votes in whole percent. */
	private static JSONObject tally(JSONObject vote) throws JSONException {
		JSONObject out = new JSONObject(vote.toString());
		JSONArray options = out.getJSONArray("options");
		int total = 0;
		for (int i = 0; i < options.length(); i++) {
			total += options.getJSONObject(i).optInt("votes");
		}
		for (int i = 0; i < options.length(); i++) {
			JSONObject option = options.getJSONObject(i);
			option.put("percent", total == 0 ? 0 : Math.round(option.optInt("votes") * 100f / total));
		}
		return out;
	}

	/**
	 * A logged-in user's one vote on an open vote, for 1 to maxchoices of its options (optionid, a
	 * comma list); kept in "ballots". Answers the new tallies.
	 */
	private JSONObject vote(Map<String, String> p) throws JSONException {
		JSONObject vote = content(intOf(p.get("contentid")), 8);
		JSONObject user = user(p.get("userauth"));
		if (vote == null) {
			return refusal("Not found");
		} else if (user == null) {
			return refusal("Please log in first");
		} else if (vote.optBoolean("ended")) {
			return refusal("This vote has ended");
		}
		JSONArray ballots = kept("ballots");
		for (int i = 0; i < ballots.length(); i++) {
			JSONObject ballot = ballots.getJSONObject(i);
			if (ballot.getInt("contentid") == vote.getInt("contentid") && ballot.getInt("userid") == user.getInt("userid")) {
				return refusal("You have already voted");
			}
		}
		int max = vote.optInt("maxchoices", 1);
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		JSONArray options = vote.getJSONArray("options");
		for (String id : String.valueOf(p.get("optionid")).split(",")) {
			JSONObject found = null;
			for (int i = 0; i < options.length(); i++) {
				if (String.valueOf(options.getJSONObject(i).getInt("optionid")).equals(id.trim())) {
					found = options.getJSONObject(i);
				}
			}
			if (found == null) {
				return refusal("Choose 1 to " + max + " of the options");
			} else if (!chosen.contains(found)) {
				chosen.add(found);
			}
		}
		if (chosen.size() > max) {
			return refusal("Choose 1 to " + max + " of the options");
		}
		for (JSONObject option : chosen) {
			option.put("votes", option.optInt("votes") + 1);
		}
		ballots.put(new JSONObject().put("contentid", vote.getInt("contentid"))
				.put("userid", user.getInt("userid")).put("optionid", p.get("optionid")));
		return ok(tally(vote));
	}

	/**
	 * A filled-in form of a survey (its "questions") or an event (its "fields", a logged-in user's,
	 * while the event is open), each required input answered; kept under key with the user id (0
	 * for none) and the answers.
	 */
	private JSONObject keep(Map<String, String> p, int modelid, String form, String key) throws JSONException {
		JSONObject item = content(intOf(p.get("contentid")), modelid);
		JSONObject user = user(p.get("userauth"));
		if (item == null) {
			return refusal("Not found");
		} else if (modelid == 7 && user == null) {
			return refusal("Please log in first");
		} else if (item.optBoolean("ended")) {
			return refusal("This has ended");
		}
		JSONObject answers = new JSONObject();
		JSONArray inputs = item.getJSONArray(form);
		for (int i = 0; i < inputs.length(); i++) {
			JSONObject input = inputs.getJSONObject(i);
			String value = p.get(input.getString("name"));
			if (value != null && !value.trim().isEmpty()) {
				answers.put(input.getString("name"), value);
			} else if (input.optBoolean("required")) {
				return refusal("Please fill in: " + input.getString("title"));
			}
		}
		JSONObject kept = new JSONObject().put("contentid", item.getInt("contentid"))
				.put("userid", user == null ? 0 : user.getInt("userid")).put("answers", answers);
		kept(key).put(kept);
		return ok(kept);
	}

	/**
	 * Weibo posts or comments, newest first, from after the cursor the client sends back (lastid and
	 * lasttime of the last one it has; none for the first page): one page with the next cursor.
	 */
	private JSONObject after(JSONArray all, Map<String, String> p) throws JSONException {
		boolean first = p.get("lastid") == null || p.get("lastid").isEmpty();
		int lastId = intOf(p.get("lastid"));
		int lastTime = intOf(p.get("lasttime"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			int time = item.optInt("time");
			if (first || time < lastTime || time == lastTime && item.optInt("id") < lastId) {
				items.add(item);
			}
		}
		items.sort((a, b) -> a.optInt("time") != b.optInt("time") ? Integer.compare(b.optInt("time"), a.optInt("time"))
				: Integer.compare(b.optInt("id"), a.optInt("id")));
		JSONObject answer = page(items, 1);
		if (!items.isEmpty()) {
			JSONObject last = items.get(Math.min(PAGE_SIZE, items.size()) - 1);
			answer.put("lastid", last.optString("id")).put("lasttime", last.optString("time"));
		}
		return answer;
	}

	/** The weibo post of an id, or null. */
	private JSONObject weibo(String id) throws JSONException {
		JSONArray found = select(state.getJSONArray("weibo"), "id", intOf(id));
		return found.length() == 0 ? null : found.getJSONObject(0);
	}

	/** The item, or a refusal when there is none. */
	private static JSONObject found(JSONObject item) throws JSONException {
		return item != null ? ok(item) : refusal("No such content");
	}

	/** A special topic whose groups' "contentids" are given as the rows of those items ("news"). */
	private JSONObject special(JSONObject topic) throws JSONException {
		if (topic == null) {
			return found(null);
		}
		JSONObject answer = new JSONObject(topic.toString());
		JSONArray groups = answer.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray ids = groups.getJSONObject(i).getJSONArray("contentids");
			JSONArray news = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				JSONObject item = find(rows(state.getJSONArray("news")), ids.getInt(j));
				if (item != null) {
					news.put(item);
				}
			}
			groups.getJSONObject(i).put("news", news);
		}
		return ok(answer);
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

	/** The id the multipart parser gave the uploaded file. */
	private JSONObject uploaded(String fileId) throws JSONException {
		if (fileId == null) {
			return new JSONObject().put("state", false).put("message", "No file was sent");
		}
		return ok(new JSONObject().put("fileid", intOf(fileId)));
	}

	/** A news tip, kept with its uploaded files' ids and its video's id. */
	private JSONObject baoliao(Map<String, String> p) throws JSONException {
		String title = p.getOrDefault("title", "");
		if (title.isEmpty() || p.getOrDefault("content", "").isEmpty()) {
			return new JSONObject().put("state", false).put("message", "A tip needs a title and content");
		}
		JSONArray tips = state.getJSONArray("baoliao");
		JSONArray images = new JSONArray();
		for (String id : p.getOrDefault("image", "").split(",")) {
			if (!id.isEmpty()) {
				images.put(intOf(id));
			}
		}
		tips.put(new JSONObject().put("id", tips.length() + 1).put("title", title)
				.put("content", p.get("content")).put("name", p.get("name")).put("email", p.get("email"))
				.put("phone", p.get("phone")).put("video", p.getOrDefault("video", "")).put("images", images));
		return ok(tips.length()).put("message", "Tip " + tips.length() + " received: " + title);
	}

	/** The video upload of the 56.com SDK's stand-in: the file and its details under a new video id. */
	private JSONObject video56(Map<String, String> p) throws JSONException {
		if (p.get("video") == null) {
			return new JSONObject().put("state", false).put("message", "No video was sent");
		}
		JSONArray videos = state.getJSONArray("videos56");
		String videoId = "v" + (videos.length() + 1);
		videos.put(new JSONObject().put("videoid", videoId).put("fileid", intOf(p.get("video")))
				.put("title", p.get("title")).put("desc", p.get("desc")).put("sid", p.get("sid"))
				.put("appkey", p.get("appkey")));
		return ok(new JSONObject().put("videoId", videoId));
	}
}
