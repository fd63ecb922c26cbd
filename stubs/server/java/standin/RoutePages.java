/* Stand-in server pages (routes, outlets, visits and locations); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * State: "routes" {rtid, rt}; "outlets" {outid, out, rtid, outindex, retclasscode, shoptypecode,
 * listtypecode, cno, latitude, longitude, address fields, Customer_Location_Flag,
 * Customer_Location_Approval_Flag, and once cancelled: cancelled "YES", cancelremarks};
 * lookups "retailerClasses", "shopTypes", "listingTypes"; writes go to "retailerVisits"
 * {un, outid, lat, log, in_out_flag, isoffline_flag, mob_time, listfile} and "visitButNotSell"
 * {un, outid, dto}.
 */
final class RoutePages {
	private RoutePages() {
	}

	static void register(StandInServer server) {
		server.page("updateroutes.aspx", request -> server.listed("listroute", "routes", "rtid", "rt"));

		// The route's outlets in visiting order, with today's check-in/out flags; cancelled ones are left out.
		server.page("updateoutlets.aspx", request -> {
			String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
			JsonArray listout = new JsonArray();
			for (JsonObject outlet : routeOutlets(server, StandInServer.text(request, "rtid"))) {
				JsonObject row = new JsonObject();
				for (String key : new String[] {"outid", "out", "outindex", "retclasscode", "shoptypecode", "listtypecode",
						"Customer_Location_Flag", "Customer_Location_Approval_Flag"}) {
					row.addProperty(key, StandInServer.text(outlet, key));
				}
				row.addProperty("Retailer_Check_In_Flag", visited(server, request, outlet, "in", today) ? "YES" : "NO");
				row.addProperty("Retailer_Check_Out_Flag", visited(server, request, outlet, "out", today) ? "YES" : "NO");
				listout.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listout", listout);
			return reply;
		});

		server.page("Retailer_Class.aspx", request -> server.listed("listretclass", "retailerClasses"));
		server.page("Update_Shop_Type.aspx", request -> server.listed("listdata", "shopTypes"));
		server.page("Update_Listing_type.aspx", request -> server.listed("listdata", "listingTypes"));

		// The route's outlets for the day; those already marked for that day carry the mark in their name.
		server.page("viewlist_VisitButNotSell.aspx", request -> {
			JsonArray listout = new JsonArray();
			for (JsonObject outlet : routeOutlets(server, StandInServer.text(request, "rtid"))) {
				JsonObject row = new JsonObject();
				boolean marked = false;
				for (JsonElement e : server.list("visitButNotSell")) {
					JsonObject mark = e.getAsJsonObject();
					marked |= StandInServer.text(mark, "outid").equals(StandInServer.text(outlet, "outid"))
							&& StandInServer.text(mark, "dto").equals(StandInServer.text(request, "odate"))
							&& StandInServer.text(mark, "un").equalsIgnoreCase(StandInServer.text(request, "un"));
				}
				row.addProperty("out", StandInServer.text(outlet, "out") + (marked ? " (visited, not sold)" : ""));
				row.addProperty("outid", StandInServer.text(outlet, "outid"));
				row.addProperty("outindex", StandInServer.text(outlet, "outindex"));
				listout.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listout", listout);
			return reply;
		});

		server.page("Submit_Order_VisitButNotSell.aspx", request -> {
			if (server.user(request) == null) {
				return StandInServer.fail("Invalid user name or password");
			}
			JsonArray chosen = request.has("listRetailer") ? request.getAsJsonArray("listRetailer") : new JsonArray();
			for (JsonElement e : chosen) {
				if (outlet(server, StandInServer.text(e.getAsJsonObject(), "outid")) == null) {
					return StandInServer.fail("Unknown outlet " + StandInServer.text(e.getAsJsonObject(), "outid"));
				}
			}
			for (JsonElement e : chosen) {
				JsonObject mark = new JsonObject();
				mark.addProperty("un", StandInServer.text(request, "un"));
				mark.addProperty("outid", StandInServer.text(e.getAsJsonObject(), "outid"));
				mark.addProperty("dto", StandInServer.text(request, "dto"));
				server.list("visitButNotSell").add(mark);
			}
			return StandInServer.ok();
		});

		server.page("Change_Retailer_Sequence.aspx", request -> {
			JsonArray order = request.has("listRetailer") ? request.getAsJsonArray("listRetailer") : new JsonArray();
			for (JsonElement e : order) {
				JsonObject outlet = outlet(server, StandInServer.text(e.getAsJsonObject(), "outid"));
				if (outlet == null || !StandInServer.text(outlet, "rtid").equals(StandInServer.text(request, "rtid"))) {
					return StandInServer.fail("Outlet " + StandInServer.text(e.getAsJsonObject(), "outid") + " is not on this route");
				}
			}
			for (JsonElement e : order) {
				outlet(server, StandInServer.text(e.getAsJsonObject(), "outid")).addProperty("outindex", StandInServer.text(e.getAsJsonObject(), "outindex"));
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Retailer sequence updated.");
			return reply;
		});

		// The outlet record as it stands (details, address, contact, location, codes and any image lists).
		server.page("getoutlet.aspx", request -> {
			JsonObject outlet = outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			JsonObject reply = StandInServer.ok();
			for (String key : outlet.keySet()) {
				reply.add(key, outlet.get(key).deepCopy());
			}
			return reply;
		});

		server.page("GetRetailerVisitLocation.aspx", request -> {
			String flag = StandInServer.text(request, "in_out_flag");
			if (outlet(server, StandInServer.text(request, "outid")) == null) {
				return StandInServer.fail("Outlet not found");
			}
			if (!flag.equals("in") && !flag.equals("out")) {
				return StandInServer.fail("in_out_flag must be in or out");
			}
			JsonObject visit = new JsonObject();
			for (String key : new String[] {"un", "outid", "lat", "log", "in_out_flag", "isoffline_flag", "mob_time"}) {
				visit.addProperty(key, StandInServer.text(request, key));
			}
			visit.add("listfile", request.has("listfile") ? request.get("listfile").deepCopy() : new JsonArray());
			server.list("retailerVisits").add(visit);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Retailer visit saved.");
			return reply;
		});

		server.page("SendOutletLocation.aspx", request -> {
			JsonObject outlet = outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			outlet.addProperty("latitude", StandInServer.text(request, "latitude"));
			outlet.addProperty("longitude", StandInServer.text(request, "longitude"));
			outlet.addProperty("Customer_Location_Flag", "YES");
			return StandInServer.ok();
		});

		server.page("canceloutlet.aspx", request -> {
			JsonObject outlet = outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			if (StandInServer.text(request, "remarks").trim().isEmpty()) {
				return StandInServer.fail("Please enter remarks");
			}
			outlet.addProperty("cancelled", "YES");
			outlet.addProperty("cancelremarks", StandInServer.text(request, "remarks"));
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Outlet cancelled successfully.");
			return reply;
		});
	}

	static JsonObject outlet(StandInServer server, String outid) {
		for (JsonElement e : server.list("outlets")) {
			if (StandInServer.text(e.getAsJsonObject(), "outid").equals(outid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The route's outlets that are not cancelled, by outindex. */
	static List<JsonObject> routeOutlets(StandInServer server, String rtid) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : server.list("outlets")) {
			JsonObject outlet = e.getAsJsonObject();
			if (StandInServer.text(outlet, "rtid").equals(rtid) && !StandInServer.text(outlet, "cancelled").equals("YES")) {
				found.add(outlet);
			}
		}
		found.sort(Comparator.comparingInt(o -> Integer.parseInt(StandInServer.text(o, "outindex"))));
		return found;
	}

	private static boolean visited(StandInServer server, JsonObject request, JsonObject outlet, String flag, String today) {
		for (JsonElement e : server.list("retailerVisits")) {
			JsonObject visit = e.getAsJsonObject();
			if (StandInServer.text(visit, "outid").equals(StandInServer.text(outlet, "outid")) && StandInServer.text(visit, "in_out_flag").equals(flag)
					&& StandInServer.text(visit, "un").equalsIgnoreCase(StandInServer.text(request, "un")) && StandInServer.text(visit, "mob_time").startsWith(today)) {
				return true;
			}
		}
		return false;
	}


}
