// Stand-in for the weather service the app talks to (can't be had here): answers the app's API calls and
// serves the pictures, web pages and the update file from the data files in stubs/data (folder from -Dwxweather.data);
// login codes, users, likes and new posts are kept in memory. Run: java wxservice.WeatherService [port]
package wxservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Runs the service on a loopback port: a relay reads each connection's request line, folds
 * repeated slashes in the path before any '?', and pipes the rest to a JDK HttpServer on a port of
 * its own. handle is synchronized, so one request at a time reads or changes the in-memory codes,
 * users, logins, likes, posts and uploads. Paths under /api/v1/ go to api, which answers JSON with
 * code "1", or code "0" and a message on failure or a runtime exception. A phone calls
 * getValicode, whose code is printed, then login, whose uuid, fixed by the phone, liking and
 * posting require.
 */
public class WeatherService implements HttpHandler {

	private static final String[] WEATHER = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨", "中雨",
			"大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨", "中到大雨",
			"大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘", "扬沙", "强沙尘暴"};
	private static final String[] WIND = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
	private static final String[] AQI = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final int PAGE_SIZE = 5;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final File dir = new File(System.getProperty("wxweather.data", "stubs/data"));
	private final JsonObject reach = read("stations.json").getAsJsonObject().getAsJsonObject("reach");
	private final Map<String, JsonObject> stations = new LinkedHashMap<>();
	private final JsonArray days = read("forecasts.json").getAsJsonObject().getAsJsonArray("days");
	private final JsonObject loops = read("images.json").getAsJsonObject();
	private final List<JsonObject> articles = new ArrayList<>();
	private final LinkedList<JsonObject> posts = new LinkedList<>();
	private final Map<String, String> codes = new HashMap<>();   // phone -> code sent
	private final Map<String, String> users = new HashMap<>();   // uuid -> phone
	private final Map<String, LinkedList<String>> logins = new HashMap<>(); // uuid -> login times, newest first
	private final Set<String> likes = new HashSet<>();           // "uuid tid"
	private final Map<String, byte[]> uploads = new HashMap<>(); // path -> posted picture
	private final Random random = new Random();
	private double meanTemp;

	private WeatherService() throws IOException {
		for (JsonElement e : read("stations.json").getAsJsonObject().getAsJsonArray("stations")) {
			stations.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
		}
		for (JsonObject s : stations.values()) {
			meanTemp += temp(s) / stations.size();
		}
		for (JsonElement e : read("articles.json").getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			a.addProperty("weblink", "/share/article?id=" + a.get("id").getAsString());
			articles.add(a);
		}
		for (JsonElement e : read("posts.json").getAsJsonArray()) {
			JsonObject t = e.getAsJsonObject();
			t.addProperty("image", "/images/post_" + t.get("tid").getAsString() + ".png");
			t.addProperty("weblink", "/share/post?tid=" + t.get("tid").getAsString());
			size(t, Files.readAllBytes(new File(dir, t.get("image").getAsString()).toPath()));
			posts.add(t);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * HttpServer takes a target starting with "//" (as the app's paths come) for a host name, so the port
	 * is served by a relay that folds repeated slashes in the request line and hands the connection to the
	 * HttpServer behind it. Does nothing when the port is taken (e.g. started from another class loader).
	 */
	public static synchronized void start(int port) {
		try {
			ServerSocket front = new ServerSocket();
			front.bind(new InetSocketAddress("127.0.0.1", port));
			HttpServer back = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			back.createContext("/", new WeatherService());
			back.setExecutor(Executors.newCachedThreadPool(WeatherService::daemon));
			// the server's dispatcher thread takes its daemon state from the thread that starts it
			Thread t = daemon(back::start);
			t.start();
			t.join();
			daemon(() -> {
				try {
					while (true) {
						Socket c = front.accept();
						daemon(() -> relay(c, back.getAddress().getPort())).start();
					}
				} catch (IOException e) {
					// listening ended
				}
			}).start();
		} catch (BindException e) {
			// already served on this port
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	private static void relay(Socket c, int port) {
		try (c; Socket b = new Socket("127.0.0.1", port)) {
			InputStream in = c.getInputStream();
			OutputStream out = b.getOutputStream();
			StringBuilder line = new StringBuilder();
			for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) {
				line.append(ch < 0x80 ? String.valueOf((char) ch) : String.format("%%%02X", ch));
			}
			String[] rl = line.toString().split(" ", 3);
			int q = (rl[1] + "?").indexOf('?');
			rl[1] = rl[1].substring(0, q).replaceAll("/+", "/") + rl[1].substring(q);
			out.write((String.join(" ", rl) + "\n").getBytes(StandardCharsets.ISO_8859_1));
			daemon(() -> {
				try {
					in.transferTo(out);
					b.shutdownOutput();
				} catch (IOException e) {
					// closed when the reply was done
				}
			}).start();
			b.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no request line
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File file = new File(dir, path.startsWith("/share/") ? path + ".html" : path);
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] image = null;
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			p.putAll(params(new String(body, StandardCharsets.ISO_8859_1)));
		} else if (type.startsWith("multipart/form-data")) {
			image = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
		}
		if (path.startsWith("/api/v1/")) {
			JsonObject r;
			try {
				r = api(path.substring(7), p, body, image);
			} catch (RuntimeException e) {
				r = fail("请求有误: " + e);
			}
			reply(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
		} else if (uploads.containsKey(path)) {
			reply(ex, 200, "image/jpeg", uploads.get(path));
		} else if (path.equals("/ANDROID_NEWEST_VERSION.txt")) {
			JsonObject u = read(path).getAsJsonObject();
			if (u.get("url").getAsString().startsWith("/")) {
				u.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + u.get("url").getAsString());
			}
			reply(ex, 200, "text/plain;charset=UTF-8", GSON.toJson(u).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/share/article") || path.equals("/share/post")) {
			boolean post = path.endsWith("post");
			String key = post ? "tid" : "id";
			for (JsonObject o : post ? posts : articles) {
				if (o.get(key).getAsString().equals(p.get(key))) {
					String text = o.get(post ? "abstract" : "content").getAsString().replace("&", "&amp;").replace("<", "&lt;");
					html(ex, "<p>" + text + "</p>" + (post ? "<img src=\"" + o.get("image").getAsString() + "\" width=\"100%\">" : ""));
					return;
				}
			}
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/share/line/count") && stations.containsKey(p.get("stationId"))
				|| path.equals("/share/sign/list") && logins.containsKey(p.get("uuid"))) {
			String text;
			if (path.endsWith("list")) {
				// the phone masked as the feed masks it, then each login, newest first
				text = mask(users.get(p.get("uuid"))) + "</p><p>"
						+ String.join("</p><p>", logins.get(p.get("uuid")));
			} else {
				// the station's live value of the series the map shows, written as its markers write it
				JsonObject l = live(p.get("stationId"));
				String series = p.get("type");
				text = stations.get(p.get("stationId")).get("name").getAsString() + " " + ("rain".equals(series) ? l.get("rain").getAsString() + "mm"
						: "wind".equals(series) ? l.get("windDirection").getAsString() + " " + l.get("windSpreed").getAsString() + "m/s"
						: l.get("temperature").getAsString() + "℃");
			}
			html(ex, "<p>" + text + "</p>");
		} else if (path.matches("/(images|download|share)/.*") && !path.contains("..") && file.isFile()) {
			reply(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(file.getName()),
					"application/octet-stream"), Files.readAllBytes(file.toPath()));
		} else {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject api(String path, Map<String, String> p, byte[] body, byte[] image) throws IOException {
		JsonObject r = new JsonObject();
		r.addProperty("code", "1");
		JsonArray info = new JsonArray();
		JsonObject station = stations.get(p.get("stationId"));
		if (path.startsWith("/live/") && loops.has(path.substring(6))) {
			loops(loops.getAsJsonObject(path.substring(6)), r);
			return r;
		}
		switch (path) {
		case "/live/getWeather":
			// the ids come as the text of a JSON array
			String ids = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("stationId").getAsString();
			for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
				info.add(live(id.getAsString()));
			}
			r.add("info", info);
			return r;
		case "/forecastService/getDetailForecast":
			if (station == null) {
				return fail("没有该站点");
			}
			LocalDateTime now = LocalDateTime.now();
			for (int d = 0; d < 2; d++) {
				JsonArray list = new JsonArray();
				for (int h = d == 0 ? now.getHour() : 0; h < 24; h++) {
					JsonObject o = forecast(d);
					o.addProperty("temperature", round(tempAt(d, h) + temp(station) - meanTemp));
					o.addProperty("time", String.format("%02d:00", h));
					list.add(o);
				}
				info.add(list);
			}
			r.add("forecast", info);
			return r;
		case "/forecastService/getAllSevenDaysForecast":
			if (station == null) {
				return fail("没有该站点");
			}
			for (int d = 0; d < days.size(); d++) {
				LocalDate date = LocalDate.now().plusDays(d);
				JsonObject o = forecast(d);
				o.addProperty("id", d + 1);
				o.addProperty("weatherDay", date.format(DateTimeFormatter.ofPattern("MM/dd")));
				o.addProperty("weatherDayCHN", d == 0 ? "今天" : WEEK[date.getDayOfWeek().getValue() % 7]);
				o.addProperty("temperaturemax", round(day(d, 1) + temp(station) - meanTemp));
				o.addProperty("temperaturemin", round(day(d, 2) + temp(station) - meanTemp));
				info.add(o);
			}
			r.add("forecastweather", info);
			return r;
		case "/orderCity/searchCity":
			for (JsonObject s : stations.values()) {
				if (s.get("name").getAsString().contains(p.getOrDefault("searchContent", ""))) {
					JsonObject o = new JsonObject();
					o.add("stationId", s.get("id"));
					o.add("cityname", s.get("name"));
					info.add(o);
				}
			}
			r.add("cityList", info);
			return r;
		case "/live/getStation":
			double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon"));
			for (JsonObject s : stations.values()) {
				if (station == null || km(s, lat, lon) < km(station, lat, lon)) {
					station = s;
				}
			}
			r.add("stationId", station.get("id"));
			r.add("stationName", station.get("name"));
			r.addProperty("distance", String.format("%.1fkm", km(station, lat, lon)));
			return r;
		case "/live/getGisStation":
			JsonElement reachKm = reach.get(p.get("scale"));
			if (reachKm == null) {
				return fail("未知的比例尺");
			}
			lat = Double.parseDouble(p.get("latitude"));
			lon = Double.parseDouble(p.get("longitude"));
			for (JsonObject s : stations.values()) {
				if (km(s, lat, lon) <= reachKm.getAsDouble()) {
					JsonObject o = new JsonObject();
					o.add("stationId", s.get("id"));
					o.add("address", s.get("name"));
					o.add("latitude", s.get("lat"));
					o.add("longitude", s.get("lon"));
					info.add(o);
				}
			}
			r.add("info", info);
			return r;
		case "/userLogin/getValicode":
			String phone = p.getOrDefault("phone", "");
			if (phone.isEmpty()) {
				return fail("请输入手机号码");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			// stands in for the text message
			System.out.println(phone + " " + code);
			r.addProperty("message", "验证码已发送");
			return r;
		case "/userLogin/login":
			phone = p.getOrDefault("phone", "");
			if (codes.get(phone) == null || !codes.get(phone).equals(p.get("code"))) {
				return fail("验证码错误");
			}
			codes.remove(phone);
			String uuid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString();
			users.put(uuid, phone);
			logins.computeIfAbsent(uuid, k -> new LinkedList<>()).addFirst(LocalDateTime.now().format(MINUTE));
			r.addProperty("uuid", uuid);
			r.addProperty("message", "登录成功");
			return r;
		case "/blockThread/getBlockThreadList":
			for (JsonObject a : page(articles, p)) {
				info.add(a);
			}
			r.add("info", info);
			return r;
		case "/shoot/getcThread":
			for (JsonObject t : page(posts, p)) {
				JsonObject o = t.deepCopy();
				o.addProperty("iszan", likes.contains(p.get("uuid") + " " + t.get("tid")) ? "1" : "0");
				info.add(o);
			}
			r.add("info", info);
			return r;
		case "/shoot/updateZan":
			JsonObject liked = null;
			for (JsonObject t : posts) {
				if (t.get("tid").getAsString().equals(p.get("tid"))) {
					liked = t;
				}
			}
			if (!users.containsKey(p.get("uuid"))) {
				return fail("请先登录");
			} else if (liked == null) {
				return fail("该帖子不存在");
			} else if (!likes.add(p.get("uuid") + " " + liked.get("tid"))) {
				return fail("您已经赞过了");
			}
			liked.addProperty("zancount", String.valueOf(liked.get("zancount").getAsInt() + 1));
			r.addProperty("message", "点赞成功");
			return r;
		case "/shoot/postcThread":
			phone = users.get(p.get("uuid"));
			if (phone == null) {
				return fail("请先登录");
			} else if (image == null || image.length == 0) {
				return fail("请选择图片");
			}
			int tid = posts.isEmpty() ? 1 : posts.getFirst().get("tid").getAsInt() + 1;
			JsonObject t = new JsonObject();
			t.addProperty("tid", tid);
			t.addProperty("username", mask(phone));
			t.addProperty("userphoto", "/images/user_0.png");
			for (String k : new String[] {"abstract", "location", "weather", "degree"}) {
				t.addProperty(k, p.getOrDefault(k, ""));
			}
			t.addProperty("createtime", LocalDateTime.now().format(MINUTE));
			t.addProperty("zancount", "0");
			t.addProperty("image", "/upload/" + tid + ".jpg");
			t.addProperty("weblink", "/share/post?tid=" + tid);
			uploads.put("/upload/" + tid + ".jpg", image);
			size(t, image);
			posts.addFirst(t);
			r.addProperty("message", "发布成功");
			return r;
		default:
			return fail("没有该接口: " + path);
		}
	}

	private JsonObject live(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("stationId", id);
		JsonObject s = stations.get(id);
		if (s == null) {
			return o;
		}
		JsonObject l = s.getAsJsonObject("live");
		for (String k : l.keySet()) {
			o.add(k, l.get(k));
		}
		int aqi = l.get("aqi").getAsInt();
		double vis = l.get("visibility").getAsDouble();
		o.addProperty("tempDescDay", WEATHER[l.get("tempCode").getAsInt()]);
		o.addProperty("windDirection", WIND[(int) Math.round(l.get("windAngle").getAsDouble() / 45) % 8]);
		o.addProperty("aqidescription", AQI[aqi <= 200 ? Math.max(0, (aqi - 1) / 50) : aqi <= 300 ? 4 : 5]);
		o.addProperty("visibility", vis + "km");
		o.addProperty("vdescription", vis < 1 ? "差" : vis < 10 ? "一般" : "好");
		LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		o.addProperty("hour", String.valueOf(hour.getHour()));
		o.addProperty("updatetime", hour.format(MINUTE));
		o.addProperty("smallImage", "/images/icon_" + l.get("tempCode").getAsString() + ".png");
		o.addProperty("largeImage", new File(dir, "images/live_" + id + ".png").isFile() ? "/images/live_" + id + ".png" : "");
		return o;
	}

	private JsonObject forecast(int d) {
		JsonObject o = new JsonObject();
		String code = days.get(d).getAsJsonArray().get(0).getAsString();
		o.addProperty("tempCode", code);
		o.addProperty("tempDescDay", WEATHER[Integer.parseInt(code)]);
		return o;
	}

	private double day(int d, int i) {
		return days.get(Math.max(0, Math.min(d, days.size() - 1))).getAsJsonArray().get(i).getAsDouble();
	}

	// the day's lowest at 5:00 and highest at 14:00, following a cosine in between
	private double tempAt(int d, int h) {
		double max = day(d, 1), min = day(d, 2);
		if (h < 5) {
			return day(d - 1, 1) - (day(d - 1, 1) - min) * (1 - Math.cos(Math.PI * (h + 10) / 15)) / 2;
		} else if (h <= 14) {
			return min + (max - min) * (1 - Math.cos(Math.PI * (h - 5) / 9)) / 2;
		}
		return max - (max - day(d + 1, 2)) * (1 - Math.cos(Math.PI * (h - 14) / 15)) / 2;
	}

	// frames of each picture series, oldest first, ending at the latest step (starting at it when ahead)
	private void loops(JsonObject series, JsonObject r) {
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		for (String name : series.keySet()) {
			JsonObject s = series.getAsJsonObject(name);
			int frames = s.get("frames").getAsInt(), step = s.get("step").getAsInt();
			LocalDateTime t = now.minusMinutes((now.getHour() * 60 + now.getMinute()) % step);
			if (!s.has("ahead")) {
				t = t.minusMinutes((long) (frames - 1) * step);
			}
			JsonArray list = new JsonArray();
			for (int i = 1; i <= frames; i++, t = t.plusMinutes(step)) {
				JsonObject o = new JsonObject();
				o.addProperty("imageurl", "/images/" + name + "_" + i + ".png");
				o.addProperty("time", t.format(DateTimeFormatter.ofPattern(step >= 720 ? "dd日HH时" : "HH:mm")));
				list.add(o);
			}
			r.add(name, list);
		}
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * PAGE_SIZE;
		return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
	}

	private static void size(JsonObject t, byte[] image) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
		if (img != null) {
			t.addProperty("imagewidth", String.valueOf(img.getWidth()));
			t.addProperty("imageheight", String.valueOf(img.getHeight()));
		}
	}

	// 13912345678 shows as 139****5678
	private static String mask(String phone) {
		return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	private static double temp(JsonObject s) {
		return s.getAsJsonObject("live").get("temperature").getAsDouble();
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static double km(JsonObject s, double lat, double lon) {
		double lat2 = Math.toRadians(s.get("lat").getAsDouble()), lat1 = Math.toRadians(lat);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(s.get("lon").getAsDouble() - lon) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private static JsonObject fail(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", "0");
		r.addProperty("message", message);
		return r;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> m = new HashMap<>();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// text fields go into p; returns the bytes of the file field
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] file = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (name.find()) {
				byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					file = value;
				} else {
					p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
		}
		return file;
	}

	private JsonElement read(String name) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		}
	}

	private static void html(HttpExchange ex, String body) throws IOException {
		String html = "<html><meta charset=\"utf-8\"><body>" + body + "</body></html>";
		reply(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// one request per connection: the relay folds only the first request line
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, b.length > 0 ? b.length : -1);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
