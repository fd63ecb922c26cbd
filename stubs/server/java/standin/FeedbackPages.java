/* Stand-in server pages (MCC, complaints, suggestions and market study); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * Registers the feedback pages on a StandInServer. The class keeps no state of its own: every
 * record lives in the server's lists and uploaded bytes live in server.files, so the pages share
 * data only through those.
 */
final class FeedbackPages {
	private FeedbackPages() {
	}

	/**
	 * Each handler gets the request as a JsonObject. The MCC, complaint and suggestion pages reply
	 * with JSON built from StandInServer.ok() or fail(). MCCRequest.aspx, ViewMCCRequest.aspx,
	 * MCCRequestImage.aspx and feedback.aspx instead reply with caret strings such as
	 * ^resp:1^...^.
	 */
	static void register(StandInServer server) {
		// MCC at an outlet: records with the names of files sent to api/FileUpload/ first
		server.page("MCCRetailer.aspx", request -> {
			// The outlet is checked before the listed file names, so an unknown outlet is reported
			// even when files are also missing.
			String problem = outletAndFiles(server, request);
			if (problem != null) {
				return StandInServer.fail(problem);
			}
			// Each count must be digits only: 3 and 007 pass, while an empty value, -1 or 2.5
			// fail. remark and productofmcc are stored without any check.
			for (String key : new String[] {"noofperson", "noofpurchase", "qtypurchase"}) {
				if (!StandInServer.text(request, key).matches("\\d+")) {
					return StandInServer.fail("Please enter a number for " + key);
				}
			}
			JsonObject record = new JsonObject();
			record.addProperty("mccid", StandInServer.nextId(server.list("mccRetailer"), "mccid", 1));
			record.addProperty("un", StandInServer.text(request, "un"));
			record.addProperty("outid", StandInServer.text(request, "outid"));
			// The request's mccdt is stored under mccdate, the key ViewMCCRetailer.aspx reads
			// back.
			record.addProperty("mccdate", StandInServer.text(request, "mccdt"));
			for (String key : new String[] {"noofperson", "noofpurchase", "qtypurchase", "remark", "productofmcc"}) {
				record.addProperty(key, StandInServer.text(request, key));
			}
			// Only the names are kept. The bytes stay in server.files, where outletAndFiles has
			// already found each name.
			record.add("files", fileNames(request));
			server.list("mccRetailer").add(record);
			return StandInServer.ok();
		});
		server.page("ViewMCCRetailer.aspx", request -> {
			JsonArray rows = new JsonArray();
			// The filter uses the request's un and outid, so a record the same user made at
			// another outlet is left out.
			for (JsonObject record : own(server.list("mccRetailer"), request)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] {"mccdate", "noofperson", "mccid", "noofpurchase", "remark", "qtypurchase", "productofmcc"}) {
					row.addProperty(key, StandInServer.text(record, key));
				}
				// lstimage is an array of {FilePathName: url} objects, or the empty string when
				// the record has no files.
				row.add("lstimage", images(server, record));
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("lstdate", rows);
			return reply;
		});

		// display actuals at an outlet
		server.page("MCCActual.aspx", request -> {
			String problem = outletAndFiles(server, request);
			if (problem != null) {
				return StandInServer.fail(problem);
			}
			// Unlike MCCRetailer.aspx, an actual needs at least one file. This check runs after
			// outletAndFiles, so an unknown outlet or a name that was never uploaded is reported
			// first.
			if (fileNames(request).size() == 0) {
				return StandInServer.fail("Please Select Image !");
			}
			// missing or "" when the actual answers no MCC request, else that request's id
			if (!StandInServer.text(request, "mccrequestid").isEmpty() && StandInServer.find(server.list("mccRequests"), "mccrequestid", StandInServer.text(request, "mccrequestid"), true) == null) {
				return StandInServer.fail("MCC request not found");
			}
			JsonObject record = new JsonObject();
			record.addProperty("un", StandInServer.text(request, "un"));
			record.addProperty("outid", StandInServer.text(request, "outid"));
			// mccdt becomes displaydate. Apart from the images, it is the only field
			// ViewMCCActual.aspx returns.
			record.addProperty("displaydate", StandInServer.text(request, "mccdt"));
			record.addProperty("mccrequestid", StandInServer.text(request, "mccrequestid"));
			record.add("files", fileNames(request));
			server.list("displayActuals").add(record);
			return StandInServer.ok();
		});
		server.page("ViewMCCActual.aspx", request -> {
			JsonArray rows = new JsonArray();
			for (JsonObject record : own(server.list("displayActuals"), request)) {
				JsonObject row = new JsonObject();
				row.addProperty("displaydate", StandInServer.text(record, "displaydate"));
				row.add("lstimage", images(server, record));
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("lstdate", rows);
			return reply;
		});

		// MCC requests, caret form: ^resp:1^... replies
		server.page("MCCRequest.aspx", request -> {
			// pid and qty are parallel #-separated lists: pid 12#15 with qty 2#1 asks for 2 of
			// product 12 and 1 of product 15. split drops trailing empty parts, so 12# gives one
			// id.
			String[] pids = StandInServer.text(request, "pid").split("#");
			String[] qtys = StandInServer.text(request, "qty").split("#");
			// Failures on this page are caret strings carrying resp:0 and a msg, not JSON.
			if (StandInServer.find(server.list("outlets"), "outid", StandInServer.text(request, "outid"), true) == null) {
				return "^resp:0^msg:Outlet not found^";
			}
			// A length mismatch, such as pid 12#15 with qty 2, is reported as incomplete. So is a
			// start or end for which date() gives null.
			if (pids.length != qtys.length || StandInServer.date(StandInServer.text(request, "startdt")) == null || StandInServer.date(StandInServer.text(request, "enddt")) == null) {
				return "^resp:0^msg:Incomplete request^";
			}
			// Only isBefore is tested, so a request whose start and end are the same day passes.
			if (StandInServer.date(StandInServer.text(request, "enddt")).isBefore(StandInServer.date(StandInServer.text(request, "startdt")))) {
				return "^resp:0^msg:End date is before start date^";
			}
			for (int i = 0; i < pids.length; i++) {
				// 0*[1-9]\d* accepts 1 and 007 but rejects 0, 000 and an empty value. The first
				// bad pair is reported and nothing is stored.
				if (server.product(pids[i]) == null || !qtys[i].matches("0*[1-9]\\d*")) {
					return "^resp:0^msg:Invalid product or quantity: " + pids[i] + "^";
				}
			}
			// pid and qty are stored as the raw strings that were sent. status starts as Pending,
			// and images starts empty for MCCRequestImage.aspx to fill.
			JsonObject record = new JsonObject();
			String id = StandInServer.nextId(server.list("mccRequests"), "mccrequestid", 1);
			record.addProperty("mccrequestid", id);
			record.addProperty("un", StandInServer.text(request, "un"));
			record.addProperty("outid", StandInServer.text(request, "outid"));
			record.addProperty("startdate", StandInServer.text(request, "startdt"));
			record.addProperty("enddate", StandInServer.text(request, "enddt"));
			record.addProperty("pid", StandInServer.text(request, "pid"));
			record.addProperty("qty", StandInServer.text(request, "qty"));
			record.addProperty("status", "Pending");
			record.add("images", new JsonArray());
			server.list("mccRequests").add(record);
			// The reply carries the new id, which MCCRequestImage.aspx looks up as mccrequestid.
			return "^resp:1^mccrequestid:" + id + "^";
		});
		server.page("ViewMCCRequest.aspx", request -> {
			List<JsonObject> requests = own(server.list("mccRequests"), request);
			if (requests.isEmpty()) {
				return "^resp:0^msg:No Request to Display^";
			}
			// These are parallel lists, one entry per request, joined below into a single caret
			// reply.
			List<String> ids = new ArrayList<>(), status = new ArrayList<>(), starts = new ArrayList<>(), ends = new ArrayList<>(),
					pids = new ArrayList<>(), names = new ArrayList<>();
			for (JsonObject record : requests) {
				ids.add(StandInServer.text(record, "mccrequestid"));
				status.add(StandInServer.text(record, "status"));
				starts.add(StandInServer.text(record, "startdate"));
				ends.add(StandInServer.text(record, "enddate"));
				pids.add(StandInServer.text(record, "pid"));
				List<String> files = strings(record.getAsJsonArray("images"));
				// A request without images gives NA. Several image names of one request are joined
				// with #.
				names.add(files.isEmpty() ? "NA" : String.join("#", files));
			}
			// Single-value fields are joined with #. pid and imagename are joined with ~ because
			// each of their values may itself contain #. For example, two requests give
			// pid:12#15~9 and imagename:NA~a.jpg. imagepath is fileUrl of an empty name.
			return "^resp:1^mccrequestid:" + String.join("#", ids) + "^status:" + String.join("#", status) + "^startdate:" + String.join("#", starts)
					+ "^enddate:" + String.join("#", ends) + "^pid:" + String.join("~", pids) + "^imagename:" + String.join("~", names)
					+ "^imagepath:" + server.fileUrl("") + "^";
		});
		server.page("MCCRequestImage.aspx", request -> {
			JsonObject record = StandInServer.find(server.list("mccRequests"), "mccrequestid", StandInServer.text(request, "mccrequestid"), true);
			// The request must exist and belong to the same user; the user names are compared
			// case-insensitively. The outlet is not checked here.
			if (record == null || !StandInServer.text(record, "un").equalsIgnoreCase(StandInServer.text(request, "un"))) {
				return "^resp:0^msg:MCC request not found^";
			}
			// Only the ending is tested, and the test is case-sensitive, so a.JPG is refused. Only
			// the name is recorded; this page stores no bytes.
			if (!StandInServer.text(request, "imagename").endsWith(".jpg")) {
				return "^resp:0^msg:Image name missing^";
			}
			record.getAsJsonArray("images").add(StandInServer.text(request, "imagename"));
			return "^resp:1^";
		});

		// complaints, suggestions and feedback
		server.page("Complaint_SearchType_Update.aspx", request -> server.listed("listdata", "complaintSearchTypes", "Complaint_SearchType_Code", "Complaint_SearchType"));
		server.page("Complaint_Type_Update.aspx", request -> server.listed("listdata", "complaintTypes", "Complainttype_code", "Complainttype"));
		server.page("Complaint_StatusType_inSearch_Update.aspx", request -> server.listed("listdata", "complaintStatusTypes", "Complaint_StatusType_code", "Complaint_StatusType"));
		// listed() builds the full status list. Each row is then looked up again in
		// complaintStatusTypes, and only those whose record has an approve key are kept.
		server.page("Complaint_StatusType_inApprove_Update.aspx", request -> {
			JsonObject reply = server.listed("listdata", "complaintStatusTypes", "Complaint_StatusType_code", "Complaint_StatusType");
			JsonArray offered = new JsonArray();
			for (JsonElement e : reply.getAsJsonArray("listdata")) {
				if (StandInServer.find(server.list("complaintStatusTypes"), "Complaint_StatusType_code", StandInServer.text(e.getAsJsonObject(), "Complaint_StatusType_code"), true).has("approve")) {
					offered.add(e);
				}
			}
			reply.add("listdata", offered);
			return reply;
		});
		server.page("UpdateRegion.aspx", request -> server.listed("listdata", "regions", "regionid", "regionname"));
		// Each complaint type's mandatory array, which holds request field names, becomes its
		// listmandatory rows. A type without that array gets an empty list, because strings()
		// treats null as empty.
		server.page("Complaint_Mandatory_Field_Update.aspx", request -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("complaintTypes")) {
				JsonObject row = new JsonObject();
				row.addProperty("Complainttype_code", StandInServer.text(e.getAsJsonObject(), "Complainttype_code"));
				JsonArray fields = new JsonArray();
				for (String field : strings(e.getAsJsonObject().getAsJsonArray("mandatory"))) {
					JsonObject f = new JsonObject();
					f.addProperty("mandatory_field", field);
					fields.add(f);
				}
				row.add("listmandatory", fields);
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listdata", rows);
			return reply;
		});
		// Checks run in this order: type, then each mandatory field (a value that is blank after
		// trim fails), then category and product. The first failure is returned and nothing is
		// stored.
		server.page("Complaint_Submit.aspx", request -> {
			JsonObject type = StandInServer.find(server.list("complaintTypes"), "Complainttype_code", StandInServer.text(request, "Complainttype_code"), true);
			if (type == null) {
				return StandInServer.fail("Please select suggestion & feedback type.");
			}
			for (String field : strings(type.getAsJsonArray("mandatory"))) {
				if (StandInServer.text(request, field).trim().isEmpty()) {
					return StandInServer.fail("Please fill " + field);
				}
			}
			JsonObject category = StandInServer.find(server.state.getAsJsonArray("categories"), "cid", StandInServer.text(request, "category_code"), true);
			// The check fails when a category code is given but not found. It also fails when a
			// product code is given and either the category is missing or its products array lacks
			// that pid. With both codes empty it passes.
			if (!StandInServer.text(request, "category_code").isEmpty() && category == null
					|| !StandInServer.text(request, "product_code").isEmpty()
					&& (category == null || StandInServer.find(category.getAsJsonArray("products"), "pid", StandInServer.text(request, "product_code"), true) == null)) {
				return StandInServer.fail("Product not found in the category");
			}
			JsonObject record = new JsonObject();
			String id = StandInServer.nextId(server.list("complaints"), "Complaintid", 1);
			record.addProperty("Complaintid", id);
			record.addProperty("un", StandInServer.text(request, "un"));
			// empname falls back to the raw un when named() finds no user.
			record.addProperty("empname", empName(server, request));
			for (String key : new String[] {"Complainttype_code", "complaint", "category_code", "product_code", "min_qty_req", "territory_name", "city_name", "region_code", "remarks"}) {
				record.addProperty(key, StandInServer.text(request, key));
			}
			// The date is today's local day as dd/MM/yyyy; day 5 of month 3 gives 05/03/yyyy.
			// Complaint_Search_View.aspx passes this text to date().
			record.addProperty("complaint_date", today());
			// Every complaint starts with status code PEN. Complaint_Approve.aspx replaces it, and
			// closed() and statusName read it.
			record.addProperty("status", "PEN");
			// Stored names follow the prefix: complaint id 7 gives complaint-7-1.jpg,
			// complaint-7-2.jpg and so on.
			record.add("images", storeImages(server, request, "complaint-" + id));
			// comments and history start empty. Complaint_Comment_Add.aspx and
			// Complaint_Approve.aspx append to them.
			record.add("comments", new JsonArray());
			record.add("history", new JsonArray());
			server.list("complaints").add(record);
			return StandInServer.ok();
		});
		server.page("Complaint_Search_View.aspx", request -> {
			// Both ends are inclusive: a complaint dated exactly from or to is listed. A missing
			// date, or to before from, fails the whole search.
			LocalDate from = StandInServer.date(StandInServer.text(request, "fromdate")), to = StandInServer.date(StandInServer.text(request, "todate"));
			if (from == null || to == null || to.isBefore(from)) {
				return StandInServer.fail("Please select a valid date range");
			}
			// Search type MY keeps only the requesting user's complaints; any other code searches
			// everyone's.
			boolean mine = "MY".equals(StandInServer.text(request, "Complaint_SearchType_Code"));
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("complaints")) {
				JsonObject c = e.getAsJsonObject();
				LocalDate day = StandInServer.date(StandInServer.text(c, "complaint_date"));
				// The type and status filters apply only when the request has those keys. A key
				// sent with an empty value still filters, and then matches only records whose
				// value is also empty.
				if (day.isBefore(from) || day.isAfter(to) || mine && !StandInServer.text(c, "un").equalsIgnoreCase(StandInServer.text(request, "un"))
						|| request.has("Complainttype_code") && !StandInServer.text(c, "Complainttype_code").equals(StandInServer.text(request, "Complainttype_code"))
						|| request.has("Complaint_StatusType_code") && !StandInServer.text(c, "status").equals(StandInServer.text(request, "Complaint_StatusType_code"))) {
					continue;
				}
				rows.add(searchRow(server, c));
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listComplaint", rows);
			return reply;
		});
		server.page("Complaint_Comment_View.aspx", request -> {
			JsonObject c = StandInServer.find(server.list("complaints"), "Complaintid", StandInServer.text(request, "Complaintid"), true);
			if (c == null) {
				return StandInServer.fail("Complaint not found");
			}
			JsonArray rows = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("comments")) {
				JsonObject comment = e.getAsJsonObject(), row = new JsonObject();
				row.addProperty("comments", StandInServer.text(comment, "comments"));
				row.addProperty("empname", StandInServer.text(comment, "empname"));
				row.addProperty("comment_date", StandInServer.text(comment, "comment_date"));
				// Comments come back in the order they were added. A comment without images gets
				// listCommnetimg as an empty string, not an empty array.
				JsonArray urls = urls(server, comment, "c_imagepath");
				if (urls.size() > 0) {
					row.add("listCommnetimg", urls);
				} else {
					row.addProperty("listCommnetimg", "");
				}
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listComment", rows);
			return reply;
		});
		server.page("Complaint_Status_View.aspx", request -> {
			JsonObject c = StandInServer.find(server.list("complaints"), "Complaintid", StandInServer.text(request, "Complaintid"), true);
			if (c == null) {
				return StandInServer.fail("Complaint not found");
			}
			JsonArray rows = new JsonArray();
			// There is one row per approval step, oldest first. statusName turns each code into
			// its name, or leaves the code when it is unknown.
			for (JsonElement e : c.getAsJsonArray("history")) {
				JsonObject step = e.getAsJsonObject(), row = new JsonObject();
				row.addProperty("approval_by_empname", StandInServer.text(step, "empname"));
				row.addProperty("next_approval_pending", StandInServer.text(step, "next"));
				row.addProperty("approve_status", statusName(server, StandInServer.text(step, "status")));
				row.addProperty("approved_date", StandInServer.text(step, "date"));
				row.addProperty("remark", StandInServer.text(step, "remark"));
				row.add("listStatusimg", urls(server, step, "s_imagepath"));
				rows.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listStatus", rows);
			// approve_flag is no once the current status has a final key. It is yes otherwise,
			// including for a status code with no record.
			reply.addProperty("approve_flag", closed(server, c) ? "no" : "yes");
			return reply;
		});
		server.page("Complaint_Comment_Add.aspx", request -> {
			JsonObject c = StandInServer.find(server.list("complaints"), "Complaintid", StandInServer.text(request, "Complaintid"), true);
			if (c == null) {
				return StandInServer.fail("Complaint not found");
			}
			// The text is read from Comments with a capital C but stored under comments.
			if (StandInServer.text(request, "Comments").trim().isEmpty()) {
				return StandInServer.fail("Please add your comments!");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("comments", StandInServer.text(request, "Comments"));
			comment.addProperty("un", StandInServer.text(request, "un"));
			comment.addProperty("empname", empName(server, request));
			comment.addProperty("comment_date", today());
			// The image prefix uses the comment count plus one, taken before this comment is
			// appended. So the third comment on complaint 7 stores comment-7-3-1.jpg.
			comment.add("images", storeImages(server, request, "comment-" + StandInServer.text(c, "Complaintid") + "-" + (c.getAsJsonArray("comments").size() + 1)));
			c.getAsJsonArray("comments").add(comment);
			return StandInServer.ok();
		});
		server.page("Complaint_Approve.aspx", request -> {
			JsonObject c = StandInServer.find(server.list("complaints"), "Complaintid", StandInServer.text(request, "Complaintid"), true);
			// The status is looked up before the complaint is checked, but a missing complaint is
			// reported first.
			JsonObject status = StandInServer.find(server.list("complaintStatusTypes"), "Complaint_StatusType_code", StandInServer.text(request, "Complaint_StatusType_code"), true);
			if (c == null) {
				return StandInServer.fail("Complaint not found");
			}
			if (status == null || !status.has("approve")) {
				return StandInServer.fail("Please select status!");
			}
			// Once the current status has a final key, no further step is accepted.
			if (closed(server, c)) {
				return StandInServer.fail("This complaint is closed");
			}
			JsonObject step = new JsonObject();
			step.addProperty("un", StandInServer.text(request, "un"));
			step.addProperty("empname", empName(server, request));
			step.addProperty("status", StandInServer.text(status, "Complaint_StatusType_code"));
			step.addProperty("date", today());
			step.addProperty("remark", StandInServer.text(request, "remarks"));
			// next is empty for a final status, else the complaint type's approver. For an unknown
			// type, type() returns an empty object, so text() reads from an object with no
			// approver key.
			step.addProperty("next", status.has("final") ? "" : StandInServer.text(type(server, c), "approver"));
			step.add("images", storeImages(server, request, "status-" + StandInServer.text(c, "Complaintid") + "-" + (c.getAsJsonArray("history").size() + 1)));
			c.getAsJsonArray("history").add(step);
			// The complaint's own status follows its newest step, and that is what searchRow and
			// closed() read.
			c.addProperty("status", StandInServer.text(status, "Complaint_StatusType_code"));
			return StandInServer.ok();
		});

		// suggestion box and market study
		server.page("UpdateSuggestionType.aspx", request -> server.listed("listdata", "suggestionTypes", "suggestiontype_code", "suggestiontype"));
		server.page("SendSuggestion.aspx", request -> {
			if (StandInServer.find(server.list("suggestionTypes"), "suggestiontype_code", StandInServer.text(request, "suggestiontype_code"), true) == null) {
				return StandInServer.fail("Please select suggestion type");
			}
			if (StandInServer.text(request, "suggestion").trim().isEmpty()) {
				return StandInServer.fail("Please write your suggestion");
			}
			// Five images pass and six are refused. The check runs before any image is decoded or
			// stored.
			if (request.has("listimage") && request.getAsJsonArray("listimage").size() > 5) {
				return StandInServer.fail("You can send at most 5 images");
			}
			JsonObject record = new JsonObject();
			record.addProperty("un", StandInServer.text(request, "un"));
			record.addProperty("suggestiontype_code", StandInServer.text(request, "suggestiontype_code"));
			record.addProperty("suggestion", StandInServer.text(request, "suggestion"));
			record.addProperty("date", today());
			// Suggestions are numbered by list position taken before adding, so the second
			// suggestion stores suggestion-2-1.jpg.
			record.add("images", storeImages(server, request, "suggestion-" + (server.list("suggestions").size() + 1)));
			server.list("suggestions").add(record);
			return StandInServer.ok();
		});
		server.page("feedback.aspx", request -> {
			// Feedback uses the caret reply form, unlike the suggestion page above. A message that
			// is blank after trim is refused.
			if (StandInServer.text(request, "msg").trim().isEmpty()) {
				return "^resp:0^msg:Please write your feedback^";
			}
			JsonObject record = new JsonObject();
			record.addProperty("un", StandInServer.text(request, "un"));
			record.addProperty("msg", StandInServer.text(request, "msg"));
			record.addProperty("date", today());
			server.list("marketFeedback").add(record);
			return "^resp:1^";
		});
	}

	/** Null when the outlet exists and every listfile name was uploaded, else what is wrong. */
	private static String outletAndFiles(StandInServer server, JsonObject request) {
		if (StandInServer.find(server.list("outlets"), "outid", StandInServer.text(request, "outid"), true) == null) {
			return "Outlet not found";
		}
		// A name passes only if server.files already holds bytes under it, so a file must be
		// uploaded before the record that lists it.
		for (String name : strings(fileNames(request))) {
			if (!server.files.containsKey(name)) {
				return "Image not uploaded: " + name;
			}
		}
		return null;
	}

	/**
	 * Flattens listfile:[{filename}] into names: [{filename:a.jpg},{filename:b.jpg}] gives [a.jpg,
	 * b.jpg]. A listfile that is missing or not an array gives an empty array.
	 */
	private static JsonArray fileNames(JsonObject request) {
		JsonArray names = new JsonArray();
		if (request.has("listfile") && request.get("listfile").isJsonArray()) {
			for (JsonElement e : request.getAsJsonArray("listfile")) {
				names.add(StandInServer.text(e.getAsJsonObject(), "filename"));
			}
		}
		return names;
	}

	/** lstimage of a record with files: [{FilePathName}], or "" when it has none. */
	private static JsonElement images(StandInServer server, JsonObject record) {
		JsonArray urls = urls(server, record, "FilePathName");
		// With no files the value is a JSON string "" rather than an empty array.
		return urls.size() > 0 ? urls : new com.google.gson.JsonPrimitive("");
	}

	/**
	 * Reads the record's files array when it has one, else its images array. MCC records use
	 * files; complaints, comments and approval steps use images. Each name becomes {key:
	 * fileUrl(name)}. A record with neither array gives an empty array.
	 */
	private static JsonArray urls(StandInServer server, JsonObject record, String key) {
		JsonArray urls = new JsonArray();
		for (String name : strings(record.getAsJsonArray(record.has("files") ? "files" : "images"))) {
			JsonObject image = new JsonObject();
			image.addProperty(key, server.fileUrl(name));
			urls.add(image);
		}
		return urls;
	}

	/** Decodes listimage:[{imagestr}] (base64 JPEG) into served files; returns their names. */
	private static JsonArray storeImages(StandInServer server, JsonObject request, String prefix) {
		JsonArray names = new JsonArray();
		if (request.has("listimage") && request.get("listimage").isJsonArray()) {
			for (JsonElement e : request.getAsJsonArray("listimage")) {
				// Names are numbered from 1 in arrival order. put replaces any earlier file of the
				// same name.
				String name = prefix + "-" + (names.size() + 1) + ".jpg";
				// The MIME decoder ignores line breaks and any other characters outside the base64
				// alphabet instead of rejecting them.
				server.files.put(name, Base64.getMimeDecoder().decode(StandInServer.text(e.getAsJsonObject(), "imagestr")));
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * Category, product and region names become "" when their lookup fails, so a complaint without
	 * a category still gets a row.
	 */
	private static JsonObject searchRow(StandInServer server, JsonObject c) {
		JsonObject row = new JsonObject();
		JsonObject category = StandInServer.find(server.state.getAsJsonArray("categories"), "cid", StandInServer.text(c, "category_code"), true);
		JsonObject product = server.product(StandInServer.text(c, "product_code"));
		JsonObject region = StandInServer.find(server.list("regions"), "regionid", StandInServer.text(c, "region_code"), true);
		JsonArray history = c.getAsJsonArray("history");
		// last is the newest approval step, or null before any approval.
		JsonObject last = history.size() > 0 ? history.get(history.size() - 1).getAsJsonObject() : null;
		row.addProperty("Complaintid", StandInServer.text(c, "Complaintid"));
		row.addProperty("header_text", "No. " + StandInServer.text(c, "Complaintid") + " | " + StandInServer.text(c, "complaint_date") + " | " + StandInServer.text(c, "empname"));
		row.addProperty("Complainttype", StandInServer.text(type(server, c), "Complainttype"));
		for (String key : new String[] {"complaint", "complaint_date", "empname", "min_qty_req", "product_code", "territory_name", "city_name"}) {
			row.addProperty(key, StandInServer.text(c, key));
		}
		row.addProperty("Approved_status", statusName(server, StandInServer.text(c, "status")));
		row.addProperty("Approved_by", last == null ? "" : StandInServer.text(last, "empname"));
		// Before any step, this is the type's approver. After that it is whatever the newest step
		// recorded in next, which is empty after a final status.
		row.addProperty("Next_approval_by", last == null ? StandInServer.text(type(server, c), "approver") : StandInServer.text(last, "next"));
		row.addProperty("category_name", category == null ? "" : StandInServer.text(category, "cat"));
		row.addProperty("product_name", product == null ? "" : StandInServer.text(product, "prd"));
		row.addProperty("region_name", region == null ? "" : StandInServer.text(region, "regionname"));
		return row;
	}

	/**
	 * Returns an empty object instead of null, so callers can read keys from it without a null
	 * check.
	 */
	private static JsonObject type(StandInServer server, JsonObject complaint) {
		JsonObject type = StandInServer.find(server.list("complaintTypes"), "Complainttype_code", StandInServer.text(complaint, "Complainttype_code"), true);
		return type == null ? new JsonObject() : type;
	}

	/**
	 * An unknown code is shown as itself: PEN with no matching status record displays as PEN.
	 */
	private static String statusName(StandInServer server, String code) {
		JsonObject status = StandInServer.find(server.list("complaintStatusTypes"), "Complaint_StatusType_code", code, true);
		return status == null ? code : StandInServer.text(status, "Complaint_StatusType");
	}

	/**
	 * A complaint is closed only when its current code matches a status record that has a final
	 * key. An unknown code counts as open.
	 */
	private static boolean closed(StandInServer server, JsonObject complaint) {
		JsonObject status = StandInServer.find(server.list("complaintStatusTypes"), "Complaint_StatusType_code", StandInServer.text(complaint, "status"), true);
		return status != null && status.has("final");
	}


	private static String empName(StandInServer server, JsonObject request) {
		JsonObject user = server.named(StandInServer.text(request, "un"));
		return user == null ? StandInServer.text(request, "un") : StandInServer.text(user, "empname");
	}

	/** The records of the request's user at the request's outlet. */
	private static List<JsonObject> own(JsonArray records, JsonObject request) {
		// The user is matched case-insensitively and the outlet exactly.
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : records) {
			JsonObject record = e.getAsJsonObject();
			if (StandInServer.text(record, "un").equalsIgnoreCase(StandInServer.text(request, "un"))
					&& StandInServer.text(record, "outid").equals(StandInServer.text(request, "outid"))) {
				mine.add(record);
			}
		}
		return mine;
	}

	/**
	 * null gives an empty list, so callers can pass getAsJsonArray of a key that is absent. Each
	 * element is read with getAsString.
	 */
	private static List<String> strings(JsonArray array) {
		List<String> values = new ArrayList<>();
		if (array != null) {
			for (JsonElement e : array) {
				values.add(e.getAsString());
			}
		}
		return values;
	}

	private static String today() {
		// A new SimpleDateFormat is made on each call, because one instance cannot be shared
		// across threads. The day is taken in the JVM's default time zone.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}
}
