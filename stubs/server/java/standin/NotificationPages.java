/* Stand-in server pages (notifications, messages and product rating); see StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * State: "notificationTypes" {notetypeid, notetypename, listsubnote [{notesubtypeid, notesubtypename}]};
 * "notifications" {notificationid, un, notetypeid, notesubtypeid, title, message, html_message, notifydate,
 * image (a file name the server serves), filepath, filename, referenceid, read_flag}; "messages" {un, date,
 * from, text}; "newProducts" {pid (a catalogue product), descr, productstory, images [file names]}; ratings
 * are written to "productRatings" {un, pid, prate, remark}. "appFile" names the app's update, served at its own
 * path (AppConstants.apkDownloadUrl). The images are among the seeded pictures.
 */
final class NotificationPages {
	private NotificationPages() {
	}

	static void register(StandInServer server) {
		if (server.state.has("appFile")) {
			server.files.put(StandInServer.text(server.state, "appFile"), apk(server));
		}

		server.page("UpdateNotificationType.aspx", request -> {
			JsonObject reply = StandInServer.ok();
			reply.add("listnote", server.list("notificationTypes").deepCopy());
			return reply;
		});

		// The user's notifications of the type (and of the subtype when one is sent), one lot of lotsize.
		server.page("ViewNotificationMessage.aspx", request -> {
			int lot, size;
			try {
				lot = Integer.parseInt(StandInServer.text(request, "lotnumber"));
				size = Integer.parseInt(StandInServer.text(request, "lotsize"));
			} catch (NumberFormatException e) {
				return StandInServer.fail("Invalid page");
			}
			String subtype = StandInServer.text(request, "notesubtypeid");
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : server.list("notifications")) {
				JsonObject n = e.getAsJsonObject();
				if (StandInServer.text(n, "un").equalsIgnoreCase(StandInServer.text(request, "un"))
						&& StandInServer.text(n, "notetypeid").equals(StandInServer.text(request, "notetypeid"))
						&& (subtype.isEmpty() || StandInServer.text(n, "notesubtypeid").equals(subtype))) {
					found.add(n);
				}
			}
			int from = (lot - 1) * size;
			if (lot < 1 || size < 1 || from >= found.size()) {
				return StandInServer.fail(lot == 1 ? "No notifications" : "No more notifications");
			}
			JsonArray listnotify = new JsonArray();
			for (JsonObject n : found.subList(from, Math.min(from + size, found.size()))) {
				JsonObject row = new JsonObject();
				for (String key : new String[] {"notificationid", "title", "message", "html_message", "notifydate", "filepath",
						"filename", "read_flag", "notetypeid", "notesubtypeid", "referenceid"}) {
					row.addProperty(key, StandInServer.text(n, key));
				}
				String image = StandInServer.text(n, "image");
				row.addProperty("imageurl", image.isEmpty() ? "" : server.fileUrl(image));
				listnotify.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listnotify", listnotify);
			return reply;
		});

		server.page("ReadNotification.aspx", request -> {
			for (JsonElement e : server.list("notifications")) {
				JsonObject n = e.getAsJsonObject();
				if (StandInServer.text(n, "notificationid").equals(StandInServer.text(request, "notificationid"))
						&& StandInServer.text(n, "un").equalsIgnoreCase(StandInServer.text(request, "un"))) {
					n.addProperty("read_flag", "Y");
					return StandInServer.ok();
				}
			}
			return StandInServer.fail("Notification not found");
		});

		// Caret page ^req:46^un:<user>: an HTML page of the user's messages.
		server.page("messages.aspx", request -> {
			StringBuilder rows = new StringBuilder();
			for (JsonElement e : server.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (StandInServer.text(m, "un").equalsIgnoreCase(StandInServer.text(request, "un"))) {
					rows.append("<tr><td>").append(escape(StandInServer.text(m, "date"))).append("</td><td>")
							.append(escape(StandInServer.text(m, "from"))).append("</td><td>")
							.append(escape(StandInServer.text(m, "text"))).append("</td></tr>");
				}
			}
			return "<html><body><h3>Messages</h3>" + (rows.length() == 0 ? "<p>No messages</p>"
					: "<table border=\"1\"><tr><th>Date</th><th>From</th><th>Message</th></tr>" + rows + "</table>")
					+ "</body></html>";
		});

		// The new products with the user's own rating; the heading shows the rating once given.
		server.page("UpdateProductRatingSE.aspx", request -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : server.list("newProducts")) {
				JsonObject product = e.getAsJsonObject();
				String pid = StandInServer.text(product, "pid");
				JsonObject known = server.product(pid);
				String name = known == null ? "" : StandInServer.text(known, "prd");
				JsonObject rating = rating(server, StandInServer.text(request, "un"), pid);
				JsonObject row = new JsonObject();
				row.addProperty("pid", pid);
				row.addProperty("pnm", name);
				row.addProperty("hedtxt", rating == null ? name : name + " (rated " + StandInServer.text(rating, "prate") + ")");
				row.addProperty("prate", rating == null ? "" : StandInServer.text(rating, "prate"));
				row.addProperty("remark", rating == null ? "" : StandInServer.text(rating, "remark"));
				row.addProperty("descr", StandInServer.text(product, "descr"));
				row.addProperty("productstory", StandInServer.text(product, "productstory"));
				JsonArray images = new JsonArray();
				for (JsonElement image : product.getAsJsonArray("images")) {
					JsonObject item = new JsonObject();
					item.addProperty("path", server.fileUrl(image.getAsString()));
					item.addProperty("filename", image.getAsString());
					images.add(item);
				}
				row.add("listimage", images);
				list.add(row);
			}
			JsonObject reply = StandInServer.ok();
			reply.add("listPrating", list);
			return reply;
		});

		server.page("SubmitProductRatingSE.aspx", request -> {
			String pid = StandInServer.text(request, "pid");
			boolean isNew = false;
			for (JsonElement e : server.list("newProducts")) {
				isNew |= StandInServer.text(e.getAsJsonObject(), "pid").equals(pid);
			}
			if (!isNew) {
				return StandInServer.fail("Product not found");
			}
			double stars;
			try {
				stars = Double.parseDouble(StandInServer.text(request, "prate"));
			} catch (NumberFormatException e) {
				stars = 0;
			}
			if (!(stars > 0 && stars <= 5)) {
				return StandInServer.fail("Please give a rating");
			}
			JsonObject rating = rating(server, StandInServer.text(request, "un"), pid);
			if (rating == null) {
				rating = new JsonObject();
				rating.addProperty("un", StandInServer.text(request, "un"));
				rating.addProperty("pid", pid);
				server.list("productRatings").add(rating);
			}
			rating.addProperty("prate", StandInServer.text(request, "prate"));
			rating.addProperty("remark", StandInServer.text(request, "remark"));
			return StandInServer.ok();
		});
	}

	private static JsonObject rating(StandInServer server, String user, String pid) {
		for (JsonElement e : server.list("productRatings")) {
			JsonObject r = e.getAsJsonObject();
			if (StandInServer.text(r, "un").equalsIgnoreCase(user) && StandInServer.text(r, "pid").equals(pid)) {
				return r;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The update as an archive (what the device installs is checked by the device, not here). */
	private static byte[] apk(StandInServer server) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("version " + StandInServer.text(server.state.getAsJsonObject("app"), "version")).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
