/* Stand-in server pages (outlet details, photos, potential, class and retailer 360); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Outlets are the shared "outlets" records (getoutlet.aspx in RoutePages answers from them): add and
 * edit write their fields, images go on the outlet as lstimage_Shop / lstimage_VisitCard /
 * lstimage_Logo [{FilePathName, Fileid}]. Lookups "cities", "districts", the shared "regions",
 * "contactDesignations", "potentialTypes"; writes "potentials" {outid, un, pdate, listpoten}.
 * Retailer 360 computes from "orders" (lines pid/qty/amt, outid, date dd/MM/yyyy) and the catalogue.
 */
final class OutletPages {
	private static final String[] OUTLET_FIELDS = {"out", "add1", "add2", "add3", "pin", "cp", "cno", "cemail", "cbirthdate",
			"cmarriagedate", "latitude", "longitude", "Contact_desig_code", "shoptypecode", "listtypecode", "citycode",
			"districtcode", "regioncode"};

	private OutletPages() {
	}

	static void register(StandInServer server) {
		server.page("City.aspx", request -> server.listed("listcity", "cities"));
		server.page("District.aspx", request -> server.listed("listdistrict", "districts"));
		// The shared "regions" (regionid, regionname), under the names the outlet screen reads.
		server.page("Region.aspx", request -> {
			JsonArray listregion = new JsonArray();
			for (JsonElement e : server.list("regions")) {
				JsonObject region = new JsonObject();
				region.addProperty("regioncode", StandInServer.text(e.getAsJsonObject(), "regionid"));
				region.addProperty("regionname", StandInServer.text(e.getAsJsonObject(), "regionname"));
				listregion.add(region);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listregion", listregion);
			return reply;
		});
		server.page("Update_Contact_Designation_Type.aspx", request -> server.listed("listdata", "contactDesignations"));

		// A new outlet at the end of its route: it then shows in updateoutlets.aspx and getoutlet.aspx.
		server.page("addoutlet.aspx", request -> {
			String rtid = StandInServer.text(request, "rtid");
			if (!has(server, "routes", "rtid", rtid)) {
				return StandInServer.fail("Please select a route");
			}
			String wrong = check(server, request);
			if (wrong != null) {
				return StandInServer.fail(wrong);
			}
			int lastId = 0, lastIndex = 0;
			for (JsonElement e : server.list("outlets")) {
				JsonObject o = e.getAsJsonObject();
				lastId = Math.max(lastId, Integer.parseInt(StandInServer.text(o, "outid").replaceAll("\\D", "0")));
				if (StandInServer.text(o, "rtid").equals(rtid)) {
					lastIndex = Math.max(lastIndex, Integer.parseInt(StandInServer.text(o, "outindex")));
				}
			}
			JsonObject outlet = new JsonObject();
			outlet.addProperty("outid", "O" + (lastId + 1));
			outlet.addProperty("rtid", rtid);
			outlet.addProperty("outindex", String.valueOf(lastIndex + 1));
			outlet.addProperty("retclasscode", "");
			outlet.addProperty("Customer_Location_Flag", StandInServer.text(request, "latitude").isEmpty() ? "NO" : "YES");
			outlet.addProperty("Customer_Location_Approval_Flag", "NO");
			write(server, outlet, request);
			server.list("outlets").add(outlet);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Outlet added successfully.");
			reply.addProperty("outid", StandInServer.text(outlet, "outid"));
			return reply;
		});

		server.page("editoutlet.aspx", request -> {
			JsonObject outlet = RoutePages.outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			String wrong = check(server, request);
			if (wrong != null) {
				return StandInServer.fail(wrong);
			}
			write(server, outlet, request);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Outlet updated successfully.");
			return reply;
		});

		// After the files went to api/FileUpload/: each named file joins the outlet's list for Image_For.
		server.page("Retailer_Image.aspx", request -> {
			JsonObject outlet = RoutePages.outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			String listKey = imageList(StandInServer.text(request, "Image_For"));
			if (listKey == null) {
				return StandInServer.fail("Unknown image type " + StandInServer.text(request, "Image_For"));
			}
			JsonArray files = request.has("listfile") ? request.getAsJsonArray("listfile") : new JsonArray();
			if (files.size() == 0) {
				return StandInServer.fail("Please select image");
			}
			for (JsonElement e : files) {
				if (!server.files.containsKey(StandInServer.text(e.getAsJsonObject(), "filename"))) {
					return StandInServer.fail("Image not uploaded: " + StandInServer.text(e.getAsJsonObject(), "filename"));
				}
			}
			if (!outlet.has(listKey)) {
				outlet.add(listKey, new JsonArray());
			}
			int lastId = 0;
			for (JsonElement o : server.list("outlets")) {
				for (String key : new String[] {"lstimage_Shop", "lstimage_VisitCard", "lstimage_Logo"}) {
					if (o.getAsJsonObject().has(key)) {
						for (JsonElement image : o.getAsJsonObject().getAsJsonArray(key)) {
							lastId = Math.max(lastId, Integer.parseInt(StandInServer.text(image.getAsJsonObject(), "Fileid")));
						}
					}
				}
			}
			for (JsonElement e : files) {
				JsonObject image = new JsonObject();
				image.addProperty("FilePathName", server.fileUrl(StandInServer.text(e.getAsJsonObject(), "filename")));
				image.addProperty("Fileid", String.valueOf(++lastId));
				outlet.getAsJsonArray(listKey).add(image);
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Image uploaded successfully.");
			return reply;
		});

		server.page("Delete_image.aspx", request -> {
			String id = StandInServer.text(request, "ImageID");
			for (JsonElement o : server.list("outlets")) {
				for (String key : new String[] {"lstimage_Shop", "lstimage_VisitCard", "lstimage_Logo"}) {
					JsonArray images = o.getAsJsonObject().getAsJsonArray(key);
					for (int i = 0; images != null && i < images.size(); i++) {
						if (StandInServer.text(images.get(i).getAsJsonObject(), "Fileid").equals(id)) {
							images.remove(i);
							JsonObject reply = StandInServer.ok();
							reply.addProperty("msg", "Image deleted successfully.");
							return reply;
						}
					}
				}
			}
			return StandInServer.fail("Image not found");
		});

		server.page("View_Potential_Type.aspx", request -> server.listed("listdata", "potentialTypes"));

		// Keeps the amounts typed (empty ones are left out) as one batch for the outlet.
		server.page("Submit_Retailer_Potential.aspx", request -> {
			if (RoutePages.outlet(server, StandInServer.text(request, "outid")) == null) {
				return StandInServer.fail("Outlet not found");
			}
			JsonArray listpoten = new JsonArray();
			JsonArray typed = request.has("listpotential") ? request.getAsJsonArray("listpotential") : new JsonArray();
			for (JsonElement e : typed) {
				String amount = StandInServer.text(e.getAsJsonObject(), "amount").trim();
				JsonObject type = StandInServer.find(server.list("potentialTypes"), "potential_type_code", StandInServer.text(e.getAsJsonObject(), "potential_type_code"), false);
				if (amount.isEmpty()) {
					continue;
				}
				if (type == null) {
					return StandInServer.fail("Unknown potential type " + StandInServer.text(e.getAsJsonObject(), "potential_type_code"));
				}
				if (!amount.matches("\\d+(\\.\\d+)?")) {
					return StandInServer.fail("Invalid amount " + amount);
				}
				JsonObject row = new JsonObject();
				row.addProperty("potential_type_code", StandInServer.text(type, "potential_type_code"));
				row.addProperty("potential_type", StandInServer.text(type, "potential_type"));
				row.addProperty("amount", amount);
				listpoten.add(row);
			}
			if (listpoten.size() == 0) {
				return StandInServer.fail("Please enter at least one potential");
			}
			JsonObject batch = new JsonObject();
			batch.addProperty("outid", StandInServer.text(request, "outid"));
			batch.addProperty("un", StandInServer.text(request, "un"));
			batch.addProperty("pdate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			batch.add("listpoten", listpoten);
			server.list("potentials").add(batch);
			return StandInServer.ok();
		});

		server.page("View_Retailer_Potential.aspx", request -> {
			JsonArray listbatch = new JsonArray();
			for (JsonElement e : server.list("potentials")) {
				JsonObject batch = e.getAsJsonObject();
				if (StandInServer.text(batch, "outid").equals(StandInServer.text(request, "outid"))) {
					JsonObject row = new JsonObject();
					row.addProperty("headertxt", "Potential of " + StandInServer.text(batch, "pdate"));
					row.addProperty("pdate", StandInServer.text(batch, "pdate"));
					row.add("listpoten", batch.get("listpoten").deepCopy());
					listbatch.add(row);
				}
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listbatch", listbatch);
			return reply;
		});

		server.page("View_RetailerClass.aspx", request -> {
			JsonObject outlet = RoutePages.outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			JsonObject reply = StandInServer.ok();
			reply.addProperty("retclassid", StandInServer.text(outlet, "retclasscode"));
			return reply;
		});

		server.page("Add_RetailerClass.aspx", request -> {
			JsonObject outlet = RoutePages.outlet(server, StandInServer.text(request, "outid"));
			if (outlet == null) {
				return StandInServer.fail("Outlet not found");
			}
			String retclass = StandInServer.text(request, "retclass");
			if (retclass.isEmpty()) {
				return StandInServer.fail("Please select retailer class");
			}
			if (!has(server, "retailerClasses", "retailerclassid", retclass)) {
				return StandInServer.fail("Unknown retailer class " + retclass);
			}
			outlet.addProperty("retclasscode", retclass);
			JsonObject reply = StandInServer.ok();
			reply.addProperty("msg", "Retailer class updated.");
			return reply;
		});

		// The outlet's order lines summed by month (yymm) and product, with the product's category.
		server.page("View360Retailer.aspx", request -> {
			String outid = StandInServer.text(request, "outid");
			if (RoutePages.outlet(server, outid) == null) {
				return StandInServer.fail("Outlet not found");
			}
			Map<String, JsonObject> rows = new LinkedHashMap<>();
			for (JsonElement e : server.list("orders")) {
				JsonObject order = e.getAsJsonObject();
				String[] date = StandInServer.text(order, "date").split("/");
				if (!StandInServer.text(order, "outid").equals(outid) || date.length != 3 || !order.has("lines")) {
					continue;
				}
				String yymm = date[2] + date[1];
				for (JsonElement l : order.getAsJsonArray("lines")) {
					JsonObject line = l.getAsJsonObject();
					String pid = StandInServer.text(line, "pid");
					JsonObject row = rows.get(yymm + "|" + pid);
					if (row == null) {
						row = new JsonObject();
						row.addProperty("yymm", yymm);
						for (JsonElement c : server.list("categories")) {
							for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
								if (StandInServer.text(p.getAsJsonObject(), "pid").equals(pid)) {
									row.addProperty("cid", StandInServer.text(c.getAsJsonObject(), "cid"));
									row.addProperty("cat", StandInServer.text(c.getAsJsonObject(), "cat"));
									row.addProperty("prd", StandInServer.text(p.getAsJsonObject(), "prd"));
								}
							}
						}
						row.addProperty("pid", pid);
						row.addProperty("amt", "0");
						row.addProperty("qty", "0");
						rows.put(yymm + "|" + pid, row);
					}
					row.addProperty("amt", new BigDecimal(StandInServer.text(row, "amt")).add(number(StandInServer.text(line, "amt"))).stripTrailingZeros().toPlainString());
					row.addProperty("qty", String.valueOf(Integer.parseInt(StandInServer.text(row, "qty")) + number(StandInServer.text(line, "qty")).intValue()));
				}
			}
			JsonArray listretv = new JsonArray();
			rows.values().forEach(listretv::add);
			JsonObject reply = StandInServer.ok();
			reply.add("listretv", listretv);
			return reply;
		});
	}

	/** The rule both outlet writes follow, or null when the request keeps it. */
	private static String check(StandInServer server, JsonObject request) {
		if (StandInServer.text(request, "out").trim().isEmpty()) {
			return "Please enter outlet name";
		}
		if (!StandInServer.text(request, "cno").matches("\\d{10}")) {
			return "Please enter a valid 10 digit contact number";
		}
		String[][] codes = {{"citycode", "cities", "citycode"}, {"districtcode", "districts", "districtcode"},
				{"regioncode", "regions", "regionid"}, {"shoptypecode", "shopTypes", "shop_type_code"},
				{"listtypecode", "listingTypes", "listing_type_code"}, {"Contact_desig_code", "contactDesignations", "Contact_desig_code"}};
		for (String[] code : codes) {
			String value = StandInServer.text(request, code[0]);
			if (!value.isEmpty() && !has(server, code[1], code[2], value)) {
				return "Unknown " + code[0] + " " + value;
			}
		}
		return null;
	}

	/** Copies the outlet fields the request carries, and the names of the city and district they pick. */
	private static void write(StandInServer server, JsonObject outlet, JsonObject request) {
		for (String key : OUTLET_FIELDS) {
			if (request.has(key) || !outlet.has(key)) {
				outlet.addProperty(key, StandInServer.text(request, key).trim());
			}
		}
		JsonObject city = StandInServer.find(server.list("cities"), "citycode", StandInServer.text(outlet, "citycode"), false);
		JsonObject district = StandInServer.find(server.list("districts"), "districtcode", StandInServer.text(outlet, "districtcode"), false);
		outlet.addProperty("city", city == null ? "" : StandInServer.text(city, "cityname"));
		outlet.addProperty("district", district == null ? "" : StandInServer.text(district, "districtname"));
		StringBuilder address = new StringBuilder();
		for (String key : new String[] {"add1", "add2", "add3"}) {
			if (!StandInServer.text(outlet, key).isEmpty()) {
				address.append(address.length() > 0 ? ", " : "").append(StandInServer.text(outlet, key));
			}
		}
		outlet.addProperty("outadd", address.toString());
	}

	private static String imageList(String imageFor) {
		switch (imageFor) {
			case "SHOP":
				return "lstimage_Shop";
			case "VISITCARD":
				return "lstimage_VisitCard";
			case "Retailer_Logo":
				return "lstimage_Logo";
			default:
				return null;
		}
	}

	private static BigDecimal number(String text) {
		return text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}

	private static boolean has(StandInServer server, String list, String key, String value) {
		return StandInServer.find(server.list(list), key, value, false) != null;
	}


}
