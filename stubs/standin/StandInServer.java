// Stand-in for the two servers the app talks to, which can't be had here: the app's own server
// (POST /dialback/<method>, {"request":{...}} in, {"response":{...}} out) and the VoIP platform
// (POST /rest/<path>, flat JSON in, {"resp":{...}} out), plus the update packages under /download/
// and the flow-deposit page (GET /dialback/flow).
// State lives in memory; recharge cards and the newest version come from stubs/standin/standin.properties.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class StandInServer implements HttpHandler {
	private static final String DATA = "stubs/standin/";
	private static final int SIGN_POINTS = 10, SHARE_POINTS = 20, CALL_SECONDS = 60;
	private static final BigDecimal CALL_FEE = new BigDecimal("0.29");
	private static StandInServer running;

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Properties data = new Properties();
	private final Map<String, Account> accounts = new HashMap<>();	// by phone
	private final Map<String, String> clients = new HashMap<>();	// platform: mobile -> client number
	private final Set<String> usedCards = new HashSet<>();
	private final Set<String> freeCashDevices = new HashSet<>();
	private final Map<String, String> sms = new HashMap<>();
	private int downloads, orders;

	private static class Account {
		String uuid, phone, password, inviter;
		boolean loggedIn;
		BigDecimal balance = BigDecimal.ZERO;
		int points;
		String signDay;
		long lastCall;
		Map<Integer, String> shareDays = new HashMap<>();
		List<Map<String, Object>> deposits = new ArrayList<>(), pointRows = new ArrayList<>(),
				invites = new ArrayList<>(), bills = new ArrayList<>();
	}

	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				running = new StandInServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		start();
		System.out.println("[standin] serving http://127.0.0.1:8089/dialback/, /rest/ and /download/");
	}

	private StandInServer() throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA + "standin.properties"), "UTF-8")) {
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		synchronized (StandInServer.class) {
			server.stop(0);
			if (running == this) {
				running = null;
			}
		}
	}

	// The text of the last SMS sent to a phone, or null
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	public synchronized int downloadCount() {
		return downloads;
	}

	public synchronized int orderCount() {
		return orders;
	}

	// Gives an account points at once, as many days of sign-ins and shares would
	public synchronized void givePoints(String phone, int points) {
		accounts.get(phone).points += points;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply = null;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/download/")) {
			File file = new File(DATA + "download/" + new File(path).getName());
			if (file.isFile()) {
				reply = Files.readAllBytes(file.toPath());
				type = "application/vnd.android.package-archive";
			}
		} else if (path.equals("/dialback/flow")) {
			reply = "<html><head><meta charset=\"utf-8\"><title>流量充值</title></head><body><h1>流量充值</h1></body></html>"
					.getBytes("UTF-8");
			type = "text/html; charset=utf-8";
		} else if (path.startsWith("/dialback/") || path.startsWith("/rest/")) {
			JsonObject in = gson.fromJson(new InputStreamReader(ex.getRequestBody(), "UTF-8"), JsonObject.class);
			Object out = path.startsWith("/rest/") ? rest(path.substring(6), in)
					: app(path.substring(10), in.getAsJsonObject("request"));
			if (out != null) {
				reply = gson.toJson(out).getBytes("UTF-8");
			}
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	private Object app(String method, JsonObject q) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Account a = accounts.get(str(q, "phone"));
		switch (method) {
		case "register": {
			if (a != null) {
				return fail("20000", "该手机号已注册");
			}
			String code = str(q, "invitecode");
			Account inviter = byUuid(code);
			if (code != null && code.length() > 0 && inviter == null) {
				return fail("20006", "邀请人不存在");
			}
			a = new Account();
			a.uuid = str(q, "uuid");
			a.phone = str(q, "phone");
			a.password = str(q, "password");
			if (inviter != null) {
				a.inviter = inviter.phone;
				inviter.invites.add(map("time", now(), "phone", a.phone));
			}
			accounts.put(a.phone, a);
			return ok(null);
		}
		case "login": {
			if (a == null || !a.password.equals(str(q, "password"))) {
				return fail("10000", "手机号或密码错误");
			}
			int flag = !a.loggedIn && a.inviter != null ? 1 : 0;
			a.loggedIn = true;
			return ok(map("uuid", a.uuid, "phone", a.phone, "flag", flag, "inviter_phone", flag == 1 ? a.inviter : null));
		}
		case "getAccount":
			return a == null ? fail("10000", "账号不存在") : ok(null);
		case "resetPasswd":
			if (a == null) {
				return fail("10000", "账号不存在");
			}
			a.password = str(q, "password");
			return ok(null);
		case "lastVersion":
			if (!data.getProperty("version.packagename").equals(str(q, "packagename"))) {
				return fail("50000", "软件包名不匹配");
			}
			return ok(map("versioncode", Integer.parseInt(data.getProperty("version.code")),
					"versionname", data.getProperty("version.name"),
					"description", data.getProperty("version.description"),
					"url", "http://127.0.0.1:8089/download/" + data.getProperty("version.file")));
		case "downloadStat":
			downloads++;
			System.out.println("[standin] download " + downloads + " of " + str(q, "packagename") + " " + str(q, "versioncode"));
			return ok(null);
		case "createOrder": {
			orders++;
			String orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders);
			System.out.println("[standin] order " + orderno + ": " + str(q, "productname") + " " + q.get("facevalue") + " for " + q.get("cost"));
			return ok(map("orderno", orderno));
		}
		}
		// the calls below name the account by its uuid
		a = byUuid(str(q, "uuid"));
		if (a == null) {
			return fail("10000", "账号不存在");
		}
		switch (method) {
		case "balance":
			return ok(map("balance", money(a.balance), "points", String.valueOf(a.points), "issign", today.equals(a.signDay) ? 1 : 0));
		case "freeCash":
			if (!freeCashDevices.add(str(q, "imei"))) {
				return fail("40000", "该设备已领取过");
			}
			a.balance = a.balance.add(new BigDecimal(q.get("amount").getAsInt()));
			return ok(null);
		case "deposit": {
			String cardno = str(q, "cardno");
			String card = data.getProperty("card." + cardno);
			if (card == null) {
				return fail("30000", "充值卡不存在");
			}
			if (card.equals("invalid")) {
				return fail("30002", "充值卡已失效");
			}
			if (card.equals("used") || !usedCards.add(cardno)) {
				return fail("30001", "充值卡已使用");
			}
			BigDecimal amount = new BigDecimal(card);
			a.balance = a.balance.add(amount);
			a.deposits.add(map("time", now(), "amount", money(amount), "cardno", cardno));
			return ok(map("amount", money(amount)));
		}
		case "exchange": {
			int used = q.get("usedpoints").getAsInt();
			if (a.points < used) {
				return fail("60000", "积分不足");
			}
			a.points -= used;
			a.balance = a.balance.add(new BigDecimal(q.get("fee").getAsInt()));
			a.pointRows.add(map("time", now(), "points", "-" + used, "reason", "兑换话费"));
			return ok(map("points", String.valueOf(a.points)));
		}
		case "sign":
			if (today.equals(a.signDay)) {
				return fail("70000", "今天已签到");
			}
			a.signDay = today;
			addPoints(a, SIGN_POINTS, "签到");
			return ok(map("points", String.valueOf(a.points)));
		case "share":
			if (today.equals(a.shareDays.put(q.get("source").getAsInt(), today))) {
				return fail("80000", "今天已分享过");
			}
			addPoints(a, SHARE_POINTS, "分享");
			return ok(null);
		case "callState":
			return ok(map("state", a.lastCall == 0 ? 0 : System.currentTimeMillis() < a.lastCall + CALL_SECONDS * 1000 ? 1 : 2));
		case "depositRecond":
			return records(a.deposits, q);
		case "pointsRecond":
			return records(a.pointRows, q);
		case "inviteRecond":
			return records(a.invites, q);
		case "phoneBill": {
			Map<String, Object> reply = records(a.bills, q);
			BigDecimal feesum = BigDecimal.ZERO;
			for (Map<String, Object> row : a.bills) {
				if (inWindow(row, q)) {
					feesum = feesum.add(new BigDecimal((String) row.get("fee")));
				}
			}
			((Map<String, Object>) reply.get("response")).put("feesum", money(feesum));
			return reply;
		}
		}
		return null;
	}

	private Object rest(String path, JsonObject q) {
		String code = "000000", mobile = str(q, "mobile"), client = null;
		switch (path) {
		case "findClientByMobile":
			client = clients.get(mobile);
			if (client == null) {
				code = "100007";
			}
			break;
		case "createClient":
			if (clients.containsKey(mobile)) {
				code = "103114";
			} else {
				client = String.valueOf(80000001 + clients.size());
				clients.put(mobile, client);
			}
			break;
		// No message is sent here: the text is built around param, kept as the last SMS for the to
		// number so lastSms can read it, and printed.
		case "templateSMS": {
			String text = "您的验证码是" + str(q, "param") + "，请勿告诉他人。";
			sms.put(str(q, "to"), text);
			System.out.println("[standin] SMS to " + str(q, "to") + ": " + text);
			break;
		}
		// No phone rings here: the request is only printed. If an account's uuid equals
		// fromClient, that account is billed a fixed 60 seconds at 0.29. callState then reports 1
		// for that minute and 2 after it.
		case "callback": {
			String from = str(q, "fromClient");
			if (!clients.containsValue(from)) {
				code = "103107";
				break;
			}
			System.out.println("[standin] call-back: " + str(q, "fromSerNum") + " rings client " + from
					+ ", then " + str(q, "toSerNum") + " rings " + str(q, "to"));
			Account a = byUuid(from);
			if (a != null) {
				a.lastCall = System.currentTimeMillis();
				a.balance = a.balance.subtract(CALL_FEE);
				a.bills.add(map("called", str(q, "to"), "time", now(), "duration", CALL_SECONDS, "fee", money(CALL_FEE)));
			}
			break;
		}
		default:
			return null;
		}
		Map<String, Object> resp = map("respCode", code);
		if (client != null) {
			resp.put("client", map("clientNumber", client, "mobile", mobile));
		}
		return map("resp", resp);
	}

	private Account byUuid(String uuid) {
		for (Account a : accounts.values()) {
			if (a.uuid.equals(uuid)) {
				return a;
			}
		}
		return null;
	}

	private void addPoints(Account a, int points, String reason) {
		a.points += points;
		a.pointRows.add(map("time", now(), "points", "+" + points, "reason", reason));
	}

	// rows whose day lies in [starttime, stoptime] (yyyy-MM-dd), newest first; 10000 when none
	private Map<String, Object> records(List<Map<String, Object>> rows, JsonObject q) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (inWindow(row, q)) {
				found.add(0, row);
			}
		}
		return found.isEmpty() ? fail("10000", "没有记录") : ok(found);
	}

	private static boolean inWindow(Map<String, Object> row, JsonObject q) {
		String day = ((String) row.get("time")).substring(0, 10);
		return day.compareTo(str(q, "starttime")) >= 0 && day.compareTo(str(q, "stoptime")) <= 0;
	}

	private static Map<String, Object> ok(Object content) {
		return map("response", map("succeed", "1", "errorCode", "", "errorInfo", "", "content", content));
	}

	private static Map<String, Object> fail(String code, String info) {
		return map("response", map("succeed", "0", "errorCode", code, "errorInfo", info));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String str(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
