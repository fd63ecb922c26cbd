/* Stand-in server pages (catalogue, schemes, orders and distributors); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * State: "categories" (products with price per piece, mrp, div = division, ipk/opk = pieces per inner/outer pack),
 * "schemes", "distributors" (divs and rtids they serve, chq, outstand, location), "orders" (retail orders:
 * oid, un, outid, date dd/MM/yyyy, dtdel, msg, lines [{pid, qty, amt, did, scid}], amount), "srorders"
 * (distributor orders: oid, un, did, date, dtdel, ptm, msg, invoiceno, lines [{pid, qty, unit, rmk, scid, amt}],
 * amount) and "distvisits" (un, did, lat, log, in_out_flag, isoffline_flag, mob_time, listfile [{filename}]).
 */
final class OrderPages {
	private OrderPages() {
	}

	static void register(StandInServer server) {
		server.page("updateCategoryProduct.aspx", request -> catalogue(server));
		server.page("updatescheme.aspx", request -> {
			JsonObject reply = StandInServer.ok();
			reply.add("listscheme", server.list("schemes").deepCopy());
			return reply;
		});
		server.page("UpdateDistributorSEDsr.aspx", request -> divisions(server, request));
		server.page("NewOrderCheck_In_Req_DSR.aspx", request -> {
			JsonObject outlet = StandInServer.find(server.list("outlets"), "outid", StandInServer.text(request, "outid"), true);
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			// checked in today: a visit "in" at the outlet (GetRetailerVisitLocation.aspx, state "retailerVisits")
			String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
			for (JsonElement e : server.list("retailerVisits")) {
				JsonObject visit = e.getAsJsonObject();
				if (StandInServer.mine(visit, request) && StandInServer.text(visit, "outid").equals(StandInServer.text(outlet, "outid"))
						&& StandInServer.text(visit, "in_out_flag").equals("in") && StandInServer.text(visit, "mob_time").startsWith(today)) {
					return StandInServer.ok();
				}
			}
			return StandInServer.fail("You have not checked in at this outlet. Take the order anyway?");
		});
		server.page("submitorder.aspx", request -> saveOrder(server, request, false));
		server.page("updateorder.aspx", request -> saveOrder(server, request, true));
		server.page("CheckEditOrder.aspx", request -> {
			JsonObject order = ownOrder(server, request, "oid");
			if (order == null) {
				return StandInServer.fail("Order not found");
			}
			if (passed(order)) {
				return StandInServer.fail("Can not edit order, Date is passed.");
			}
			return StandInServer.ok();
		});
		server.page("vieworder.aspx", request -> viewOrder(server, request));
		server.page("recentorder.aspx", request -> {
			JsonArray list = new JsonArray();
			for (JsonObject order : newestFirst(server.list("orders"))) {
				if (StandInServer.mine(order, request) && StandInServer.text(order, "outid").equals(StandInServer.text(request, "outid"))) {
					JsonObject row = new JsonObject();
					row.addProperty("oid", StandInServer.text(order, "oid"));
					row.addProperty("amt", StandInServer.text(order, "amount"));
					row.addProperty("qty", totalQty(order));
					row.addProperty("dto", StandInServer.text(order, "date"));
					list.add(row);
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listorder", list);
			return reply;
		});
		server.page("searchDateOrder.aspx", request -> {
			JsonArray list = new JsonArray();
			for (JsonObject order : newestFirst(server.list("orders"))) {
				if (StandInServer.mine(order, request) && StandInServer.text(order, "date").equals(StandInServer.text(request, "dto"))) {
					JsonObject outlet = StandInServer.find(server.list("outlets"), "outid", StandInServer.text(order, "outid"), true);
					JsonObject row = new JsonObject();
					row.addProperty("oid", StandInServer.text(order, "oid"));
					row.addProperty("amt", StandInServer.text(order, "amount"));
					row.addProperty("out", outlet == null ? StandInServer.text(order, "outid") : StandInServer.text(outlet, "out"));
					list.add(row);
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listorder", list);
			return reply;
		});

		server.page("updatedistributorSR.aspx", request -> server.listed("listdist", "distributors", "did", "dnm"));
		server.page("GetDistributorVisitLocation.aspx", request -> {
			if (StandInServer.find(server.list("distributors"), "did", StandInServer.text(request, "distcode"), true) == null) {
				return StandInServer.fail("Distributor not found");
			}
			JsonObject visit = new JsonObject();
			visit.addProperty("un", StandInServer.text(request, "un"));
			visit.addProperty("did", StandInServer.text(request, "distcode"));
			for (String key : new String[] {"lat", "log", "in_out_flag", "isoffline_flag", "mob_time"}) {
				visit.addProperty(key, StandInServer.text(request, key));
			}
			JsonArray files = request.has("listfile") ? request.getAsJsonArray("listfile") : new JsonArray();
			for (JsonElement e : files) {
				String name = StandInServer.text(e.getAsJsonObject(), "filename");
				if (!server.files.containsKey(name)) {
					return StandInServer.fail("Selfie " + name + " was not uploaded");
				}
			}
			visit.add("listfile", files.deepCopy());
			server.list("distvisits").add(visit);
			return StandInServer.ok();
		});
		server.page("SendDistributorLocation.aspx", request -> {
			JsonObject distributor = StandInServer.find(server.list("distributors"), "did", StandInServer.text(request, "distcode"), true);
			if (distributor == null) {
				return StandInServer.fail("Distributor not found");
			}
			distributor.addProperty("latitude", StandInServer.text(request, "latitude"));
			distributor.addProperty("longitude", StandInServer.text(request, "longitude"));
			return StandInServer.ok();
		});
		server.page("CheckMRGOrderValueSR.aspx", request -> {
			JsonArray lines = new JsonArray();
			String error = srLines(server, request, lines);
			if (error != null) {
				return StandInServer.fail(error);
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("ordervalue", sum(lines));
			return reply;
		});
		server.page("submitmanagerorderSR.aspx", request -> {
			if (server.user(request) == null) {
				return StandInServer.fail("Invalid user name or password");
			}
			JsonObject distributor = StandInServer.find(server.list("distributors"), "did", StandInServer.text(request, "did"), true);
			if (distributor == null) {
				return StandInServer.fail("Distributor not found");
			}
			JsonArray lines = new JsonArray();
			String error = srLines(server, request, lines);
			if (error == null && StandInServer.date(StandInServer.text(request, "dto")) == null) {
				error = "Enter the order date";
			}
			if (error != null) {
				return StandInServer.fail(error);
			}
			JsonObject order = new JsonObject();
			order.addProperty("oid", StandInServer.nextId(server.list("srorders"), "oid", 5001));
			order.addProperty("un", StandInServer.text(request, "un"));
			order.addProperty("did", StandInServer.text(request, "did"));
			order.addProperty("date", StandInServer.text(request, "dto"));
			order.addProperty("dtdel", StandInServer.text(request, "dtdel"));
			order.addProperty("ptm", StandInServer.text(request, "ptm"));
			order.addProperty("msg", StandInServer.text(request, "msg"));
			order.addProperty("invoiceno", "");
			order.addProperty("amount", sum(lines));
			order.add("lines", lines);
			server.list("srorders").add(order);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("oid", StandInServer.text(order, "oid"));
			reply.addProperty("amt", StandInServer.text(order, "amount"));
			reply.addProperty("chq", StandInServer.text(distributor, "chq"));
			reply.addProperty("outstand", StandInServer.text(distributor, "outstand"));
			return reply;
		});
		server.page("recentmanagerorderSR.aspx", request -> {
			JsonArray list = new JsonArray();
			for (JsonObject order : newestFirst(server.list("srorders"))) {
				if (StandInServer.mine(order, request) && StandInServer.text(order, "did").equals(StandInServer.text(request, "did"))) {
					JsonObject row = new JsonObject();
					row.addProperty("oid", StandInServer.text(order, "oid"));
					row.addProperty("amt", StandInServer.text(order, "amount"));
					row.addProperty("odt", StandInServer.text(order, "date"));
					row.addProperty("invoiceno", StandInServer.text(order, "invoiceno"));
					list.add(row);
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listorder", list);
			return reply;
		});
		server.page("viewmanagerorderSR.aspx", request -> {
			JsonObject order = StandInServer.find(server.list("srorders"), "oid", StandInServer.text(request, "oid"), true);
			if (order == null) {
				return StandInServer.fail("Order not found");
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("dto", StandInServer.text(order, "date"));
			reply.addProperty("dtdel", StandInServer.text(order, "dtdel"));
			reply.addProperty("amt", StandInServer.text(order, "amount"));
			reply.addProperty("msg", StandInServer.text(order, "msg"));
			JsonArray list = new JsonArray();
			for (JsonElement e : order.getAsJsonArray("lines")) {
				JsonObject line = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				for (String key : new String[] {"pid", "qty", "unit", "scid"}) {
					row.addProperty(key, StandInServer.text(line, key));
				}
				row.addProperty("productname", field(server.product(StandInServer.text(line, "pid")), "prd"));
				list.add(row);
			}
			reply.add("listprod", list);
			return reply;
		});
	}

	/** listcat [{cid, cat, listpord [{pid, prd, amt, div, mrp}] or "" when the category has none}]. */
	private static JsonObject catalogue(StandInServer server) {
		JsonArray listcat = new JsonArray();
		for (JsonElement e : server.list("categories")) {
			JsonObject category = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("cid", StandInServer.text(category, "cid"));
			row.addProperty("cat", StandInServer.text(category, "cat"));
			JsonArray products = new JsonArray();
			if (category.has("products")) {
				for (JsonElement p : category.getAsJsonArray("products")) {
					JsonObject product = p.getAsJsonObject();
					JsonObject item = new JsonObject();
					item.addProperty("pid", StandInServer.text(product, "pid"));
					item.addProperty("prd", StandInServer.text(product, "prd"));
					item.addProperty("amt", StandInServer.text(product, "price"));
					item.addProperty("div", StandInServer.text(product, "div"));
					item.addProperty("mrp", StandInServer.text(product, "mrp"));
					products.add(item);
				}
			}
			if (products.size() > 0) {
				row.add("listpord", products);
			} else {
				row.addProperty("listpord", "");
			}
			listcat.add(row);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("listcat", listcat);
		return reply;
	}

	/** divlist [{div, distlist [{did, dnm}]}]: per division of the catalogue, the distributors serving it on the outlet's route. */
	private static JsonObject divisions(StandInServer server, JsonObject request) {
		JsonObject outlet = StandInServer.find(server.list("outlets"), "outid", StandInServer.text(request, "outid"), true);
		if (outlet == null) {
			return StandInServer.fail("Outlet not found");
		}
		List<String> divs = new ArrayList<>();
		for (JsonElement e : server.list("categories")) {
			if (e.getAsJsonObject().has("products")) {
				for (JsonElement p : e.getAsJsonObject().getAsJsonArray("products")) {
					String div = StandInServer.text(p.getAsJsonObject(), "div");
					if (!divs.contains(div)) {
						divs.add(div);
					}
				}
			}
		}
		JsonArray divlist = new JsonArray();
		for (String div : divs) {
			JsonArray distlist = new JsonArray();
			for (JsonElement e : server.list("distributors")) {
				JsonObject distributor = e.getAsJsonObject();
				if (has(distributor, "divs", div) && has(distributor, "rtids", StandInServer.text(outlet, "rtid"))) {
					JsonObject row = new JsonObject();
					row.addProperty("did", StandInServer.text(distributor, "did"));
					row.addProperty("dnm", StandInServer.text(distributor, "dnm"));
					distlist.add(row);
				}
			}
			if (distlist.size() > 0) {
				JsonObject row = new JsonObject();
				row.addProperty("div", div);
				row.add("distlist", distlist);
				divlist.add(row);
			}
		}
		JsonObject reply = StandInServer.ok();
		reply.add("divlist", divlist);
		return reply;
	}

	/**
	 * submitorder.aspx (req 7) and updateorder.aspx (req 19, orderid): a new order for an outlet that already has one
	 * of this user on the same order date gets resp 2 with that orderid; an update replaces the lines, delivery date
	 * and remark of an order whose date has not passed.
	 */
	private static JsonObject saveOrder(StandInServer server, JsonObject request, boolean update) {
		if (server.user(request) == null) {
			return StandInServer.fail("Invalid user name or password");
		}
		String outid = StandInServer.text(request, "outid");
		if (StandInServer.find(server.list("outlets"), "outid", outid, true) == null) {
			return StandInServer.fail("Outlet not found");
		}
		String dto = StandInServer.text(request, "dto");
		if (StandInServer.date(dto) == null || StandInServer.date(StandInServer.text(request, "dtdel")) == null) {
			return StandInServer.fail("Enter the order and delivery dates");
		}
		JsonArray lines = new JsonArray();
		JsonArray listprod = request.has("listprod") ? request.getAsJsonArray("listprod") : new JsonArray();
		for (JsonElement e : listprod) {
			JsonObject sent = e.getAsJsonObject();
			JsonObject product = server.product(StandInServer.text(sent, "pid"));
			String qty = StandInServer.text(sent, "qty");
			if (product == null) {
				return StandInServer.fail("Product " + StandInServer.text(sent, "pid") + " not found");
			}
			if (!qty.matches("\\d+") || Integer.parseInt(qty) <= 0) {
				return StandInServer.fail("Quantity of " + StandInServer.text(sent, "pid") + " is not valid");
			}
			JsonObject line = new JsonObject();
			line.addProperty("pid", StandInServer.text(product, "pid"));
			line.addProperty("qty", qty);
			line.addProperty("amt", times(StandInServer.text(product, "price"), qty, 1));
			line.addProperty("did", StandInServer.text(sent, "did"));
			String scid = StandInServer.text(sent, "scid");
			line.addProperty("scid", scid.equals("null") ? "" : scid);
			lines.add(line);
		}
		if (lines.size() == 0) {
			return StandInServer.fail("No product in the order");
		}
		String msg = StandInServer.text(request, "msg");
		JsonObject order;
		if (update) {
			order = ownOrder(server, request, "orderid");
			if (order == null) {
				return StandInServer.fail("Order not found");
			}
			if (passed(order)) {
				return StandInServer.fail("Can not edit order, Date is passed.");
			}
		} else {
			for (JsonElement e : server.list("orders")) {
				JsonObject old = e.getAsJsonObject();
				if (StandInServer.mine(old, request) && StandInServer.text(old, "outid").equals(outid) && StandInServer.text(old, "date").equals(dto)) {
					JsonObject reply = StandInServer.fail("Order exist, order ID : " + StandInServer.text(old, "oid"));
					reply.addProperty("resp", "2");
					reply.addProperty("orderid", StandInServer.text(old, "oid"));
					return reply;
				}
			}
			order = new JsonObject();
			order.addProperty("oid", StandInServer.nextId(server.list("orders"), "oid", 1001));
			order.addProperty("un", StandInServer.text(request, "un"));
			order.addProperty("outid", outid);
			order.addProperty("date", dto);
			server.list("orders").add(order);
		}
		order.addProperty("dtdel", StandInServer.text(request, "dtdel"));
		order.addProperty("msg", msg.equals("null") ? "" : msg);
		order.addProperty("amount", sum(lines));
		order.add("lines", lines);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("oid", StandInServer.text(order, "oid"));
		return reply;
	}

	/** vieworder.aspx (req 18, oid only): header and lines with product and distributor names. */
	private static JsonObject viewOrder(StandInServer server, JsonObject request) {
		JsonObject order = StandInServer.find(server.list("orders"), "oid", StandInServer.text(request, "oid"), true);
		if (order == null) {
			return StandInServer.fail("Order not found");
		}
		JsonObject reply = StandInServer.ok();
		reply.addProperty("dto", StandInServer.text(order, "date"));
		reply.addProperty("dtdel", StandInServer.text(order, "dtdel"));
		reply.addProperty("outid", StandInServer.text(order, "outid"));
		reply.addProperty("msg", StandInServer.text(order, "msg"));
		JsonArray list = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("lines")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String key : new String[] {"pid", "qty", "amt", "scid", "did"}) {
				row.addProperty(key, StandInServer.text(line, key));
			}
			row.addProperty("prd", field(server.product(StandInServer.text(line, "pid")), "prd"));
			row.addProperty("dnm", field(StandInServer.find(server.list("distributors"), "did", StandInServer.text(line, "did"), true), "dnm"));
			list.add(row);
		}
		reply.add("listprod", list);
		return reply;
	}

	/** Distributor order lines [{pid, qty, unit, rmk, scid, amt}] from listprod; an error text when one is wrong. */
	private static String srLines(StandInServer server, JsonObject request, JsonArray lines) {
		JsonArray listprod = request.has("listprod") ? request.getAsJsonArray("listprod") : new JsonArray();
		for (JsonElement e : listprod) {
			JsonObject sent = e.getAsJsonObject();
			JsonObject product = server.product(StandInServer.text(sent, "pid"));
			String qty = StandInServer.text(sent, "qty");
			String unit = StandInServer.text(sent, "unit");
			if (product == null) {
				return "Product " + StandInServer.text(sent, "pid") + " not found";
			}
			if (!qty.matches("\\d+") || Integer.parseInt(qty) <= 0) {
				return "Quantity of " + StandInServer.text(sent, "pid") + " is not valid";
			}
			int pieces = unit.equals("PCS") ? 1 : unit.equals("IPK") ? Integer.parseInt(StandInServer.text(product, "ipk"))
					: unit.equals("OPK") ? Integer.parseInt(StandInServer.text(product, "opk")) : 0;
			if (pieces == 0) {
				return "Unit of " + StandInServer.text(sent, "pid") + " is not valid";
			}
			JsonObject line = new JsonObject();
			line.addProperty("pid", StandInServer.text(product, "pid"));
			line.addProperty("qty", qty);
			line.addProperty("unit", unit);
			line.addProperty("rmk", StandInServer.text(sent, "rmk"));
			line.addProperty("scid", StandInServer.text(sent, "scid"));
			line.addProperty("amt", times(StandInServer.text(product, "price"), qty, pieces));
			lines.add(line);
		}
		return lines.size() == 0 ? "No product in the order" : null;
	}

	/** A field of a record that may be missing (""). */
	private static String field(JsonObject o, String key) {
		return o == null ? "" : StandInServer.text(o, key);
	}

	private static JsonObject ownOrder(StandInServer server, JsonObject request, String key) {
		JsonObject order = StandInServer.find(server.list("orders"), "oid", StandInServer.text(request, key), true);
		return order != null && StandInServer.mine(order, request) ? order : null;
	}

	private static boolean has(JsonObject o, String key, String value) {
		if (o.has(key)) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				if (e.getAsString().equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** An order's date is passed when it lies before today. */
	private static boolean passed(JsonObject order) {
		LocalDate day = StandInServer.date(StandInServer.text(order, "date"));
		return day == null || day.isBefore(LocalDate.now());
	}

	private static List<JsonObject> newestFirst(JsonArray orders) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : orders) {
			list.add(e.getAsJsonObject());
		}
		list.sort(Comparator.comparing((JsonObject o) -> {
			LocalDate day = StandInServer.date(StandInServer.text(o, "date"));
			return day == null ? LocalDate.MIN : day;
		}).thenComparing(o -> Long.parseLong(StandInServer.text(o, "oid"))).reversed());
		return list;
	}

	private static String totalQty(JsonObject order) {
		int qty = 0;
		for (JsonElement e : order.getAsJsonArray("lines")) {
			qty += Integer.parseInt(StandInServer.text(e.getAsJsonObject(), "qty"));
		}
		return String.valueOf(qty);
	}

	private static String times(String price, String qty, int pieces) {
		return new BigDecimal(price).multiply(new BigDecimal(qty)).multiply(BigDecimal.valueOf(pieces)).stripTrailingZeros().toPlainString();
	}

	private static String sum(JsonArray lines) {
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement e : lines) {
			total = total.add(new BigDecimal(StandInServer.text(e.getAsJsonObject(), "amt")));
		}
		return total.stripTrailingZeros().toPlainString();
	}
}
