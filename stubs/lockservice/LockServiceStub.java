/*
 * Stand-in for the lock vendor's hotel lock web service (LockService.asmx), which BidaCardServer
 * posts to and which cannot be had here. It answers on loopback, in the reply shape BidaCardServer
 * parses, and packs card data in a layout of its own: a tag byte for the kind of card, then for
 * each field a length nibble and that many hex digits, padded with zeros to the block's size.
 * Run by hand: java lockservice.LockServiceStub PORT HOTEL_PASSWORD
 */
package lockservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LockServiceStub implements HttpHandler {
	private static final String[] KINDS = { "GuestCardInfo", "GuestLiftInfo", "GuestPowerSwitchInfo" };
	private static final String[] TAGS = { "B1", "B2", "B3" };
	private static final int[] SIZES = { 32, 48, 16 };
	private static final String[][] FIELDS = {
			{ "CardNo", "GuestSn", "GuestIdx", "DoorID", "SuitDoor", "PubDoor", "BeginTime", "EndTime" },
			{ "CardNo", "BeginTime", "EndTime", "MaxAddr", "LiftData" },
			{ "DoorID", "EndTime", "SystemID" } };

	private final String hotelPwd;

	public LockServiceStub(String hotelPwd) {
		this.hotelPwd = hotelPwd;
	}

	/** Starts the service on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port, String hotelPwd) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/LockService.asmx/", new LockServiceStub(hotelPwd));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/LockService.asmx/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		String reply;
		try {
			reply = answer(method, readForm(exchange.getRequestBody())).toString();
		} catch (JSONException e) {
			reply = "{\"Code\":-1,\"Message\":\"\",\"Data\":\"\"}";
		}
		if (method.startsWith("Resolve")) // the service answers a resolve call with a one-object array
			reply = "[" + reply + "]";
		reply = reply.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + reply
				+ "</string>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;)
			buf.write(chunk, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private JSONObject answer(String method, Map<String, String> form) throws JSONException {
		if (method.equals("SerialNoFromNow"))
			return reply(0, "", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
		int kind = Arrays.asList(KINDS).indexOf(method.replaceFirst("^(Get|Resolve)", ""));
		if (kind < 0 || method.equals(KINDS[kind]))
			return reply(1, "Unknown method " + method, "");
		if (!hotelPwd.equals(form.get("HotelPwd")))
			return reply(2, "Wrong hotel password", "");
		if (method.startsWith("Get")) {
			String card = pack(kind, form);
			return card == null ? reply(3, "Values do not fit the " + KINDS[kind] + " block", "")
					: reply(0, "", card);
		}
		JSONObject data = unpack(kind, form.get("CardInfo"));
		return data == null ? reply(4, "Not a " + KINDS[kind] + " card", "") : reply(0, "", data);
	}

	private static JSONObject reply(int code, String message, Object data) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("Code", code);
		obj.put("Message", message);
		obj.put("Data", data);
		return obj;
	}

	/** The card's bytes as upper-case hex, or null when a value is no hex number or the block is too small. */
	private static String pack(int kind, Map<String, String> form) {
		StringBuilder hex = new StringBuilder(TAGS[kind]);
		for (String field : FIELDS[kind]) {
			String value = form.containsKey(field) ? form.get(field) : "";
			if (!value.matches("[0-9A-Fa-f]{0,15}"))
				return null;
			hex.append(Integer.toHexString(value.length()).toUpperCase()).append(value.toUpperCase());
		}
		if (hex.length() > SIZES[kind] * 2)
			return null;
		while (hex.length() < SIZES[kind] * 2)
			hex.append('0');
		return hex.toString();
	}

	private static JSONObject unpack(int kind, String hex) throws JSONException {
		hex = hex == null ? "" : hex.toUpperCase();
		if (hex.length() != SIZES[kind] * 2 || !hex.startsWith(TAGS[kind]))
			return null;
		JSONObject data = new JSONObject();
		int pos = 2;
		for (String field : FIELDS[kind]) {
			int len = pos < hex.length() ? Character.digit(hex.charAt(pos), 16) : -1;
			if (len < 0 || pos + 1 + len > hex.length())
				return null;
			data.put(field, hex.substring(pos + 1, pos + 1 + len));
			pos += 1 + len;
		}
		return data;
	}
}
