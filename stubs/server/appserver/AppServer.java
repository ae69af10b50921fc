/*
 * Stand-in for the app's server, which can't be had here: a small program on the JDK alone that
 * serves the eight url_* endpoints of src/main/res/values/strings.xml on localhost from its own
 * state in memory. It holds one signed-in user (USER_ID). Each endpoint answers JSON with MsgCode
 * 1, or MsgCode 0 and a Msg when the request lacks what it needs.
 *
 * Start it by hand with: java stubs/server/appserver/AppServer.java [port]   (port 8089 if none)
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppServer {

	public static final int PORT = 8089;
	public static final String USER_ID = "10001";
	/** The WeChat partner whose key signs the prepays. */
	public static final String WX_APP_ID = "wx0000000000000001";
	public static final String WX_PARTNER_ID = "1900000001";
	public static final String WX_APP_KEY = "stand-in-app-key";
	public static final int INVOICE_PRICE = 20;

	/** province id, province, city id, city: the areas that the app's area picker lists too */
	private static final Object[][] AREAS = { { 1, "北京", 101, "朝阳" }, { 1, "北京", 102, "海淀" },
			{ 2, "上海", 201, "浦东" }, { 3, "广东", 301, "广州" }, { 3, "广东", 302, "深圳" } };

	private final HttpServer server;
	private Object[] area = AREAS[0];
	private final String subjectName = "会计类";
	private Map<String, String> invoice;
	private final Set<String> cancelledOrders = new HashSet<String>();
	private final Set<String> invoiceOrders = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("serving http://localhost:" + server.server.getAddress().getPort() + "/api/");
	}

	public static AppServer start(int port) throws IOException {
		return new AppServer(port);
	}

	private AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", exchange -> {
			try {
				Map<String, String> params = params(exchange);
				CharSequence answer = answer(exchange.getRequestURI().getPath(), params);
				byte[] body = (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} catch (RuntimeException e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Whether the order was told that it needs an invoice. */
	public synchronized boolean needsInvoice(String orderNo) {
		return invoiceOrders.contains(orderNo);
	}

	private synchronized CharSequence answer(String path, Map<String, String> p) {
		switch (path) {
		case "/api/User/GetUserSubjectAndArea":
			if (!USER_ID.equals(p.get("UserId"))) {
				return fail("用户未登录");
			}
			return json("MsgCode", 1, "UserSubjectAndArea", json("ExamLocationId", area[0], "Province", area[1],
					"CityId", area[2], "City", area[3], "SubjectName", subjectName));
		case "/api/User/UpdateUserArea":
			for (Object[] known : AREAS) {
				if (known[0].toString().equals(p.get("LocationId")) && known[2].toString().equals(p.get("CityID"))) {
					area = known;
					return json("MsgCode", 1);
				}
			}
			return fail("没有这个地区");
		case "/api/Invoice/GetUserInvoice":
			if (invoice == null) {
				return json("MsgCode", 1);
			}
			return json("MsgCode", 1, "UserInvoice", json("InvoiceTitleType", Integer.valueOf(invoice.get("InvoiceTitleType")),
					"InvoiceType", Integer.valueOf(invoice.get("InvoiceType")), "InvoiceAddress", invoice.get("InvoiceAddress"),
					"InvoicePersonName", invoice.get("InvoicePersonName"), "InvoiceTel", invoice.get("InvoiceTel"),
					"InvoiceCompany", invoice.get("InvoiceCompany")));
		case "/api/Invoice/SaveUserInvoice":
			String missing = missing(p, "InvoiceTitleType", "InvoiceType", "InvoiceAddress", "InvoicePersonName", "InvoiceTel");
			if (missing == null && "1".equals(p.get("InvoiceTitleType"))) {
				missing = missing(p, "InvoiceCompany");
			}
			if (missing != null) {
				return fail("缺少" + missing);
			}
			if (!p.get("InvoiceTitleType").matches("[01]") || !p.get("InvoiceType").matches("[012]")) {
				return fail("发票抬头或类型不正确");
			}
			if (!p.get("InvoiceTel").matches("1\\d{10}")) {
				return fail("手机号码格式不正确");
			}
			invoice = new HashMap<String, String>(p);
			invoice.putIfAbsent("InvoiceCompany", "");
			return json("MsgCode", 1);
		case "/api/Invoice/InvoiceSwitch":
			return json("MsgCode", 1, "IsNeedInvoice", 1, "InvoicePrice", INVOICE_PRICE,
					"InvoiceTips", "发票费用" + INVOICE_PRICE + "元，随教材一同寄出");
		case "/api/Invoice/UserNeedInvoice":
			String refused = orderRefused(p, "OrderNo");
			if (refused == null && invoice == null) {
				refused = "未填写发票信息";
			}
			if (refused != null) {
				return fail(refused);
			}
			invoiceOrders.add(p.get("OrderNo"));
			return json("MsgCode", 1);
		case "/api/Pay/WxOrderSign":
			refused = orderRefused(p, "OrderNo", "NotifyAsync");
			if (refused != null) {
				return fail(refused);
			}
			byte[] random = new byte[16];
			new SecureRandom().nextBytes(random);
			String nonce = hex(random);
			String prepayId = "wx" + sha1(p.get("OrderNo") + nonce).substring(0, 30);
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String sign = sha1("appid=" + WX_APP_ID + "&appkey=" + WX_APP_KEY + "&noncestr=" + nonce
					+ "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + timestamp);
			return json("MsgCode", 1, "PayPartnerInfoNew", json("AppId", WX_APP_ID, "WxPartnerId", WX_PARTNER_ID,
					"PrePayId", prepayId, "NonceStr", nonce, "Timestamp", timestamp, "Package", "Sign=WXPay", "Sign", sign));
		case "/api/Webcast/WebcastOrderCancel":
			refused = orderRefused(p, "OrderNo");
			if (refused != null) {
				return fail(refused);
			}
			cancelledOrders.add(p.get("OrderNo"));
			return json("MsgCode", 1);
		default:
			return null;
		}
	}

	/** Why a request on an order is refused: a field missing, or the order cancelled; null if neither. */
	private String orderRefused(Map<String, String> p, String... names) {
		String missing = missing(p, names);
		if (missing != null) {
			return "缺少" + missing;
		}
		return cancelledOrders.contains(p.get("OrderNo")) ? "订单已取消" : null;
	}

	private static String missing(Map<String, String> p, String... names) {
		for (String name : names) {
			if (p.get(name) == null || p.get(name).isEmpty()) {
				return name;
			}
		}
		return null;
	}

	/** The query's and a form body's fields. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String fields : new String[] { query, body.toString("UTF-8") }) {
			if (fields == null || fields.isEmpty()) {
				continue;
			}
			for (String field : fields.split("&")) {
				int eq = field.indexOf('=');
				String name = eq < 0 ? field : field.substring(0, eq);
				params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static StringBuilder fail(String msg) {
		return json("MsgCode", 0, "Msg", msg);
	}

	/** A JSON object of name, value pairs; a value that is a Number or an object made here stays as it is. */
	private static StringBuilder json(Object... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			json.append(i == 0 ? "" : ",").append(quote(pairs[i].toString())).append(':');
			boolean raw = value instanceof Number || value instanceof StringBuilder;
			json.append(raw ? value.toString() : quote(value.toString()));
		}
		return json.append('}');
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static String sha1(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
