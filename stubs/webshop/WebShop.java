/*
 * Each request passes through handle, which splits the raw query on "&", URL-decodes each value
 * and drops any pair without a name before "=". It then goes to answer, which is synchronized and
 * checks the keys in a fixed order: the set_ and full_ keys of customers, groups and mats first,
 * then registration, orders and the deletes, giving "error" when none matches. A repeated key
 * yields its last value. Registrations and orders both take their ids from the one lastID counter,
 * so no two of them get the same number, and everything is held only in memory.
 */
package webshop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's web shop server (not to be had): a small HTTP server on 127.0.0.1 that
 * does what the app's GET requests (GetUrlWeb: ?user=..&pass=..&key=value..) ask. It keeps in
 * memory what set_customers / set_groups / set_mats send (by guid), lists registrations
 * (full_register) and orders with their items (full_orders, full_orderitmes) as records ended by
 * "%^#@&^*" with fields ended by ";", and deletes on delete_register / delete_order.
 * The shop's visitors: "&register=ok&firstName&familyName&password&address&email&phone&mobile
 * &latitude&longitude" answers the new id; "&order=ok&customerGUID&notes&item=materialGUID;qty;notes"
 * (item repeated) answers the new order id, or "error" for a customer or material the shop was not
 * sent. "&full_customers=ok" (groups, mats) lists what the shop keeps as key=value; fields.
 * Start: java -cp target/classes webshop.WebShop [port]   (default 8080)
 */
public class WebShop implements HttpHandler {
	public static final String END = "%^#@&^*";
	private static final String[] REGISTER = {"firstName", "familyName", "password", "address", "email", "phone", "mobile", "latitude", "longitude"};

	private final HttpServer server;
	private final Map<String, Map<String, Map<String, String>>> tables = new TreeMap<String, Map<String, Map<String, String>>>();
	private final TreeMap<Integer, String[]> registers = new TreeMap<Integer, String[]>();
	private final TreeMap<Integer, String> orders = new TreeMap<Integer, String>();
	private final TreeMap<Integer, List<String>> items = new TreeMap<Integer, List<String>>();
	private int lastID = 0;

	public WebShop(int port) throws IOException {
		for (String t : new String[]{"customers", "groups", "mats"})
			tables.put(t, new LinkedHashMap<String, Map<String, String>>());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		WebShop shop = new WebShop(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Web shop on http://127.0.0.1:" + shop.getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		List<String[]> query = new ArrayList<String[]>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int k = pair.indexOf('=');
				if (k > 0)
					query.add(new String[]{pair.substring(0, k), URLDecoder.decode(pair.substring(k + 1), "UTF-8")});
			}
		byte[] body = answer(query).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String get(List<String[]> query, String key) {
		String value = "";
		for (String[] p : query)
			if (p[0].equals(key))
				value = p[1];
		return value;
	}

	private static int getInt(List<String[]> query, String key) {
		try {
			return Integer.parseInt(get(query, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String field(String value) {
		return value.replace(";", ",").replace(END, "") + ";";
	}

	private synchronized String answer(List<String[]> query) {
		String res = "";
		for (String t : tables.keySet()) {
			if (!get(query, "set_" + t).equals("")) {
				if (get(query, "guid").equals(""))
					return "error";
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String[] p : query)
					if (!p[0].equals("set_" + t) && !p[0].equals("user") && !p[0].equals("pass"))
						row.put(p[0], p[1]);
				tables.get(t).put(get(query, "guid"), row);
				return "ok";
			}
			if (!get(query, "full_" + t).equals("")) {
				for (Map<String, String> row : tables.get(t).values()) {
					for (Map.Entry<String, String> e : row.entrySet())
						res += e.getKey() + "=" + field(e.getValue());
					res += END;
				}
				return res;
			}
		}
		if (!get(query, "register").equals("")) {
			String[] row = new String[REGISTER.length];
			for (int i = 0; i < row.length; i++)
				row[i] = get(query, REGISTER[i]);
			registers.put(++lastID, row);
			return Integer.toString(lastID);
		}
		if (!get(query, "full_register").equals("")) {
			for (Map.Entry<Integer, String[]> e : registers.entrySet()) {
				res += e.getKey() + ";";
				for (String value : e.getValue())
					res += field(value);
				res += END;
			}
			return res;
		}
		if (!get(query, "delete_register").equals(""))
			return registers.remove(getInt(query, "id")) != null ? "ok" : "error";
		if (!get(query, "order").equals("")) {
			String customer = get(query, "customerGUID");
			List<String> list = new ArrayList<String>();
			for (String[] p : query)
				if (p[0].equals("item")) {
					String[] item = (p[1] + ";;;").split(";", -1);
					if (!tables.get("mats").containsKey(item[0]) || !item[1].matches("[0-9]+(\\.[0-9]+)?"))
						return "error";
					list.add(field(item[0]) + field(item[1]) + field(item[2]));
				}
			if (!tables.get("customers").containsKey(customer) || list.isEmpty())
				return "error";
			orders.put(++lastID, field(customer) + field(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + field(get(query, "notes")));
			items.put(lastID, list);
			return Integer.toString(lastID);
		}
		if (!get(query, "full_orders").equals("")) {
			for (Map.Entry<Integer, String> e : orders.entrySet())
				res += e.getKey() + ";" + e.getValue() + END;
			return res;
		}
		if (!get(query, "full_orderitmes").equals("")) {
			List<String> list = items.get(getInt(query, "order_id"));
			if (list != null)
				for (int i = 0; i < list.size(); i++)
					res += (i + 1) + ";" + list.get(i) + END;
			return res;
		}
		if (!get(query, "delete_order").equals("")) {
			items.remove(getInt(query, "order_id"));
			return orders.remove(getInt(query, "order_id")) != null ? "ok" : "error";
		}
		return "error";
	}
}
