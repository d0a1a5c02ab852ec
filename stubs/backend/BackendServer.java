/* Stand-in for the app's backend at http://server.example, which can't be had here: a small HTTP
 * server on 127.0.0.1:80 (stubs/hosts maps server.example there for the test JVM), its data in
 * stubs/backend.json, kept in memory while it runs. Every answer is computed from the request and
 * that data. Start it with BackendServer.start() and end it with stop(). */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ng.mp.define.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final List<String> PUBLIC = Arrays.asList("/user/imageCode", "/user/login", "/user/confirmBind",
			"/notice/get", "/guide/get", "/mpad/get", "/appdiscover/userList", "/appversion/get");
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private static final Random random = new Random();
	private static HttpServer server;
	private static JsonNode data;
	private static Map<String, ObjectNode> accounts;
	private static Map<String, String> sessions;
	private static Set<String> needImageCode, confirmed;
	private static Map<String, ArrayNode> articles;
	private static Map<String, byte[]> files;
	private static int nextArticleId;
	/** Codes shown in the last image code and "sent" by SMS, by passport. */
	public static Map<String, String> imageCodes, smsCodes;
	/** Feedback received. */
	public static List<String> feedback;

	public static void start() throws IOException {
		data = mapper.readTree(new File("stubs/backend.json"));
		accounts = new HashMap<>();
		articles = new HashMap<>();
		for (JsonNode account : data.get("accounts")) {
			accounts.put(account.get("passport").asText(), (ObjectNode) account);
			articles.put(account.get("passport").asText(), (ArrayNode) account.get("articles"));
			for (JsonNode article : account.get("articles"))
				nextArticleId = Math.max(nextArticleId, article.get("app_msg_id").asInt() + 1);
		}
		sessions = new HashMap<>();
		needImageCode = new HashSet<>();
		confirmed = new HashSet<>();
		files = new HashMap<>();
		imageCodes = new HashMap<>();
		smsCodes = new HashMap<>();
		feedback = new ArrayList<>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", BackendServer::handle);
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")); // the body's form, as a server reads it
		byte[] file = null;
		if (type.startsWith("multipart/form-data"))
			file = parseMultipart(body, params);
		else if (type.startsWith("application/x-www-form-urlencoded"))
			parseForm(body, params);
		if (path.startsWith("/img/")) {
			send(ex, "image/png", Files.readAllBytes(new File("stubs", new File(path).getName()).toPath()));
		} else if (files.containsKey(path)) {
			send(ex, "application/octet-stream", files.get(path));
		} else if (path.equals("/user/imageCode")) {
			String code = String.format("%04d", random.nextInt(10000));
			imageCodes.put(get(params, "pass_port"), code);
			send(ex, "image/png", drawCode(code));
		} else {
			String user = sessions.get(cookie(ex, "session"));
			ObjectNode answer = user == null && !PUBLIC.contains(path)
					? answer(ServerConfig.reconnectionStateList.get(0), "登录已过期，请重新登录")
					: answer(ex, path, params, file, user);
			send(ex, "application/json", mapper.writeValueAsBytes(answer));
		}
	}

	private static ObjectNode answer(HttpExchange ex, String path, Map<String, List<String>> params, byte[] file,
			String user) {
		ArrayNode own = user == null ? null : articles.get(user);
		switch (path) {
		case "/user/login":
			return login(ex, get(params, "pass_port"), get(params, "pass_word"), get(params, "image_code"));
		case "/user/confirmBind": // the bound phone confirms the login
			confirmed.add(get(params, "pass_port"));
			return answer(0, "已确认");
		case "/user/getDetail":
			return (ObjectNode) answer(0, "ok").set("detail", accounts.get(user).get("detail"));
		case "/notice/get":
		case "/guide/get":
			String key = path.equals("/notice/get") ? "list_notice" : "list_guide";
			return (ObjectNode) answer(0, "ok").set(key, data.get(key));
		case "/mpad/get": // ad service: a stand-in that never has an ad
			return (ObjectNode) answer(0, "ok").set("list_ad", mapper.createArrayNode());
		case "/feedback/create":
			if (get(params, "content").trim().isEmpty())
				return answer(-1, "反馈内容不能为空");
			feedback.add(get(params, "content"));
			return answer(0, "感谢您的反馈");
		case "/appdiscover/userList":
			return (ObjectNode) answer(0, "ok").set("list", data.get("discover"));
		case "/appversion/get":
			JsonNode newest = null;
			for (JsonNode version : data.get("versions"))
				if (version.get("type").asText().equals(get(params, "type")) && (newest == null
						|| version.get("version").asDouble() > newest.get("version").asDouble()))
					newest = version;
			return newest == null ? answer(-1, "没有版本") : (ObjectNode) answer(0, "ok").set("version", newest);
		case "/article/list":
			int pageTotal = Integer.parseInt(get(params, "page_total"));
			ObjectNode list = page(own, Integer.parseInt(get(params, "page_index")), pageTotal, "list_article");
			return list.put("page_total", pageTotal);
		case "/article/getArticle":
			JsonNode article = findArticle(own, get(params, "app_msg_id"));
			return article == null ? answer(-1, "文章不存在") : (ObjectNode) answer(0, "ok").set("article", article);
		case "/article/createOrUpdate":
			return saveArticle(own, params);
		case "/article/delete":
			article = findArticle(own, get(params, "app_msg_id"));
			if (article == null)
				return answer(-1, "文章不存在");
			own.remove(indexOf(own, article));
			return answer(0, "已删除");
		case "/article/upload":
		case "/u/upload":
			if (file == null)
				return answer(-1, "没有文件");
			String url = "/file/" + (files.size() + 1) + "/" + get(params, "file");
			files.put(url, file);
			return answer(0, "ok").put("url", "http://server.example" + url);
		case "/count/getUserCount":
			int reads = 0;
			for (JsonNode a : own)
				reads += a.get("read").asInt();
			return answer(0, "ok").put("user_count", accounts.get(user).get("followers").size())
					.put("article_count", own.size()).put("read_count", reads);
		case "/count/getUserAttrCount":
			ObjectNode attrs = answer(0, "ok");
			for (JsonNode follower : accounts.get(user).get("followers"))
				for (String attr : new String[] { "sex", "city" }) {
					ObjectNode counts = attrs.with(attr);
					counts.put(follower.get(attr).asText(), counts.path(follower.get(attr).asText()).asInt() + 1);
				}
			return attrs;
		case "/ranking/get":
			return ranking(Integer.parseInt(get(params, "type")), Integer.parseInt(get(params, "pageIndex")),
					Integer.parseInt(get(params, "pageSize")));
		case "/count/getArticleAnaly":
			List<JsonNode> sorted = new ArrayList<>();
			own.forEach(sorted::add);
			sorted.sort(Comparator.comparingInt((JsonNode a) -> -a.get("read").asInt()));
			return page(mapper.valueToTree(sorted), Integer.parseInt(get(params, "page_index")), 10, "list_article");
		default:
			return answer(-404, "没有这个接口: " + path);
		}
	}

	private static ObjectNode login(HttpExchange ex, String passport, String password, String code) {
		ObjectNode account = accounts.get(passport);
		if (needImageCode.contains(passport) && !code.equalsIgnoreCase(imageCodes.get(passport)))
			return answer(-1002, "验证码错误");
		if (account == null || !account.get("password").asText().equals(password)) {
			needImageCode.add(passport);
			imageCodes.remove(passport);
			return answer(-1006, "账号或密码错误");
		}
		if (account.has("phone") && !code.equals(smsCodes.get(passport))) {
			smsCodes.put(passport, String.format("%06d", random.nextInt(1000000)));
			System.out.println("SMS to " + account.get("phone").asText() + ": " + smsCodes.get(passport));
			return answer(-1000, "验证码已发送到您的手机").put("phone", account.get("phone").asText());
		}
		if (account.has("bindalias") && !confirmed.contains(passport))
			return answer(-1036, "请在绑定的手机上确认登录").put("bindalias", account.get("bindalias").asText());
		needImageCode.remove(passport);
		smsCodes.remove(passport);
		confirmed.remove(passport);
		String session = UUID.randomUUID().toString();
		sessions.put(session, passport);
		ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "cookie_user_tag=tag_" + passport + "; Path=/");
		return answer(0, "登录成功");
	}

	private static ObjectNode saveArticle(ArrayNode own, Map<String, List<String>> params) {
		ObjectNode article;
		String id = get(params, "app_msg_id");
		if (id.equals("-1")) {
			article = own.addObject().put("app_msg_id", nextArticleId++).put("read", 0);
		} else {
			article = (ObjectNode) findArticle(own, id);
			if (article == null)
				return answer(-1, "文章不存在");
		}
		try {
			JsonNode items = mapper.readTree(get(params, "jsonArrayString"));
			article.put("title", items.path(0).path("title").asText()).set("items", items);
		} catch (IOException e) {
			return answer(-1, "文章格式错误");
		}
		article.set("contents", mapper.valueToTree(params.getOrDefault("contents[]", new ArrayList<>())));
		return answer(0, "已保存").put("app_msg_id", article.get("app_msg_id").asInt());
	}

	private static ObjectNode ranking(int type, int pageIndex, int pageSize) {
		List<ObjectNode> rows = new ArrayList<>();
		for (ObjectNode account : accounts.values()) {
			int value = account.get("followers").size();
			if (type != 1) {
				value = 0;
				for (JsonNode article : articles.get(account.get("passport").asText()))
					value += article.get("read").asInt();
			}
			rows.add(mapper.createObjectNode().put("uname", account.get("detail").get("uname").asText())
					.put("value", value));
		}
		rows.sort(Comparator.comparingInt((ObjectNode row) -> -row.get("value").asInt()));
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).put("rank", i + 1);
		return page(mapper.valueToTree(rows), pageIndex, pageSize, "list_rank");
	}

	/** Page pageIndex (from 1) of pageSize items, under key, with page_index and total. */
	private static ObjectNode page(ArrayNode all, int pageIndex, int pageSize, String key) {
		ArrayNode items = mapper.createArrayNode();
		for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < Math.min(all.size(), pageIndex * pageSize); i++)
			items.add(all.get(i));
		ObjectNode answer = answer(0, "ok").put("page_index", pageIndex).put("total", all.size());
		answer.set(key, items);
		return answer;
	}

	private static JsonNode findArticle(ArrayNode own, String id) {
		for (JsonNode article : own)
			if (article.get("app_msg_id").asText().equals(id))
				return article;
		return null;
	}

	private static int indexOf(ArrayNode array, JsonNode item) {
		for (int i = 0; i < array.size(); i++)
			if (array.get(i) == item)
				return i;
		return -1;
	}

	private static ObjectNode answer(int ret, String msg) {
		return mapper.createObjectNode().put("ret", ret).put("msg", msg);
	}

	private static String get(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
			for (String pair : header.split(";\\s*"))
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
		return null;
	}

	private static void parseForm(String form, Map<String, List<String>> params) {
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
	}

	/** Reads a multipart body whose boundary is its first line; returns the file part's bytes. */
	private static byte[] parseMultipart(String body, Map<String, List<String>> params) {
		byte[] file = null;
		String boundary = body.substring(0, body.indexOf("\r\n"));
		for (String part : body.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (split < 0 || !name.find())
				continue;
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (name.group(3) != null)
				file = value;
			params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
					.add(name.group(3) != null ? name.group(3) : new String(value, StandardCharsets.UTF_8));
		}
		return file;
	}

	/** A PNG of the code's digits drawn as seven-segment figures. */
	private static byte[] drawCode(String code) throws IOException {
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(java.awt.Color.BLUE);
		int[][] rects = { { 2, 2, 10, 2 }, { 12, 4, 2, 10 }, { 12, 16, 2, 10 }, { 2, 26, 10, 2 }, { 0, 16, 2, 10 },
				{ 0, 4, 2, 10 }, { 2, 14, 10, 2 } };
		for (int d = 0; d < code.length(); d++)
			for (int s = 0; s < 7; s++)
				if ((SEGMENTS[code.charAt(d) - '0'] >> s & 1) != 0)
					g.fillRect(4 + d * 19 + rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
