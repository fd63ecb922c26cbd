/* Stand-in server pages (dispatch, pending-order and other reports, SE 360); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Every report is computed from state for the request's user, dates and filters: the shared "orders" (retail
 * orders, lines [{pid, qty, amt, did}]), "outlets", "routes", "categories", "distributors", "retailerVisits" (check-ins)
 * and the MCC records "mccRetailer" / "displayActuals", plus report-only data: "dispatches" {invoiceno, oid, did, invoicedate, boxno, lrno, lrdate}
 * (the lines of order oid supplied by did, invoiced and sent; order lines not yet dispatched are the pending
 * orders), "dchannels" {channel, dids}, "reportKeys" {helpkeyid, helpkeyname, dateflag_visible,
 * remarkflag_visible, report}, "targets" {un, month MM/yyyy, hedtxt, trg1..3}, "targetBrands" {brand field: [pid]}
 * and "attendance" {un, mgr, empnm, HQ, days [{dt, atnds, remark}]}.
 */
final class ReportPages {
	private static final DateTimeFormatter DOTTED = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final String NO_RECORD = "No record found.";

	private ReportPages() {
	}

	static void register(StandInServer server) {
		server.page("View_Dchannel.aspx", request -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("dchannels")) {
				list.add(row("channel", StandInServer.text(e.getAsJsonObject(), "channel")));
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listdchannel", list);
			return reply;
		});

		// One row per dispatch (invoice) in the range, with its product lines.
		server.page("DispatchSummary_Report.aspx", request -> dispatchReport(server, request, (dispatch, order) -> {
			JsonObject row = dispatchRow(server, dispatch, order);
			JsonArray products = new JsonArray();
			BigDecimal sales = BigDecimal.ZERO;
			for (JsonObject line : lines(order, StandInServer.text(dispatch, "did"))) {
				products.add(row("pcode", StandInServer.text(line, "pid"), "amt", StandInServer.text(line, "amt"), "qty", StandInServer.text(line, "qty")));
				sales = sales.add(new BigDecimal(StandInServer.text(line, "amt")));
			}
			row.addProperty("sales", sales.stripTrailingZeros().toPlainString());
			row.addProperty("pname", "");
			row.add("listproduct", products);
			JsonArray rows = new JsonArray();
			rows.add(row);
			return rows;
		}));

		// One row per dispatched product line in the range, for one material or all.
		server.page("DispatchSummary_with_materialrept.aspx", request -> dispatchReport(server, request, (dispatch, order) -> {
			JsonArray rows = new JsonArray();
			for (JsonObject line : lines(order, StandInServer.text(dispatch, "did"))) {
				if (materialChosen(request, line)) {
					JsonObject row = dispatchRow(server, dispatch, order);
					row.addProperty("pname", productName(server, StandInServer.text(line, "pid")));
					row.addProperty("pcode", StandInServer.text(line, "pid"));
					row.addProperty("qty", StandInServer.text(line, "qty"));
					row.addProperty("sales", StandInServer.text(line, "amt"));
					rows.add(row);
				}
			}
			return rows;
		}));

		// Order lines of the range that no dispatch has sent yet.
		server.page("Pending_Order.aspx", request -> {
			String bad = badRange(request);
			if (bad != null) {
				return StandInServer.fail(bad);
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("orders")) {
				JsonObject order = e.getAsJsonObject();
				if (!StandInServer.mine(order, request) || !inRange(request, StandInServer.text(order, "date"))) {
					continue;
				}
				for (JsonObject line : lines(order, null)) {
					String did = StandInServer.text(line, "did");
					if (dispatched(server, StandInServer.text(order, "oid"), did) || !distributorChosen(server, request, did) || !materialChosen(request, line)) {
						continue;
					}
					JsonObject product = server.product(StandInServer.text(line, "pid"));
					int perBox = Integer.parseInt(StandInServer.text(product, "opk").isEmpty() ? "1" : StandInServer.text(product, "opk"));
					int qty = Integer.parseInt(StandInServer.text(line, "qty"));
					list.add(row("distname", distributorName(server, did), "pname", StandInServer.text(product, "prd"), "pcode", StandInServer.text(line, "pid"),
							"unit", "PCS", "orderdate", StandInServer.text(order, "date"), "salesorder", StandInServer.text(order, "oid"),
							"qty", String.valueOf(qty), "boxno", String.valueOf((qty + perBox - 1) / perBox)));
				}
			}
			return report(list);
		});

		// The user's orders month by month, as HTML.
		server.page("summaryreport.aspx", request -> {
			Map<String, int[]> counts = new LinkedHashMap<>();
			Map<String, BigDecimal> amounts = new LinkedHashMap<>();
			for (JsonObject order : sorted(server, request)) {
				String month = StandInServer.date(StandInServer.text(order, "date")).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
				counts.computeIfAbsent(month, m -> new int[1])[0]++;
				amounts.merge(month, amount(order), BigDecimal::add);
			}
			StringBuilder html = new StringBuilder("<html><body><h3>Order summary</h3><table><tr><th>Month</th><th>Orders</th><th>Amount</th></tr>");
			for (String month : counts.keySet()) {
				html.append("<tr><td>").append(month).append("</td><td>").append(counts.get(month)[0]).append("</td><td>")
						.append(amounts.get(month).stripTrailingZeros().toPlainString()).append("</td></tr>");
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("htmlview", html.append("</table></body></html>").toString());
			return reply;
		});

		server.page("ReportKeycodeHelp.aspx", request -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("reportKeys")) {
				JsonObject key = e.getAsJsonObject().deepCopy();
				key.remove("report");
				list.add(key);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listkeyid", list);
			return reply;
		});

		// The key's report as HTML: the orders of a day (dtm), the sales of outlets named like the remark, or per route.
		server.page("ViewReport.aspx", request -> {
			JsonObject key = StandInServer.find(server.list("reportKeys"), "helpkeyid", StandInServer.text(request, "helpkeyid"), true);
			if (key == null) {
				return StandInServer.fail("Please select a report key.");
			}
			String kind = StandInServer.text(key, "report");
			StringBuilder html = new StringBuilder("<html><body><h3>").append(StandInServer.text(key, "helpkeyname")).append("</h3><table>");
			if (kind.equals("day")) {
				if (StandInServer.date(StandInServer.text(request, "dtm")) == null) {
					return StandInServer.fail("Please select a date.");
				}
				int found = 0;
				for (JsonObject order : sorted(server, request)) {
					if (StandInServer.text(order, "date").equals(StandInServer.text(request, "dtm"))) {
						html.append("<tr><td>").append(StandInServer.text(order, "oid")).append("</td><td>").append(outletName(server, StandInServer.text(order, "outid")))
								.append("</td><td>").append(amount(order).stripTrailingZeros().toPlainString()).append("</td></tr>");
						found++;
					}
				}
				if (found == 0) {
					return StandInServer.fail("No orders on " + StandInServer.text(request, "dtm") + ".");
				}
			} else {
				String remark = StandInServer.text(request, "remark").trim().toLowerCase(Locale.ROOT);
				if (kind.equals("outlet") && remark.isEmpty()) {
					return StandInServer.fail("Please enter a remark.");
				}
				Map<String, BigDecimal> sales = new LinkedHashMap<>();
				for (JsonElement e : server.list("outlets")) {
					JsonObject outlet = e.getAsJsonObject();
					String name = kind.equals("outlet") ? StandInServer.text(outlet, "out") : routeName(server, StandInServer.text(outlet, "rtid"));
					if (kind.equals("route") || name.toLowerCase(Locale.ROOT).contains(remark)) {
						sales.merge(name, BigDecimal.ZERO, BigDecimal::add);
						for (JsonObject order : sorted(server, request)) {
							if (StandInServer.text(order, "outid").equals(StandInServer.text(outlet, "outid"))) {
								sales.merge(name, amount(order), BigDecimal::add);
							}
						}
					}
				}
				if (sales.isEmpty()) {
					return StandInServer.fail(NO_RECORD);
				}
				for (Map.Entry<String, BigDecimal> sale : sales.entrySet()) {
					html.append("<tr><td>").append(sale.getKey()).append("</td><td>").append(sale.getValue().stripTrailingZeros().toPlainString()).append("</td></tr>");
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("details", html.append("</table></body></html>").toString());
			return reply;
		});

		// The user's check-ins of the day, with the distance (m) from the outlet's recorded location.
		server.page("RetailerVisit_Deviation_Report.aspx", request -> {
			if (StandInServer.date(StandInServer.text(request, "visitdate")) == null) {
				return StandInServer.fail("Please select a date.");
			}
			String day = StandInServer.text(request, "visitdate").replace('/', '-');
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("retailerVisits")) {
				JsonObject visit = e.getAsJsonObject();
				if (!StandInServer.mine(visit, request) || !StandInServer.text(visit, "in_out_flag").equals("in") || !StandInServer.text(visit, "mob_time").startsWith(day)) {
					continue;
				}
				JsonObject outlet = RoutePages.outlet(server, StandInServer.text(visit, "outid"));
				if (outlet == null) {
					continue;
				}
				String distance = "NA";
				boolean far = false;
				if (!StandInServer.text(outlet, "latitude").isEmpty() && !StandInServer.text(visit, "lat").isEmpty()) {
					long metres = Math.round(metres(StandInServer.text(outlet, "latitude"), StandInServer.text(outlet, "longitude"),
							StandInServer.text(visit, "lat"), StandInServer.text(visit, "log")));
					distance = metres + " m";
					far = metres > 100;
				}
				list.add(row("out", StandInServer.text(outlet, "out"), "check_in_time", StandInServer.text(visit, "mob_time").substring(day.length()).trim(),
						"distance", distance, "distance_color_flag", far ? "YES" : "NO",
						"location_update_flag", StandInServer.text(outlet, "Customer_Location_Flag").equals("YES") ? "YES" : "NO"));
			}
			return list.size() == 0 ? StandInServer.fail(NO_RECORD) : listReply("listretailer", list);
		});

		// Per category: outlets that bought it in the range (productive calls), the other outlets, and the share.
		server.page("Non_Buyer_Category_Report_Se.aspx", request -> {
			String bad = badRange(request);
			if (bad != null) {
				return StandInServer.fail(bad);
			}
			int outlets = activeOutlets(server, null).size();
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("categories")) {
				JsonObject category = e.getAsJsonObject();
				List<String> buyers = new ArrayList<>();
				for (JsonObject order : rangeOrders(server, request)) {
					for (JsonObject line : lines(order, null)) {
						if (server.categoryOf(StandInServer.text(line, "pid")).equals(StandInServer.text(category, "cid")) && !buyers.contains(StandInServer.text(order, "outid"))) {
							buyers.add(StandInServer.text(order, "outid"));
						}
					}
				}
				list.add(row("cat", StandInServer.text(category, "cat"), "productivecall", String.valueOf(buyers.size()),
						"percentage", (outlets == 0 ? 0 : buyers.size() * 100 / outlets) + "%", "nonbuyer", String.valueOf(outlets - buyers.size())));
			}
			return listReply("listcategory", list);
		});

		// Per route (rtid "" = every route): its outlets, those that bought the material in the range, and what each bought.
		server.page("Retailer_wise_Placement_Report_SE.aspx", request -> {
			String bad = badRange(request);
			if (bad != null) {
				return StandInServer.fail(bad);
			}
			if (server.product(StandInServer.text(request, "materialid")) == null) {
				return StandInServer.fail("Material " + StandInServer.text(request, "materialid") + " not found.");
			}
			JsonArray list = new JsonArray();
			for (JsonObject route : routes(server, request)) {
				List<JsonObject> outlets = activeOutlets(server, StandInServer.text(route, "rtid"));
				JsonArray retailers = new JsonArray();
				for (JsonObject outlet : outlets) {
					int qty = 0;
					BigDecimal amount = BigDecimal.ZERO;
					for (JsonObject order : rangeOrders(server, request)) {
						if (StandInServer.text(order, "outid").equals(StandInServer.text(outlet, "outid"))) {
							for (JsonObject line : lines(order, null)) {
								if (StandInServer.text(line, "pid").equalsIgnoreCase(StandInServer.text(request, "materialid"))) {
									qty += Integer.parseInt(StandInServer.text(line, "qty"));
									amount = amount.add(new BigDecimal(StandInServer.text(line, "amt")));
								}
							}
						}
					}
					if (qty > 0) {
						retailers.add(row("out", StandInServer.text(outlet, "out"), "qty", String.valueOf(qty), "amount", amount.stripTrailingZeros().toPlainString()));
					}
				}
				JsonObject row = row("rt", StandInServer.text(route, "rt"), "rtid", StandInServer.text(route, "rtid"),
						"totalretailer", String.valueOf(outlets.size()), "placementcount", String.valueOf(retailers.size()));
				row.add("listretailer", retailers);
				list.add(row);
			}
			return listReply("listroute", list);
		});

		// Per route (rtid "" = every route): outlets with no order in the range, with what they bought a year before.
		server.page("Non_Buyer_Summary_Report.aspx", request -> {
			String bad = badRange(request);
			if (bad != null) {
				return StandInServer.fail(bad);
			}
			LocalDate from = StandInServer.date(StandInServer.text(request, "dtfrm"));
			LocalDate to = StandInServer.date(StandInServer.text(request, "dtto"));
			JsonArray list = new JsonArray();
			for (JsonObject route : routes(server, request)) {
				List<JsonObject> outlets = activeOutlets(server, StandInServer.text(route, "rtid"));
				JsonArray nonBuyers = new JsonArray();
				for (JsonObject outlet : outlets) {
					String outid = StandInServer.text(outlet, "outid");
					if (bought(server, request, outid, from, to).signum() == 0) {
						nonBuyers.add(row("out", StandInServer.text(outlet, "out"),
								"lyamount", bought(server, request, outid, from.minusYears(1), to.minusYears(1)).stripTrailingZeros().toPlainString()));
					}
				}
				JsonObject row = row("rt", StandInServer.text(route, "rt"), "rtid", StandInServer.text(route, "rtid"),
						"totalretailer", String.valueOf(outlets.size()), "nonbuyer", String.valueOf(nonBuyers.size()));
				row.add("listretailer", nonBuyers);
				list.add(row);
			}
			return listReply("listroute", list);
		});

		server.page("MCC_Actual_Summary_Se.aspx", request -> activitySummary(server, request, "mccRetailer", "mccdate", "mccdone"));
		server.page("Display_Actual_Summary_Se.aspx", request -> activitySummary(server, request, "displayActuals", "displaydate", "displaydone"));

		// Per target month: the targets and what the user's outlets ordered that month, in total and per brand.
		server.page("MTPtargetVsSecondary_SE.aspx", request -> {
			JsonObject brands = server.state.has("targetBrands") ? server.state.getAsJsonObject("targetBrands") : new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("targets")) {
				JsonObject target = e.getAsJsonObject();
				if (!StandInServer.mine(target, request)) {
					continue;
				}
				JsonObject row = row("hedtxt", StandInServer.text(target, "hedtxt"), "trg1", StandInServer.text(target, "trg1"),
						"trg2", StandInServer.text(target, "trg2"), "trg3", StandInServer.text(target, "trg3"));
				BigDecimal sell = BigDecimal.ZERO;
				Map<String, BigDecimal> perBrand = new LinkedHashMap<>();
				for (String brand : new String[] {"youvapaper", "youvanonpaper", "hq", "bosspaper"}) {
					perBrand.put(brand, BigDecimal.ZERO);
				}
				for (JsonObject order : sorted(server, request)) {
					if (!StandInServer.text(order, "date").endsWith("/" + StandInServer.text(target, "month"))) {
						continue;
					}
					for (JsonObject line : lines(order, null)) {
						sell = sell.add(new BigDecimal(StandInServer.text(line, "amt")));
						for (String brand : perBrand.keySet()) {
							if (brands.has(brand) && brands.getAsJsonArray(brand).contains(line.get("pid"))) {
								perBrand.merge(brand, new BigDecimal(StandInServer.text(line, "amt")), BigDecimal::add);
							}
						}
					}
				}
				for (String brand : perBrand.keySet()) {
					row.addProperty(brand, perBrand.get(brand).stripTrailingZeros().toPlainString());
					row.addProperty(brand + "_visible_flag", brands.has(brand) && brands.getAsJsonArray(brand).size() > 0 ? "Y" : "N");
				}
				row.addProperty("sell", sell.stripTrailingZeros().toPlainString());
				row.addProperty("sell_visible_flag", "Y");
				list.add(row);
			}
			return list.size() == 0 ? StandInServer.fail("No target set.") : listReply("listreport", list);
		});

		// Per distributor (the chosen ones, or all): what the user's outlets ordered through it in the range, per category.
		server.page("Dist_Sec_Sales.aspx", request -> {
			String bad = badRange(request);
			if (bad != null) {
				return StandInServer.fail(bad);
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("distributors")) {
				String did = StandInServer.text(e.getAsJsonObject(), "did");
				if (!chosen(request, "listdist", "did", did)) {
					continue;
				}
				JsonArray brands = new JsonArray();
				for (JsonElement c : server.list("categories")) {
					int qty = 0;
					BigDecimal amount = BigDecimal.ZERO;
					for (JsonObject order : rangeOrders(server, request)) {
						for (JsonObject line : lines(order, did)) {
							if (server.categoryOf(StandInServer.text(line, "pid")).equals(StandInServer.text(c.getAsJsonObject(), "cid"))) {
								qty += Integer.parseInt(StandInServer.text(line, "qty"));
								amount = amount.add(new BigDecimal(StandInServer.text(line, "amt")));
							}
						}
					}
					if (qty > 0) {
						brands.add(row("brand", StandInServer.text(c.getAsJsonObject(), "cat"), "tqty", String.valueOf(qty), "tamt", amount.stripTrailingZeros().toPlainString()));
					}
				}
				if (brands.size() > 0) {
					JsonObject row = row("dnm", StandInServer.text(e.getAsJsonObject(), "dnm"));
					row.add("listbrand", brands);
					list.add(row);
				}
			}
			return list.size() == 0 ? StandInServer.fail(NO_RECORD) : listReply("listdistributorsec", list);
		});

		// The user and the employees reporting to the user: HQ and each recorded day of dt's month up to dt.
		server.page("AttendanceReport.aspx", request -> {
			LocalDate day = StandInServer.date(StandInServer.text(request, "dt"));
			if (day == null) {
				return StandInServer.fail("Please select a date.");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("attendance")) {
				JsonObject employee = e.getAsJsonObject();
				if (!StandInServer.mine(employee, request) && !StandInServer.text(employee, "mgr").equalsIgnoreCase(StandInServer.text(request, "un"))) {
					continue;
				}
				JsonArray days = new JsonArray();
				for (JsonElement d : employee.getAsJsonArray("days")) {
					LocalDate recorded = StandInServer.date(StandInServer.text(d.getAsJsonObject(), "dt"));
					if (recorded.getYear() == day.getYear() && recorded.getMonth() == day.getMonth() && !recorded.isAfter(day)) {
						days.add(row("day", StandInServer.text(d.getAsJsonObject(), "dt"), "atnds", StandInServer.text(d.getAsJsonObject(), "atnds"),
								"remark", StandInServer.text(d.getAsJsonObject(), "remark")));
					}
				}
				if (days.size() > 0) {
					JsonObject row = row("empnm", StandInServer.text(employee, "empnm"), "HQ", StandInServer.text(employee, "HQ"),
							"month", day.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)));
					row.add("atndslist", days);
					list.add(row);
				}
			}
			return list.size() == 0 ? StandInServer.fail("No attendance for " + StandInServer.text(request, "dt") + ".") : listReply("listemp", list);
		});

		// The user's sales per outlet and product: this financial year to today against the same days a year before.
		server.page("View360SEComplete.aspx", request -> {
			LocalDate today = LocalDate.now();
			LocalDate start = LocalDate.of(today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1, 4, 1);
			Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
			for (JsonObject order : sorted(server, request)) {
				LocalDate day = StandInServer.date(StandInServer.text(order, "date"));
				int slot = !day.isBefore(start) && !day.isAfter(today) ? 0
						: !day.isBefore(start.minusYears(1)) && !day.isAfter(today.minusYears(1)) ? 2 : -1;
				if (slot < 0) {
					continue;
				}
				for (JsonObject line : RoutePages.outlet(server, StandInServer.text(order, "outid")) == null ? new ArrayList<JsonObject>() : lines(order, null)) {
					BigDecimal[] sum = sums.computeIfAbsent(StandInServer.text(order, "outid") + "|" + StandInServer.text(line, "pid"),
							k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
					sum[slot] = sum[slot].add(new BigDecimal(StandInServer.text(line, "qty")));
					sum[slot + 1] = sum[slot + 1].add(new BigDecimal(StandInServer.text(line, "amt")));
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, BigDecimal[]> sum : sums.entrySet()) {
				JsonObject outlet = RoutePages.outlet(server, sum.getKey().split("\\|")[0]);
				String pid = sum.getKey().split("\\|")[1];
				String cid = server.categoryOf(pid);
				list.add(row("rtid", StandInServer.text(outlet, "rtid"), "rt", routeName(server, StandInServer.text(outlet, "rtid")),
						"outid", StandInServer.text(outlet, "outid"), "out", StandInServer.text(outlet, "out"),
						"cid", cid, "cat", StandInServer.text(StandInServer.find(server.list("categories"), "cid", cid, true), "cat"),
						"pid", pid, "prd", productName(server, pid),
						"qty", sum.getValue()[0].toPlainString(), "amt", sum.getValue()[1].toPlainString(),
						"prv_qty", sum.getValue()[2].toPlainString(), "prv_amt", sum.getValue()[3].toPlainString()));
			}
			return listReply("listdata", list);
		});
	}

	/** Per route: its outlets, the user's records (MCC activities or display actuals) there in the range, and their photos. */
	private static JsonObject activitySummary(StandInServer server, JsonObject request, String records, String dateKey, String doneKey) {
		String bad = badRange(request);
		if (bad != null) {
			return StandInServer.fail(bad);
		}
		JsonArray list = new JsonArray();
		for (JsonObject route : routes(server, request)) {
			List<JsonObject> outlets = activeOutlets(server, StandInServer.text(route, "rtid"));
			int done = 0;
			int images = 0;
			for (JsonElement e : server.list(records)) {
				JsonObject record = e.getAsJsonObject();
				if (StandInServer.mine(record, request) && inRange(request, StandInServer.text(record, dateKey)) && outlets.contains(RoutePages.outlet(server, StandInServer.text(record, "outid")))) {
					done++;
					images += record.has("files") ? record.getAsJsonArray("files").size() : 0;
				}
			}
			list.add(row("rt", StandInServer.text(route, "rt"), "totalretailer", String.valueOf(outlets.size()), doneKey, String.valueOf(done), "imagecount", String.valueOf(images)));
		}
		return listReply("listroute", list);
	}

	/** A dispatch report: the rows made of each dispatch (and its order) of the user's orders invoiced in the range by a distributor chosen. */
	private static JsonObject dispatchReport(StandInServer server, JsonObject request, BiFunction<JsonObject, JsonObject, JsonArray> rows) {
		String bad = badRange(request);
		if (bad != null) {
			return StandInServer.fail(bad);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : server.list("dispatches")) {
			JsonObject dispatch = e.getAsJsonObject();
			JsonObject order = order(server, StandInServer.text(dispatch, "oid"));
			if (order == null || !StandInServer.mine(order, request) || !inRange(request, StandInServer.text(dispatch, "invoicedate"))
					|| !distributorChosen(server, request, StandInServer.text(dispatch, "did"))) {
				continue;
			}
			list.addAll(rows.apply(dispatch, order));
		}
		return report(list);
	}

	private static JsonObject row(String... keysAndValues) {
		JsonObject row = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static JsonObject listReply(String key, JsonArray list) {
		JsonObject reply = StandInServer.ok();
		reply.add(key, list);
		return reply;
	}

	private static JsonObject report(JsonArray list) {
		return list.size() == 0 ? StandInServer.fail(NO_RECORD) : listReply("listreport", list);
	}

	/** A message when dtfrm/dtto are not dates or run backwards, else null. */
	private static String badRange(JsonObject request) {
		LocalDate from = StandInServer.date(StandInServer.text(request, "dtfrm"));
		LocalDate to = StandInServer.date(StandInServer.text(request, "dtto"));
		if (from == null || to == null) {
			return "Please select the from and to dates.";
		}
		return from.isAfter(to) ? "From date should not be after to date." : null;
	}

	private static boolean inRange(JsonObject request, String date) {
		LocalDate day = StandInServer.date(date);
		return day != null && !day.isBefore(StandInServer.date(StandInServer.text(request, "dtfrm"))) && !day.isAfter(StandInServer.date(StandInServer.text(request, "dtto")));
	}

	/** Whether the request's list (absent or empty = everything) holds the value under the key. */
	private static boolean chosen(JsonObject request, String list, String key, String value) {
		if (!request.has(list) || !request.get(list).isJsonArray() || request.getAsJsonArray(list).size() == 0) {
			return true;
		}
		for (JsonElement e : request.getAsJsonArray(list)) {
			if (StandInServer.text(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/** The distributor is in listdist and in one of the channels of listchannel. */
	private static boolean distributorChosen(StandInServer server, JsonObject request, String did) {
		if (!chosen(request, "listdist", "did", did)) {
			return false;
		}
		for (JsonElement e : server.list("dchannels")) {
			JsonObject channel = e.getAsJsonObject();
			if (channel.getAsJsonArray("dids").contains(new JsonPrimitive(did)) && chosen(request, "listchannel", "dchannel", StandInServer.text(channel, "channel"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean materialChosen(JsonObject request, JsonObject line) {
		String material = StandInServer.text(request, "materialid").trim();
		return material.isEmpty() || material.equalsIgnoreCase(StandInServer.text(line, "pid"));
	}

	private static boolean dispatched(StandInServer server, String oid, String did) {
		for (JsonElement e : server.list("dispatches")) {
			if (StandInServer.text(e.getAsJsonObject(), "oid").equals(oid) && StandInServer.text(e.getAsJsonObject(), "did").equals(did)) {
				return true;
			}
		}
		return false;
	}

	/** The header fields of a dispatch row. */
	private static JsonObject dispatchRow(StandInServer server, JsonObject dispatch, JsonObject order) {
		String did = StandInServer.text(dispatch, "did");
		return row("invoicedate", StandInServer.date(StandInServer.text(dispatch, "invoicedate")).format(DOTTED), "dnm", distributorName(server, did), "did", did,
				"invoiceno", StandInServer.text(dispatch, "invoiceno"), "boxno", StandInServer.text(dispatch, "boxno"),
				"cityname", StandInServer.text(RoutePages.outlet(server, StandInServer.text(order, "outid")), "city"),
				"lrno", StandInServer.text(dispatch, "lrno"), "lrdate", StandInServer.text(dispatch, "lrdate"));
	}

	private static JsonObject order(StandInServer server, String oid) {
		return StandInServer.find(server.list("orders"), "oid", oid, true);
	}

	/** An order's lines, only those of one distributor when did is not null. */
	private static List<JsonObject> lines(JsonObject order, String did) {
		List<JsonObject> lines = new ArrayList<>();
		for (JsonElement e : order.getAsJsonArray("lines")) {
			if (did == null || StandInServer.text(e.getAsJsonObject(), "did").equals(did)) {
				lines.add(e.getAsJsonObject());
			}
		}
		return lines;
	}

	private static BigDecimal amount(JsonObject order) {
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject line : lines(order, null)) {
			total = total.add(new BigDecimal(StandInServer.text(line, "amt")));
		}
		return total;
	}

	/** The user's orders, oldest first. */
	private static List<JsonObject> sorted(StandInServer server, JsonObject request) {
		List<JsonObject> orders = new ArrayList<>();
		for (JsonElement e : server.list("orders")) {
			if (StandInServer.mine(e.getAsJsonObject(), request) && StandInServer.date(StandInServer.text(e.getAsJsonObject(), "date")) != null) {
				orders.add(e.getAsJsonObject());
			}
		}
		orders.sort((a, b) -> StandInServer.date(StandInServer.text(a, "date")).compareTo(StandInServer.date(StandInServer.text(b, "date"))));
		return orders;
	}

	private static List<JsonObject> rangeOrders(StandInServer server, JsonObject request) {
		List<JsonObject> orders = new ArrayList<>();
		for (JsonObject order : sorted(server, request)) {
			if (inRange(request, StandInServer.text(order, "date"))) {
				orders.add(order);
			}
		}
		return orders;
	}

	/** What the user's orders of the outlet came to between two days. */
	private static BigDecimal bought(StandInServer server, JsonObject request, String outid, LocalDate from, LocalDate to) {
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject order : sorted(server, request)) {
			LocalDate day = StandInServer.date(StandInServer.text(order, "date"));
			if (StandInServer.text(order, "outid").equals(outid) && !day.isBefore(from) && !day.isAfter(to)) {
				total = total.add(amount(order));
			}
		}
		return total;
	}

	/** The request's route (rtid), or every route when rtid is empty. */
	private static List<JsonObject> routes(StandInServer server, JsonObject request) {
		List<JsonObject> routes = new ArrayList<>();
		for (JsonElement e : server.list("routes")) {
			String rtid = StandInServer.text(request, "rtid");
			if (rtid.isEmpty() || rtid.equals(StandInServer.text(e.getAsJsonObject(), "rtid"))) {
				routes.add(e.getAsJsonObject());
			}
		}
		return routes;
	}

	/** The outlets of a route (every route when rtid is null) that are not cancelled. */
	private static List<JsonObject> activeOutlets(StandInServer server, String rtid) {
		List<JsonObject> outlets = new ArrayList<>();
		for (JsonElement e : server.list("outlets")) {
			JsonObject outlet = e.getAsJsonObject();
			if ((rtid == null || StandInServer.text(outlet, "rtid").equals(rtid)) && !StandInServer.text(outlet, "cancelled").equals("YES")) {
				outlets.add(outlet);
			}
		}
		return outlets;
	}

	private static String productName(StandInServer server, String pid) {
		JsonObject product = server.product(pid);
		return product == null ? "" : StandInServer.text(product, "prd");
	}

	private static String distributorName(StandInServer server, String did) {
		JsonObject distributor = StandInServer.find(server.list("distributors"), "did", did, true);
		return distributor == null ? "" : StandInServer.text(distributor, "dnm");
	}

	private static String outletName(StandInServer server, String outid) {
		JsonObject outlet = RoutePages.outlet(server, outid);
		return outlet == null ? "" : StandInServer.text(outlet, "out");
	}

	private static String routeName(StandInServer server, String rtid) {
		JsonObject route = StandInServer.find(server.list("routes"), "rtid", rtid, true);
		return route == null ? "" : StandInServer.text(route, "rt");
	}

	/** Great-circle distance in metres. */
	private static double metres(String lat1, String lon1, String lat2, String lon2) {
		double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
		double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
