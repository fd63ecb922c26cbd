/* Stand-in server pages (tour plan (MTP), DSR, expenses and leave); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State: "expenseTypes" (daily expense types), "dailyExpenses" (un, dtex, exid, amt, msg), "expenseFields" (fieldid,
 * fieldname the app acts on, key = request key carrying it), "expenseFieldOptions" (spinner options; fieldid = the
 * field they belong to), "expenseCategories" (categories, sub-categories and the fields each shows, mandatory or not),
 * "expenseAllowances" (upper limit by designation and selections), "expenses" (claims, status Pending/Approved,
 * images = uploaded file names), "leaves" (lid, un, dtfrm, dtto, msg, status), "mtpTargets" (brand of each target,
 * cid = the category its sales count in, "" = all), "mtp" (plan entries: recordno, un, dtm, rtid, hq, target1-3,
 * rangsell, prodcall, msg, mccflg), "mtpSubmissions" (a month sent to the manager: status, dates, remark).
 * The actual DSR is computed from "retailerVisits" (check-ins, mob_time dd-MM-yyyy HH:mm:ss) and "orders".
 */
final class PlanPages {
	private PlanPages() {
	}

	static void register(StandInServer server) {
		// expenses: caret pages of ExpensesActivity
		server.page("updateexptype.aspx", request -> {
			List<String> ids = new ArrayList<>(), names = new ArrayList<>();
			for (JsonElement e : server.list("expenseTypes")) {
				ids.add(StandInServer.text(e.getAsJsonObject(), "exid"));
				names.add(StandInServer.text(e.getAsJsonObject(), "exnm"));
			}
			if (ids.isEmpty()) {
				return "^resp:0^msg:No expense types^";
			}
			return "^resp:1^exid:" + String.join("#", ids) + "^exnm:" + String.join("#", names) + "^";
		});
		server.page("expenseall.aspx", request -> {
			String un = StandInServer.text(request, "un");
			String date = StandInServer.text(request, "dtex");
			String[] ids = StandInServer.text(request, "exid").split("#");
			String[] amounts = StandInServer.text(request, "amt").split("#");
			String[] remarks = StandInServer.text(request, "msg").split("#", -1);
			if (server.named(un) == null) {
				return "^resp:0^msg:Unknown user^";
			}
			if (StandInServer.date(date) == null) {
				return "^resp:0^msg:Invalid date^";
			}
			if (ids.length != amounts.length || ids.length != remarks.length) {
				return "^resp:0^msg:Expense lists do not match^";
			}
			for (int i = 0; i < ids.length; i++) {
				if (StandInServer.find(server.list("expenseTypes"), "exid", ids[i], false) == null || !amounts[i].matches("\\d+")) {
					return "^resp:0^msg:Invalid expense " + ids[i] + "^";
				}
			}
			JsonArray saved = server.list("dailyExpenses");
			for (int i = 0; i < ids.length; i++) {
				for (int j = saved.size() - 1; j >= 0; j--) {
					JsonObject old = saved.get(j).getAsJsonObject();
					if (same(old, "un", un) && same(old, "dtex", date) && same(old, "exid", ids[i])) {
						saved.remove(j);
					}
				}
				JsonObject expense = new JsonObject();
				expense.addProperty("un", un);
				expense.addProperty("dtex", date);
				expense.addProperty("exid", ids[i]);
				expense.addProperty("amt", amounts[i]);
				expense.addProperty("msg", remarks[i].equals("null") ? "" : remarks[i]);
				saved.add(expense);
			}
			return "^resp:1^";
		});

		// expenses: detailed claims (Retrofit pages of ListExpenseActivity / AddExpenseActivity)
		server.page("Expense_status_se.aspx", request -> {
			JsonArray rows = new JsonArray();
			for (JsonElement c : server.list("expenseCategories")) {
				JsonObject category = c.getAsJsonObject();
				for (JsonElement s : category.getAsJsonArray("subcategories")) {
					JsonObject sub = s.getAsJsonObject();
					for (JsonElement f : sub.getAsJsonArray("fields")) {
						JsonObject field = StandInServer.find(server.list("expenseFields"), "fieldid", StandInServer.text(f.getAsJsonObject(), "fieldid"), false);
						JsonObject row = new JsonObject();
						copy(category, row, "categoryid", "categoryname");
						copy(sub, row, "subcategoryid", "subcategoryname");
						copy(field, row, "fieldid", "fieldname", "fieldtype");
						row.addProperty("visible_status", "Y");
						copy(f.getAsJsonObject(), row, "mandatory_status");
						row.addProperty("subitemid", "");
						rows.add(row);
					}
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("liststatus", rows);
			return reply;
		});
		server.page("Expense_field_list.aspx", request -> {
			JsonObject reply = StandInServer.ok();
			reply.add("listfield", server.list("expenseFieldOptions").deepCopy());
			return reply;
		});
		server.page("View_Expense_Allowance.aspx", request -> {
			JsonObject reply = StandInServer.ok();
			reply.add("listallowance", server.list("expenseAllowances").deepCopy());
			return reply;
		});
		server.page("Expense_Transaction.aspx", request -> saveExpense(server, request));
		server.page("View_Expense_Transactiondetails.aspx", request -> {
			LocalDate from = StandInServer.date(StandInServer.text(request, "dtfrm")), to = StandInServer.date(StandInServer.text(request, "dtto"));
			if (from == null || to == null || from.isAfter(to)) {
				return StandInServer.fail("Please select a valid date range");
			}
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("expenses")) {
				JsonObject expense = e.getAsJsonObject();
				LocalDate date = StandInServer.date(StandInServer.text(expense, "expensedate"));
				if (same(expense, "un", StandInServer.text(request, "un")) && !date.isBefore(from) && !date.isAfter(to)) {
					JsonObject row = new JsonObject();
					copy(expense, row, "exp_trans_id", "expensedate", "expenseonid", "vendorname", "invoicedate", "invoiceno", "invoice_amt",
							"expense_amt", "startkm", "endkm", "totalkm", "subcategoryid", "hqstatusid", "metrostatusid", "gstbillstatusid", "categoryid");
					JsonObject category = StandInServer.find(server.list("expenseCategories"), "categoryid", StandInServer.text(expense, "categoryid"), false);
					row.addProperty("categoryname", StandInServer.text(category, "categoryname"));
					row.addProperty("subcategoryname", StandInServer.text(StandInServer.find(category.getAsJsonArray("subcategories"), "subcategoryid",
							StandInServer.text(expense, "subcategoryid"), false), "subcategoryname"));
					row.addProperty("editflg_visible", "No");
					row.addProperty("deleteflg_visible", StandInServer.text(expense, "status").equals("Pending") ? "Yes" : "No");
					rows.add(row);
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listtransdetails", rows);
			return reply;
		});
		server.page("Delete_Transactiondetails.aspx", request -> {
			JsonArray expenses = server.list("expenses");
			for (int i = 0; i < expenses.size(); i++) {
				JsonObject expense = expenses.get(i).getAsJsonObject();
				if (same(expense, "exp_trans_id", StandInServer.text(request, "exp_trans_id")) && same(expense, "un", StandInServer.text(request, "un"))) {
					if (!StandInServer.text(expense, "status").equals("Pending")) {
						return StandInServer.fail("An approved expense can not be deleted");
					}
					expenses.remove(i);
					return message("Expense deleted successfully.");
				}
			}
			return StandInServer.fail("Expense not found");
		});

		// leave
		server.page("leave.aspx", request -> {
			String un = StandInServer.text(request, "un");
			LocalDate from = StandInServer.date(StandInServer.text(request, "dtfrm")), to = StandInServer.date(StandInServer.text(request, "dtto"));
			if (server.named(un) == null) {
				return StandInServer.fail("Unknown user");
			}
			if (from == null || to == null || from.isAfter(to)) {
				return StandInServer.fail("The leave must end on or after its start date");
			}
			if (StandInServer.text(request, "msg").trim().isEmpty()) {
				return StandInServer.fail("Please enter the reason for leave");
			}
			for (JsonElement e : server.list("leaves")) {
				JsonObject leave = e.getAsJsonObject();
				if (same(leave, "un", un) && !StandInServer.date(StandInServer.text(leave, "dtfrm")).isAfter(to) && !StandInServer.date(StandInServer.text(leave, "dtto")).isBefore(from)) {
					return StandInServer.fail("Leave already applied for these dates");
				}
			}
			JsonObject leave = new JsonObject();
			leave.addProperty("lid", StandInServer.nextId(server.list("leaves"), "lid", 1));
			leave.addProperty("un", un);
			copy(request, leave, "dtfrm", "dtto", "msg");
			leave.addProperty("status", "Pending");
			server.list("leaves").add(leave);
			return message("Leave applied successfully.");
		});
		server.page("ViewLeaveStatus.aspx", request -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("leaves")) {
				if (same(e.getAsJsonObject(), "un", StandInServer.text(request, "un"))) {
					JsonObject row = new JsonObject();
					copy(e.getAsJsonObject(), row, "lid", "dtfrm", "dtto", "status");
					rows.add(row);
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("lstleave", rows);
			return reply;
		});

		// tour plan
		server.page("updateMtpRoutes.aspx", request -> server.listed("listroute", "routes", "rtid", "rt"));
		server.page("Target_Info.aspx", request -> server.listed("listdata", "mtpTargets", "target", "brand"));
		server.page("submitMTP.aspx", request -> savePlan(server, request, null));
		server.page("EditMTP.aspx", request -> {
			JsonObject entry = ownEntry(server, request);
			if (entry == null) {
				return StandInServer.fail("MTP entry not found");
			}
			return savePlan(server, request, entry);
		});
		server.page("DeleteMTP.aspx", request -> {
			JsonObject entry = ownEntry(server, request);
			if (entry == null) {
				return StandInServer.fail("MTP entry not found");
			}
			if (locked(server, entry)) {
				return StandInServer.fail("The MTP of this month is already sent to your manager");
			}
			server.list("mtp").remove(entry);
			return message("MTP deleted successfully.");
		});
		server.page("viewMTP.aspx", request -> {
			String un = StandInServer.text(request, "un");
			JsonObject sent = submission(server, un, StandInServer.text(request, "mtpyear"), StandInServer.text(request, "mtpmonth"));
			String open = sent == null || StandInServer.text(sent, "status").equals("Rejected") ? "Yes" : "No";
			JsonArray rows = new JsonArray();
			for (JsonObject entry : plans(server, un, StandInServer.text(request, "mtpyear"), StandInServer.text(request, "mtpmonth"))) {
				JsonObject row = new JsonObject();
				LocalDate date = StandInServer.date(StandInServer.text(entry, "dtm"));
				row.addProperty("hedtxt", StandInServer.text(entry, "dtm") + " (" + date.format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH)) + ")");
				copy(entry, row, "dtm", "hq");
				row.addProperty("rt", StandInServer.text(StandInServer.find(server.list("routes"), "rtid", StandInServer.text(entry, "rtid"), false), "rt"));
				copy(entry, row, "target1", "target2", "target3", "rangsell", "prodcall", "msg", "mccflg", "recordno");
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("editflg_visible", open);
			reply.addProperty("deleteflg_visible", open);
			reply.addProperty("remarkflg_visible", sent == null ? "No" : "Yes");
			reply.addProperty("remark", sent == null ? "" : StandInServer.text(sent, "remark"));
			reply.add("listdata", rows);
			return reply;
		});
		server.page("SubmitMTPtoMgr.aspx", request -> {
			String un = StandInServer.text(request, "un"), year = StandInServer.text(request, "mtpyear"), month = StandInServer.text(request, "mtpmonth");
			if (plans(server, un, year, month).isEmpty()) {
				return StandInServer.fail("No MTP found for " + monthName(month) + " " + year);
			}
			JsonObject sent = submission(server, un, year, month);
			if (sent != null && !StandInServer.text(sent, "status").equals("Rejected")) {
				return StandInServer.fail("The MTP of " + monthName(month) + " " + year + " is already sent to your manager");
			}
			if (sent == null) {
				sent = new JsonObject();
				sent.addProperty("un", un);
				sent.addProperty("mtpyear", year);
				sent.addProperty("mtpmonth", String.valueOf(Integer.parseInt(month)));
				server.list("mtpSubmissions").add(sent);
			}
			sent.addProperty("status", sent.has("status") ? "Resubmitted For Approval" : "Send For Approval");
			sent.addProperty("submitdt", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			sent.addProperty("approveddt", "");
			sent.addProperty("remark", "");
			return message("MTP submitted to your manager.");
		});
		server.page("ViewMyMTPHistory.aspx", request -> {
			String un = StandInServer.text(request, "un");
			JsonObject user = server.named(un);
			List<JsonObject> sent = new ArrayList<>();
			for (JsonElement e : server.list("mtpSubmissions")) {
				if (same(e.getAsJsonObject(), "un", un)) {
					sent.add(e.getAsJsonObject());
				}
			}
			sent.sort((a, b) -> Integer.compare(yearMonth(b), yearMonth(a)));
			JsonArray rows = new JsonArray();
			for (JsonObject s : sent) {
				JsonObject row = new JsonObject();
				row.addProperty("empcode", un);
				row.addProperty("empname", StandInServer.text(user, "empname"));
				copy(s, row, "mtpyear", "mtpmonth", "submitdt", "status", "approveddt");
				row.addProperty("hedtxt", "MTP of " + monthName(StandInServer.text(s, "mtpmonth")) + " " + StandInServer.text(s, "mtpyear"));
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listmtp", rows);
			return reply;
		});
		server.page("ViewActualDSR.aspx", request -> actualDsr(server, request));
	}

	/** Expense_Transaction.aspx, req 146: a claim with the fields its sub-category asks for, within the allowance. */
	private static JsonObject saveExpense(StandInServer server, JsonObject request) {
		String un = StandInServer.text(request, "un");
		JsonObject user = server.named(un);
		JsonObject category = StandInServer.find(server.list("expenseCategories"), "categoryid", StandInServer.text(request, "category"), false);
		JsonObject sub = category == null ? null : StandInServer.find(category.getAsJsonArray("subcategories"), "subcategoryid", StandInServer.text(request, "subcategory"), false);
		if (user == null) {
			return StandInServer.fail("Unknown user");
		}
		if (sub == null) {
			return StandInServer.fail("Please select category and sub-category");
		}
		if (StandInServer.date(StandInServer.text(request, "expense_date")) == null) {
			return StandInServer.fail("Please select the expense date");
		}
		for (JsonElement f : sub.getAsJsonArray("fields")) {
			JsonObject field = StandInServer.find(server.list("expenseFields"), "fieldid", StandInServer.text(f.getAsJsonObject(), "fieldid"), false);
			JsonElement value = request.get(StandInServer.text(field, "key"));
			boolean empty = value == null || value.isJsonNull() || (value.isJsonArray() ? value.getAsJsonArray().size() == 0 : value.getAsString().trim().isEmpty());
			if (empty && StandInServer.text(f.getAsJsonObject(), "mandatory_status").equals("Y")) {
				return StandInServer.fail(StandInServer.text(field, "fieldname").replace('_', ' ') + " is required");
			}
			if (!empty && StandInServer.text(field, "fieldtype").equals("NUMBER") && !value.getAsString().matches("\\d+(\\.\\d+)?")) {
				return StandInServer.fail(StandInServer.text(field, "fieldname").replace('_', ' ') + " must be a number");
			}
		}
		JsonArray images = new JsonArray();
		if (request.has("lstimage_Expense")) {
			for (JsonElement e : request.getAsJsonArray("lstimage_Expense")) {
				String name = StandInServer.text(e.getAsJsonObject(), "filename");
				if (!server.files.containsKey(name)) {
					return StandInServer.fail("Image " + name + " was not uploaded");
				}
				images.add(name);
			}
		}
		for (JsonElement e : server.list("expenseAllowances")) {
			JsonObject allowance = e.getAsJsonObject();
			if (same(allowance, "desig", StandInServer.text(user, "desig")) && same(allowance, "categoryid", StandInServer.text(request, "category"))
					&& same(allowance, "subcategoryid", StandInServer.text(request, "subcategory")) && same(allowance, "hqstatusid", StandInServer.text(request, "hqstatus"))
					&& same(allowance, "metrostatusid", StandInServer.text(request, "metrostatus"))
					&& same(allowance, "gstbillstatusid", StandInServer.text(request, "gstbillstatus"))
					&& Double.parseDouble(StandInServer.text(request, "expense_amt")) >= Double.parseDouble(StandInServer.text(allowance, "upperlimit"))) {
				return StandInServer.fail("Upper Limit Exceeded: the allowance is below Rs. " + StandInServer.text(allowance, "upperlimit"));
			}
		}
		JsonObject expense = new JsonObject();
		expense.addProperty("exp_trans_id", StandInServer.nextId(server.list("expenses"), "exp_trans_id", 1));
		expense.addProperty("un", un);
		expense.addProperty("expensedate", StandInServer.text(request, "expense_date"));
		expense.addProperty("categoryid", StandInServer.text(request, "category"));
		expense.addProperty("subcategoryid", StandInServer.text(request, "subcategory"));
		expense.addProperty("hqstatusid", StandInServer.text(request, "hqstatus"));
		expense.addProperty("metrostatusid", StandInServer.text(request, "metrostatus"));
		expense.addProperty("gstbillstatusid", StandInServer.text(request, "gstbillstatus"));
		expense.addProperty("expenseonid", StandInServer.text(request, "expenseon"));
		copy(request, expense, "vendorname", "invoicedate", "invoiceno", "invoice_amt", "expense_amt", "startkm", "endkm", "totalkm");
		expense.addProperty("status", "Pending");
		expense.add("images", images);
		server.list("expenses").add(expense);
		return message("Expense submitted successfully.");
	}

	/** submitMTP.aspx (req 38, date in dtm) and EditMTP.aspx (req 113, date in mtpdate): one plan entry a day. */
	private static JsonObject savePlan(StandInServer server, JsonObject request, JsonObject entry) {
		String un = StandInServer.text(request, "un");
		String date = StandInServer.text(request, entry == null ? "dtm" : "mtpdate");
		if (server.named(un) == null) {
			return StandInServer.fail("Unknown user");
		}
		if (StandInServer.date(date) == null) {
			return StandInServer.fail("Please select a valid date");
		}
		if (StandInServer.find(server.list("routes"), "rtid", StandInServer.text(request, "rtid"), false) == null) {
			return StandInServer.fail("Please select a route");
		}
		for (String key : new String[] {"target1", "target2", "target3", "rangsell", "prodcall"}) {
			if (!StandInServer.text(request, key).matches("\\d*")) {
				return StandInServer.fail("Targets must be whole numbers");
			}
		}
		JsonObject probe = new JsonObject();
		probe.addProperty("un", un);
		probe.addProperty("dtm", date);
		if (locked(server, probe) || (entry != null && locked(server, entry))) {
			return StandInServer.fail("The MTP of this month is already sent to your manager");
		}
		for (JsonObject other : plans(server, un, null, null)) {
			if (other != entry && same(other, "dtm", date)) {
				return StandInServer.fail("MTP already submitted for " + date);
			}
		}
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("recordno", StandInServer.nextId(server.list("mtp"), "recordno", 1));
			entry.addProperty("un", un);
			server.list("mtp").add(entry);
		}
		entry.addProperty("dtm", date);
		copy(request, entry, "rtid", "hq", "target1", "target2", "target3", "rangsell", "prodcall", "msg", "mccflg");
		return message(request.has("recordno") ? "MTP updated successfully." : "MTP submitted successfully.");
	}

	/**
	 * ViewActualDSR.aspx, req 47: for each route the user planned or worked on that day, the outlets to call (totalcall),
	 * those checked in at (acalls), those that ordered (prodcall) and the sales counted against targets 1-3 (sell1-3).
	 */
	private static JsonObject actualDsr(StandInServer server, JsonObject request) {
		String un = StandInServer.text(request, "un"), date = StandInServer.text(request, "dtm");
		if (StandInServer.date(date) == null) {
			return StandInServer.fail("Please select a valid date");
		}
		Map<String, JsonObject> plan = new LinkedHashMap<>();
		for (JsonObject entry : plans(server, un, null, null)) {
			if (same(entry, "dtm", date)) {
				plan.put(StandInServer.text(entry, "rtid"), entry);
			}
		}
		Map<String, List<String>> visited = new LinkedHashMap<>(), productive = new LinkedHashMap<>();
		Map<String, double[]> sales = new LinkedHashMap<>();
		String visitDay = date.replace('/', '-');
		for (JsonElement e : server.list("retailerVisits")) {
			JsonObject visit = e.getAsJsonObject();
			JsonObject outlet = StandInServer.find(server.list("outlets"), "outid", StandInServer.text(visit, "outid"), false);
			if (outlet != null && same(visit, "un", un) && same(visit, "in_out_flag", "in") && StandInServer.text(visit, "mob_time").startsWith(visitDay)) {
				addOnce(visited, StandInServer.text(outlet, "rtid"), StandInServer.text(outlet, "outid"));
			}
		}
		for (JsonElement e : server.list("orders")) {
			JsonObject order = e.getAsJsonObject();
			JsonObject outlet = StandInServer.find(server.list("outlets"), "outid", StandInServer.text(order, "outid"), false);
			if (outlet == null || !same(order, "date", date) || (order.has("un") && !same(order, "un", un))) {
				continue;
			}
			String rtid = StandInServer.text(outlet, "rtid");
			addOnce(productive, rtid, StandInServer.text(outlet, "outid"));
			double[] sold = sales.computeIfAbsent(rtid, k -> new double[3]);
			for (JsonElement l : order.getAsJsonArray("lines")) {
				JsonObject line = l.getAsJsonObject();
				String cid = server.categoryOf(StandInServer.text(line, "pid"));
				for (int t = 0; t < 3 && t < server.list("mtpTargets").size(); t++) {
					String target = StandInServer.text(server.list("mtpTargets").get(t).getAsJsonObject(), "cid");
					if (target.isEmpty() || target.equals(cid)) {
						sold[t] += Double.parseDouble(StandInServer.text(line, "amt"));
					}
				}
			}
		}
		List<String> routes = new ArrayList<>(plan.keySet());
		for (String rtid : visited.keySet()) {
			if (!routes.contains(rtid)) {
				routes.add(rtid);
			}
		}
		for (String rtid : productive.keySet()) {
			if (!routes.contains(rtid)) {
				routes.add(rtid);
			}
		}
		if (routes.isEmpty()) {
			return StandInServer.fail("No DSR found for " + date);
		}
		JsonArray rows = new JsonArray();
		for (String rtid : routes) {
			JsonObject entry = plan.get(rtid);
			String name = StandInServer.text(StandInServer.find(server.list("routes"), "rtid", rtid, false), "rt");
			double[] sold = sales.getOrDefault(rtid, new double[3]);
			JsonObject row = new JsonObject();
			row.addProperty("hedtxt", date + " - " + name);
			row.addProperty("dtm", date);
			row.addProperty("rt", name);
			row.addProperty("hq", entry == null ? "" : StandInServer.text(entry, "hq"));
			for (int t = 0; t < 3; t++) {
				row.addProperty("sell" + (t + 1), amount(sold[t]));
			}
			int outlets = 0;
			for (JsonElement e : server.list("outlets")) {
				outlets += same(e.getAsJsonObject(), "rtid", rtid) && !same(e.getAsJsonObject(), "cancelled", "YES") ? 1 : 0;
			}
			row.addProperty("totalcall", String.valueOf(outlets));
			row.addProperty("acalls", String.valueOf(visited.getOrDefault(rtid, new ArrayList<>()).size()));
			row.addProperty("prodcall", String.valueOf(productive.getOrDefault(rtid, new ArrayList<>()).size()));
			row.addProperty("msg", entry == null ? "" : StandInServer.text(entry, "msg"));
			rows.add(row);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("listdata", rows);
		return reply;
	}

	/** The user's plan entries, of one month when year and month are given, by date. */
	private static List<JsonObject> plans(StandInServer server, String un, String year, String month) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : server.list("mtp")) {
			JsonObject entry = e.getAsJsonObject();
			if (same(entry, "un", un) && (year == null || inMonth(StandInServer.text(entry, "dtm"), year, month))) {
				found.add(entry);
			}
		}
		found.sort((a, b) -> StandInServer.date(StandInServer.text(a, "dtm")).compareTo(StandInServer.date(StandInServer.text(b, "dtm"))));
		return found;
	}

	private static JsonObject ownEntry(StandInServer server, JsonObject request) {
		JsonObject entry = StandInServer.find(server.list("mtp"), "recordno", StandInServer.text(request, "recordno"), false);
		return entry != null && same(entry, "un", StandInServer.text(request, "un")) ? entry : null;
	}

	/** The month's submission to the manager, or null. */
	private static JsonObject submission(StandInServer server, String un, String year, String month) {
		for (JsonElement e : server.list("mtpSubmissions")) {
			JsonObject sent = e.getAsJsonObject();
			if (same(sent, "un", un) && same(sent, "mtpyear", year) && number(StandInServer.text(sent, "mtpmonth")) == number(month)) {
				return sent;
			}
		}
		return null;
	}

	/** True when the month of the entry's date is with the manager (sent and not rejected). */
	private static boolean locked(StandInServer server, JsonObject entry) {
		LocalDate d = StandInServer.date(StandInServer.text(entry, "dtm"));
		JsonObject sent = submission(server, StandInServer.text(entry, "un"), String.valueOf(d.getYear()), String.valueOf(d.getMonthValue()));
		return sent != null && !StandInServer.text(sent, "status").equals("Rejected");
	}

	private static boolean inMonth(String date, String year, String month) {
		LocalDate d = StandInServer.date(date);
		if (d == null) {
			return false;
		}
		return String.valueOf(d.getYear()).equals(year) && d.getMonthValue() == number(month);
	}

	private static void addOnce(Map<String, List<String>> map, String key, String value) {
		List<String> values = map.computeIfAbsent(key, k -> new ArrayList<>());
		if (!values.contains(value)) {
			values.add(value);
		}
	}

	private static boolean same(JsonObject o, String key, String value) {
		return key.equals("un") ? StandInServer.text(o, key).equalsIgnoreCase(value) : StandInServer.text(o, key).equals(value);
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			to.addProperty(key, StandInServer.text(from, key));
		}
	}

	private static JsonObject message(String text) {
		JsonObject reply = StandInServer.ok();
		reply.addProperty("msg", text);
		return reply;
	}

	private static int number(String text) {
		return text.matches("\\d+") ? Integer.parseInt(text) : -1;
	}

	private static int yearMonth(JsonObject sent) {
		return number(StandInServer.text(sent, "mtpyear")) * 100 + number(StandInServer.text(sent, "mtpmonth"));
	}

	private static String monthName(String month) {
		int m = number(month);
		return m >= 1 && m <= 12 ? new DateFormatSymbols(Locale.ENGLISH).getMonths()[m - 1] : month;
	}

	private static String amount(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
