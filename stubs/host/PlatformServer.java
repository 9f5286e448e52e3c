/*
 * Stand-in for the platform's servers, which are not rebuilt: the web server (web.obtarel.example),
 * the API server (api.obtarel.example) and the notice server (alerts.example). The hosts file beside
 * this maps them to 127.0.0.1; this plain stand-in listens on port 80 of the address the API
 * server's name resolves to (com.sun.net.httpserver) and does, from its own state, the work the
 * SDK's calls need: the sign-in check, score registration, the common info (group id, unread
 * messages), the notices and their icon, and a plain page for any other path. Tests set its state
 * through its public methods.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PlatformServer {
	/** The game of src/main/res/xml/market.xml. */
	public static final String GAME_ID = "12012345";
	public static final String GAME_KEY = "5f2c9e1a7b3d4c60";
	/**
	 * Robolectric loads this class once per sandbox; the bound server is kept in the system properties so
	 * that a later sandbox's start() hands the port over instead of failing to bind.
	 */
	private static final String RUNNING = "host.PlatformServer";
	private static PlatformServer instance;

	/** A score the server recorded. */
	public static class Score {
		public final String userId, score, scoreStr;

		Score(String userId, String score, String scoreStr) {
			this.userId = userId;
			this.score = score;
			this.scoreStr = scoreStr;
		}
	}

	private final HttpServer server;
	private String gameId, gameKey, groupId;
	private int unread;
	private final Map<String, String> userOfDevice = new HashMap<>();
	private final Map<String, String> userOfSession = new HashMap<>();
	private final List<Score> scores = new ArrayList<>();
	private final List<Map<String, Object>> notices = new ArrayList<>();
	private byte[] icon;

	/** Starts the server once per JVM and returns it. */
	public static synchronized PlatformServer start() throws IOException {
		if (instance == null) {
			Object running = System.getProperties().get(RUNNING);
			if (running != null) {
				((HttpServer) running).stop(0);
			}
			instance = new PlatformServer();
			System.getProperties().put(RUNNING, instance.server);
		}
		return instance;
	}

	private PlatformServer() throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.obtarel.example"), 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Back to the game of market.xml, no users, scores or notices, no group, no unread messages. */
	public synchronized void reset() {
		gameId = GAME_ID;
		gameKey = GAME_KEY;
		groupId = "";
		unread = 0;
		userOfDevice.clear();
		userOfSession.clear();
		scores.clear();
		notices.clear();
	}

	/** The game the server knows: sign-in needs its id, a score its key. */
	public synchronized void setGame(String gameId, String gameKey) {
		this.gameId = gameId;
		this.gameKey = gameKey;
	}

	/** What /_get_common_info answers. */
	public synchronized void setCommonInfo(String groupId, int unread) {
		this.groupId = groupId;
		this.unread = unread;
	}

	/** Adds a notice; its page is http://alerts.example/_notice?notice_id=id, its icon the server's own. */
	public synchronized void addNotice(int noticeId, String title, int showCount, int priority, int timeInterval) {
		Map<String, Object> n = new HashMap<>();
		n.put("notice_id", String.valueOf(noticeId));
		n.put("title", title);
		n.put("show_count", showCount);
		n.put("priority", priority);
		n.put("icon_url", "http://alerts.example/_notice_icon.png?notice_id=" + noticeId);
		n.put("notice_url", "http://alerts.example/_notice?notice_id=" + noticeId);
		n.put("notice_url2", "");
		n.put("time_interval", timeInterval);
		notices.add(n);
	}

	public synchronized List<Score> getScores() {
		return new ArrayList<>(scores);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		synchronized (this) {
			if (path.equals("/_login")) {
				signIn(ex, q);
			} else if (path.equals("/_score_reg_sdk")) {
				registerScore(ex, q);
			} else if (path.equals("/_get_common_info")) {
				Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String body = !gameId.equals(form.get("game_id")) ? "{}"
						: "{\"group_id\":" + json(groupId) + ",\"mm_left\":" + json(String.valueOf(unread)) + "}";
				send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/_get_notice")) {
				send(ex, 200, "application/json", noticeList(Integer.parseInt(q.get("notice_id"))));
			} else if (path.equals("/_notice_icon.png")) {
				send(ex, 200, "image/png", icon());
			} else {
				send(ex, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Finds or creates the user of the device, opens a session and redirects to the ngcore sign-in command. */
	private void signIn(HttpExchange ex, Map<String, String> q) throws IOException {
		if (!gameId.equals(q.get("game_id"))) {
			send(ex, 403, "text/plain", "unknown game".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String user = userOfDevice.computeIfAbsent(q.get("device_id"), d -> String.valueOf(100001 + userOfDevice.size()));
		String session = UUID.randomUUID().toString().replace("-", "");
		userOfSession.put(session, user);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + session + "; Path=/");
		redirect(ex, "ngcore:///login?status=ok&user_id=" + user + "&session_id=" + session);
	}

	/** Records the score when chk is the game key and hash the digest of score, key and the session's user. */
	private void registerScore(HttpExchange ex, Map<String, String> q) throws IOException {
		String user = userOfSession.get(cookie(ex, "sid"));
		String score = q.get("score");
		if (user != null && gameKey.equals(q.get("chk")) && sha1(score + gameKey + user).equals(q.get("hash"))) {
			scores.add(new Score(user, score, q.get("score_str")));
			redirect(ex, "ngcore:///send_score?send_complete=1");
		} else {
			redirect(ex, "ngcore:///send_score");
		}
	}

	/** The notices above lastRead, highest priority first, as {"List":[...]}. */
	private byte[] noticeList(int lastRead) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> n : notices) {
			if (Integer.parseInt((String) n.get("notice_id")) > lastRead) {
				list.add(n);
			}
		}
		list.sort((a, b) -> (Integer) b.get("priority") - (Integer) a.get("priority"));
		StringBuilder out = new StringBuilder("{\"List\":[");
		for (Map<String, Object> n : list) {
			out.append(out.charAt(out.length() - 1) == '[' ? "{" : ",{");
			String sep = "";
			for (Map.Entry<String, Object> e : n.entrySet()) {
				Object v = e.getValue();
				out.append(sep).append(json(e.getKey())).append(':').append(v instanceof String ? json((String) v) : v);
				sep = ",";
			}
			out.append('}');
		}
		return out.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] icon() throws IOException {
		if (icon == null) {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 32; y++) {
				for (int x = 0; x < 32; x++) {
					image.setRGB(x, y, Color.ORANGE.getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			icon = png.toByteArray();
		}
		return icon;
	}

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		for (String c : header == null ? new String[0] : header.split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name)) {
				return kv[1];
			}
		}
		return null;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().add("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
