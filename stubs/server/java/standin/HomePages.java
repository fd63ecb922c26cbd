/* Stand-in server pages (home, session, settings and profile); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

final class HomePages {

	private HomePages() {
	}

	static void register(StandInServer server) {
		server.page("RankHome.aspx", request -> rankHome(server, request));
		server.page("changepassword.aspx", request -> {
			JsonObject user = server.named(StandInServer.text(request, "un"));
			if (user == null) {
				return StandInServer.fail("User not found");
			}
			if (!StandInServer.text(user, "pwd").equals(StandInServer.text(request, "oldpassword"))) {
				return StandInServer.fail("Old password is wrong");
			}
			String password = StandInServer.text(request, "newpassword");
			if (password.isEmpty() || !password.equals(StandInServer.text(request, "confirmpassword"))) {
				return StandInServer.fail("New password and confirm password do not match");
			}
			user.addProperty("pwd", password);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Password updated successfully.");
			return reply;
		});
		server.page("View_Profile.aspx", request -> profile(server, request));
		server.page("Edit_Profile.aspx", request -> {
			JsonObject user = server.named(StandInServer.text(request, "un"));
			if (user == null) {
				return StandInServer.fail("User not found");
			}
			String photo = StandInServer.text(user, "photo");
			JsonArray images = request.has("lstimage_profile") ? request.getAsJsonArray("lstimage_profile") : new JsonArray();
			if (images.size() > 0) {
				photo = StandInServer.text(images.get(0).getAsJsonObject(), "filename");
			}
			if (!photo.equals(StandInServer.text(user, "photo")) && !server.files.containsKey(photo)) {
				return StandInServer.fail("Photo " + photo + " was not uploaded");
			}
			user.addProperty("mobile", StandInServer.text(request, "mobile"));
			user.addProperty("email", StandInServer.text(request, "email"));
			user.addProperty("photo", photo);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Profile updated successfully.");
			return reply;
		});
		server.page("View_RouteToRetailerList.aspx", request -> {
			if (server.named(StandInServer.text(request, "un")) == null) {
				return StandInServer.fail("User not found");
			}
			JsonArray listroute = new JsonArray();
			for (JsonElement r : server.list("routes")) {
				JsonObject route = r.getAsJsonObject();
				JsonArray listout = new JsonArray();
				for (JsonElement o : server.list("outlets")) {
					JsonObject outlet = o.getAsJsonObject();
					if (StandInServer.text(outlet, "rtid").equals(StandInServer.text(route, "rtid"))) {
						JsonObject row = new JsonObject();
						for (String key : new String[] {"out", "outid", "outindex", "Customer_Location_Flag", "Customer_Location_Approval_Flag"}) {
							row.addProperty(key, StandInServer.text(outlet, key));
						}
						listout.add(row);
					}
				}
				JsonObject row = new JsonObject();
				row.addProperty("rtid", StandInServer.text(route, "rtid"));
				row.addProperty("rt", StandInServer.text(route, "rt"));
				row.add("listout", listout);
				listroute.add(row);
			}
			if (listroute.size() == 0) {
				return StandInServer.fail("No Record Found!");
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listroute", listroute);
			return reply;
		});
		// SettingActivity's caret forms of the catalogue and scheme pages (their JSON forms are in OrderPages)
		server.caretPage("updateCategoryProduct.aspx", request -> {
			if (server.named(StandInServer.text(request, "un")) == null) {
				return "resp:0^msg:User not found^";
			}
			StringBuilder cid = new StringBuilder(), cat = new StringBuilder();
			StringBuilder pid = new StringBuilder(), prd = new StringBuilder(), amt = new StringBuilder();
			for (JsonElement c : server.list("categories")) {
				JsonObject category = c.getAsJsonObject();
				join(cid, StandInServer.text(category, "cid"));
				join(cat, StandInServer.text(category, "cat"));
				for (JsonElement p : category.has("products") ? category.getAsJsonArray("products") : new JsonArray()) {
					join(pid, StandInServer.text(p.getAsJsonObject(), "pid"));
					join(prd, StandInServer.text(p.getAsJsonObject(), "prd"));
					join(amt, StandInServer.text(p.getAsJsonObject(), "price"));
				}
			}
			return "resp:1^cid:" + cid + "^cat:" + cat + "^pid:" + pid + "^prd:" + prd + "^" + amt + "^";
		});
		server.caretPage("updatescheme.aspx", request -> {
			if (server.named(StandInServer.text(request, "un")) == null) {
				return "resp:0^msg:User not found^";
			}
			StringBuilder scid = new StringBuilder(), scn = new StringBuilder();
			for (JsonElement s : server.list("schemes")) {
				join(scid, StandInServer.text(s.getAsJsonObject(), "scid"));
				join(scn, StandInServer.text(s.getAsJsonObject(), "scn"));
			}
			return "resp:1^scid:" + scid + "^scn:" + scn + "^";
		});
	}

	private static void join(StringBuilder list, String value) {
		list.append(list.length() > 0 ? "#" : "").append(value);
	}

	/** View_Profile.aspx (req 138): lstimage_User always holds the current photo. */
	private static JsonObject profile(StandInServer server, JsonObject request) {
		JsonObject user = server.named(StandInServer.text(request, "un"));
		if (user == null) {
			return StandInServer.fail("User not found");
		}
		JsonObject reply = StandInServer.ok();
		reply.addProperty("sapcode", StandInServer.text(user, "sapcode"));
		reply.addProperty("sename", StandInServer.text(user, "empname"));
		reply.addProperty("email", StandInServer.text(user, "email"));
		reply.addProperty("mobile", StandInServer.text(user, "mobile"));
		JsonObject image = new JsonObject();
		image.addProperty("filename", StandInServer.text(user, "photo"));
		image.addProperty("FilePathName", server.fileUrl(StandInServer.text(user, "photo")));
		JsonArray images = new JsonArray();
		images.add(image);
		reply.add("lstimage_User", images);
		return reply;
	}

	/** RankHome.aspx (req 67): the user's orders dated fromdate..todate, per outlet, as an HTML page. */
	private static String rankHome(StandInServer server, JsonObject request) {
		if (server.user(request) == null) {
			return "<html><body><p>Invalid user name or password</p></body></html>";
		}
		LocalDate from = StandInServer.date(StandInServer.text(request, "fromdate")), to = StandInServer.date(StandInServer.text(request, "todate"));
		if (from == null || to == null || to.isBefore(from)) {
			return "<html><body><p>Select a valid date range</p></body></html>";
		}
		Map<String, int[]> counts = new LinkedHashMap<>();
		Map<String, BigDecimal> amounts = new LinkedHashMap<>();
		int orders = 0;
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement e : server.list("orders")) {
			JsonObject order = e.getAsJsonObject();
			LocalDate day = StandInServer.date(StandInServer.text(order, "date"));
			if (!StandInServer.text(order, "un").equalsIgnoreCase(StandInServer.text(request, "un")) || day == null || day.isBefore(from) || day.isAfter(to)) {
				continue;
			}
			String outlet = StandInServer.text(order, "outid");
			for (JsonElement o : server.list("outlets")) {
				if (StandInServer.text(o.getAsJsonObject(), "outid").equals(outlet)) {
					outlet = StandInServer.text(o.getAsJsonObject(), "out");
				}
			}
			BigDecimal amount = new BigDecimal(StandInServer.text(order, "amount").isEmpty() ? "0" : StandInServer.text(order, "amount"));
			counts.computeIfAbsent(outlet, k -> new int[1])[0]++;
			amounts.merge(outlet, amount, BigDecimal::add);
			orders++;
			total = total.add(amount);
		}
		StringBuilder html = new StringBuilder("<html><body><h3>Orders " + from.format(StandInServer.DATE) + " to " + to.format(StandInServer.DATE) + "</h3>");
		html.append("<table border=\"1\"><tr><th>Outlet</th><th>Orders</th><th>Amount</th></tr>");
		for (String outlet : counts.keySet()) {
			html.append("<tr><td>").append(outlet).append("</td><td>").append(counts.get(outlet)[0]).append("</td><td>")
					.append(amounts.get(outlet).toPlainString()).append("</td></tr>");
		}
		html.append("<tr><th>Total</th><th>").append(orders).append("</th><th>").append(total.toPlainString()).append("</th></tr></table></body></html>");
		return html.toString();
	}
}
