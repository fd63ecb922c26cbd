/*
 * Drives the distributor screens under Robolectric as five steps that run in name order. Step 1
 * reaches the list from the home drawer. Step 2 checks in with a selfie and checks out at
 * simulated GPS fixes. Step 3 stores a new location, step 4 builds and sends an order, and step 5
 * reads that order back. The steps share the server's JSON state and the static srOid, which step
 * 4 sets and step 5 and the teardown read. chosen, gps and fix prepare the preferences and
 * location that the detail screen reads, and takeWritesOff undoes the writes after the last step.
 */
package com.jalsalio.navneet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalsalio.navneet.layout.DisNewOrderActivity;
import com.jalsalio.navneet.layout.DisRecOrderDetailActivity;
import com.jalsalio.navneet.layout.DisRecOrderListActivity;
import com.jalsalio.navneet.layout.DistributorDetailActivity;
import com.jalsalio.navneet.layout.DistributorListActivity;
import com.jalsalio.navneet.layout.NewOrderExpListNew;
import com.jalsalio.navneet.layout.NewOrderHelperActivity;
import com.jalsalio.navneet.layout.SelfieActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalsalio.navneet.OrdersTest.ask;
import static com.jalsalio.navneet.OrdersTest.pick;
import static com.jalsalio.navneet.OrdersTest.returnResult;
import static com.jalsalio.navneet.OrdersTest.text;
import static com.jalsalio.navneet.OrdersTest.type;
import static com.jalsalio.navneet.OrdersTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The distributor screens against the stand-in; step 5 lists the order that step 4 sent (distributor D2). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DistributorsTest extends AppTestBase {

	/** What tapping a distributor in the list leaves behind. */
	static void chosen(String did, String name) {
		// These are the same two keys that step 1 checks after a real tap, so tests that call this
		// can start the detail screen directly with an empty intent.
		SessionPreferences.setPreference(AppConstants.preDistributorIdKey, did);
		SessionPreferences.setPreference(AppConstants.preDistributorNameKey, name);
	}

	static JsonObject distributor(String did) {
		// Each read and write of the shared state in this file locks the state object itself.
		synchronized (server.state()) {
			for (JsonElement e : server.state().getAsJsonArray("distributors")) {
				if (e.getAsJsonObject().get("did").getAsString().equals(did)) {
					// The copy lets callers assert on the entry without holding a reference to the
					// shared JSON.
					return e.getAsJsonObject().deepCopy();
				}
			}
		}
		// Reached only when no entry has this did.
		return null;
	}

	/** Location on, and the device's next fix. */
	static ShadowLocationManager gps(Context context) {
		// Both the global location switch and the GPS provider are turned on, and the shadow is
		// returned so that fix can push positions to the app's listeners.
		ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		location.setLocationEnabled(true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return location;
	}

	static void fix(ShadowLocationManager location, double latitude, double longitude) {
		// Idling first runs any pending main-thread work, so location requests the app has posted
		// are registered before the fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		location.simulateLocation(fix);
		// Settling afterwards lets the listener and the upload and dialog work it triggers run
		// before the caller asserts.
		settle();
	}

	/**
	 * This is the order id parsed from step 4's reply, and step 5 compares rows and the intent
	 * extra against it. It stays null if step 4 did not run, in which case equals never matches
	 * and teardown removes no order.
	 */
	static String srOid;

	/** Takes off the stand-in what these tests wrote: the order, the visits and D1's new location. */
	@AfterClass
	public static void takeWritesOff() {
		synchronized (server.state()) {
			JsonArray orders = server.state().getAsJsonArray("srorders");
			// The loop walks backwards so that remove(i) does not shift entries that are still to
			// be checked.
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (orders.get(i).getAsJsonObject().get("oid").getAsString().equals(srOid)) {
					orders.remove(i);
				}
			}
			// The whole visits array is dropped, and visits() treats a missing array as no visits.
			server.state().remove("distvisits");
			for (JsonElement e : server.state().getAsJsonArray("distributors")) {
				if (e.getAsJsonObject().get("did").getAsString().equals("D1")) {
					// These fixed coordinates overwrite the ones that step 3 wrote, stored as
					// strings like the rest of the entry.
					e.getAsJsonObject().addProperty("latitude", "19.1200");
					e.getAsJsonObject().addProperty("longitude", "72.8800");
				}
			}
		}
	}

	@Test
	public void step1_distributorsFromDrawer() {
		loggedIn();
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		settle();
		ListView menu = home.findViewById(R.id.listMenuItems);
		// The row index is checked by title before it is clicked, so a reordered menu fails here
		// rather than opening another screen.
		assertEquals("Distributors", text(menu.getChildAt(4), R.id.txtMenuTitle));
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		// The menu acts about 150 ms after the tap, so 200 ms of looper time is enough for the
		// start to be recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		DistributorListActivity list = launch(DistributorListActivity.class, nextStarted(home));
		settle();
		ListView rows = list.findViewById(R.id.simpleListView);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Mumbai Book Depot", text(rows.getChildAt(0), R.id.txtItemText));
		assertEquals("Western Distributors", text(rows.getChildAt(1), R.id.txtItemText));
		// Tapping row 1 must store D2 in the preferences, which is asserted once the detail screen
		// is up.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		DistributorDetailActivity detail = launch(DistributorDetailActivity.class, nextStarted(list));
		assertEquals("D2", SessionPreferences.getPreference(AppConstants.preDistributorIdKey));
		assertEquals("Western Distributors", text(detail, R.id.txtHeaderTitle));
	}

	/** The newest shown dialog holding the view. */
	static Dialog shownWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The loop searches from the newest dialog backwards. Shadow dialogs stay listed after
		// dismissal, so isShowing is checked as well as whether the dialog holds the view.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog with " + id);
	}

	static List<JsonObject> visits(String did) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (server.state()) {
			// The list comes back empty when no visit has been stored, such as before the first
			// check-in or after teardown.
			if (server.state().has("distvisits")) {
				for (JsonElement e : server.state().getAsJsonArray("distvisits")) {
					if (e.getAsJsonObject().get("did").getAsString().equals(did)) {
						// Entries keep their stored order, and step 2 relies on index 0 being the
						// check-in and index 1 the check-out.
						found.add(e.getAsJsonObject().deepCopy());
					}
				}
			}
		}
		return found;
	}

	@Test
	public void step2_checkInWithSelfieAndCheckOut() {
		loggedIn();
		chosen("D1", "Mumbai Book Depot");
		// The controller is kept, rather than using launch, so that the screen can be paused and
		// resumed after the camera returns.
		ActivityController<DistributorDetailActivity> screen = Robolectric.buildActivity(DistributorDetailActivity.class, new Intent()).setup();
		DistributorDetailActivity detail = screen.get();
		ShadowLocationManager location = gps(detail);
		detail.findViewById(R.id.btnDistVisit).performClick();
		// The visit button opens the selfie dialog, and tapping its image area starts the camera
		// screen with Type set to Distributor.
		shownWith(R.id.ll_image_for_selfi).findViewById(R.id.ll_image_for_selfi).performClick();
		Intent camera = nextStarted(detail);
		assertEquals("Distributor", camera.getStringExtra("Type"));
		SelfieActivity selfie = launch(SelfieActivity.class, camera);
		selfie.findViewById(R.id.btnCapture).performClick();
		// The captured file name is kept so it can be matched against the listfile sent with the
		// check-in.
		String file = DistributorDetailActivity.selfieItems.get(0).getFirstPart();

		// back on the distributor the selfie dialog shows it; submitting uploads it, then sends the visit with the location
		screen.pause().resume();
		Dialog dialog = shownWith(R.id.recyclerSelfi);
		assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.recyclerSelfi)).getAdapter().getItemCount());
		dialog.findViewById(R.id.btnSubmitSelfie).performClick();
		// The fix is only delivered to listeners that already exist, so the test waits for the app
		// to request updates after submit.
		waitUntil(() -> !location.getLocationUpdateListeners().isEmpty());
		fix(location, 19.1205, 72.8807);
		waitForDialog("Distributor Check In Submitted.");
		OrdersTest.press(DialogInterface.BUTTON_POSITIVE);
		JsonObject in = visits("D1").get(0);
		// For example, the stored check-in reads "in", then latitude 19.1205 and longitude 72.8807
		// from the fix, then offline flag N, then the one uploaded file.
		assertEquals("in 19.1205 72.8807 N [{\"filename\":\"" + file + "\"}]", in.get("in_out_flag").getAsString() + " " + in.get("lat").getAsString() + " "
				+ in.get("log").getAsString() + " " + in.get("isoffline_flag").getAsString() + " " + in.get("listfile"));
		// Submitting empties the static selfie list, so the next check-in starts with no photos.
		assertTrue(DistributorDetailActivity.selfieItems.isEmpty());

		detail.findViewById(R.id.btnCheckOut).performClick();
		fix(location, 19.1207, 72.8809);
		waitForDialog("Distributor Check Out Submitted.");
		JsonObject out = visits("D1").get(1);
		// The check-out is the second visit for D1 and carries no files.
		assertEquals("out 19.1207 []", out.get("in_out_flag").getAsString() + " " + out.get("lat").getAsString() + " " + out.get("listfile"));
	}

	@Test
	public void step3_updateLocation() {
		loggedIn();
		chosen("D1", "Mumbai Book Depot");
		DistributorDetailActivity detail = launch(DistributorDetailActivity.class, new Intent());
		ShadowLocationManager location = gps(detail);
		detail.findViewById(R.id.btnLocationUpdate).performClick();
		// A button press followed by a fix is enough, and the app writes the coordinates into D1's
		// entry, which takeWritesOff later resets.
		fix(location, 19.1301, 72.8822);
		waitForDialog("Distributor Location Submitted");
		JsonObject stored = distributor("D1");
		assertEquals("19.1301 72.8822", stored.get("latitude").getAsString() + " " + stored.get("longitude").getAsString());
	}

	@Test
	public void step4_distributorOrder() {
		loggedIn();
		chosen("D2", "Western Distributors");
		DistributorDetailActivity detail = launch(DistributorDetailActivity.class, new Intent());
		detail.findViewById(R.id.btnNewOrder).performClick();
		DisNewOrderActivity order = launch(DisNewOrderActivity.class, nextStarted(detail));
		settle();
		order.findViewById(R.id.btnCheckValue).performClick();
		// Checking the value before any line is added is refused with this message.
		assertEquals("Add product first.", dialogMessage());

		// crayons from the picker, by outer pack, with a scheme and a remark
		order.findViewById(R.id.btnProducyIdHelp).performClick();
		NewOrderExpListNew products = pick(order, NewOrderExpListNew.class);
		ExpandableListView tree = products.getExpandableListView();
		tree.expandGroup(1);
		tree.performItemClick(null, 3, 0);
		returnResult(order, products);
		assertEquals("P22", text(order, R.id.editProductId));
		// The quantity alone is not enough, and the next add is refused until a unit radio button
		// is checked.
		type(order, R.id.editQuantity, "2");
		order.findViewById(R.id.btnAddOrder).performClick();
		assertEquals("Please Select Unit! -- OPK / IPK / PCS", dialogMessage());
		((RadioButton) order.findViewById(R.id.radio1)).setChecked(true);
		order.findViewById(R.id.btnSchemeHelp).performClick();
		NewOrderHelperActivity schemes = pick(order, NewOrderHelperActivity.class);
		((ListView) schemes.findViewById(R.id.listOrderHelper)).performItemClick(null, 0, 0);
		returnResult(order, schemes);
		assertEquals("S1", text(order, R.id.editScheme));
		type(order, R.id.editProductRemark, "Festival stock");
		// This adds the first line: P22, quantity 2 in OPK, scheme S1 and the remark.
		order.findViewById(R.id.btnAddOrder).performClick();
		// notebooks typed by id, loose pieces
		type(order, R.id.editProductId, "P12");
		type(order, R.id.editQuantity, "10");
		// The scheme and remark are cleared so the second line does not carry them, and it is
		// later sent with an empty scid.
		type(order, R.id.editScheme, "");
		type(order, R.id.editProductRemark, "");
		((RadioButton) order.findViewById(R.id.radio3)).setChecked(true);
		order.findViewById(R.id.btnAddOrder).performClick();
		// The quantity total is 2 + 10 = 12, across 2 product lines.
		assertEquals("Qty: 12     Products: 2", text(order, R.id.txtTotalCount));
		// the same product typed in lower case is not added again
		type(order, R.id.editProductId, "p12");
		type(order, R.id.editQuantity, "1");
		order.findViewById(R.id.btnAddOrder).performClick();
		// The unchanged totals show that the p12 line was refused, since adding it would have made
		// Qty 13.
		assertEquals("Qty: 12     Products: 2", text(order, R.id.txtTotalCount));

		order.findViewById(R.id.btnCheckValue).performClick();
		waitForDialog("Order Value: ");
		assertEquals("Order Value: 15660", dialogMessage());
		OrdersTest.press(DialogInterface.BUTTON_POSITIVE);

		order.findViewById(R.id.btnHeaderRight).performClick();
		type(order, R.id.editPtm, "Cheque");
		type(order, R.id.editRemarks, "Monthly stock");
		order.findViewById(R.id.btnSendOrder).performClick();
		waitForDialog("Order id: ");
		// Only the digits of the order id vary between runs, and the amount, cheque count and
		// outstanding are matched as fixed text.
		Matcher reply = Pattern.compile("Order id: (\\d+) &  amount: 15660 & No. of Chq Avail: 1 & Outstanding :4000 rs.").matcher(dialogMessage());
		assertTrue(dialogMessage(), reply.matches());
		srOid = reply.group(1);
		OrdersTest.press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the reply finishes the order screen.
		assertTrue(order.isFinishing());

		// Request 62 fetches the stored order. Lines come back in the order they were added, with
		// the radio choice stored as OPK or PCS.
		JsonObject sent = ask("viewmanagerorderSR.aspx", "{\"req\":\"62\",\"oid\":\"" + srOid + "\"}");
		assertEquals(NavneetApp.getCurrentDate() + " Monthly stock", sent.get("dto").getAsString() + " " + sent.get("msg").getAsString());
		assertEquals("[{\"pid\":\"P22\",\"qty\":\"2\",\"unit\":\"OPK\",\"scid\":\"S1\",\"productname\":\"Wax Crayons 24\"},"
				+ "{\"pid\":\"P12\",\"qty\":\"10\",\"unit\":\"PCS\",\"scid\":\"\",\"productname\":\"Practical Book 100 pages\"}]", sent.get("listprod").toString());
	}

	@Test
	public void step5_recentDistributorOrders() {
		loggedIn();
		chosen("D2", "Western Distributors");
		DistributorDetailActivity detail = launch(DistributorDetailActivity.class, new Intent());
		detail.findViewById(R.id.btnRecentOrder).performClick();
		DisRecOrderListActivity recent = launch(DisRecOrderListActivity.class, nextStarted(detail));
		settle();
		ListView rows = recent.findViewById(R.id.simpleListView);
		// The outlet name is empty, which leaves the trailing space in the expected string.
		assertEquals(srOid + " 15660 " + NavneetApp.getCurrentDate() + " ", text(rows.getChildAt(0), R.id.txtOrderId) + " "
				+ text(rows.getChildAt(0), R.id.txtOrderAmt) + " " + text(rows.getChildAt(0), R.id.txtOrderDate) + " " + text(rows.getChildAt(0), R.id.txtOutLetName));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent open = nextStarted(recent);
		// The row click passes the id to the detail screen under order_id.
		assertEquals(srOid, open.getStringExtra("order_id"));
		DisRecOrderDetailActivity order = launch(DisRecOrderDetailActivity.class, open);
		settle();
		assertEquals(NavneetApp.getCurrentDate() + " " + NavneetApp.getCurrentDate() + " 15660 Monthly stock", text(order, R.id.txtOrderDate) + " "
				+ text(order, R.id.txtDeliveryDate) + " " + text(order, R.id.txtOrderAmt) + " " + text(order, R.id.txtOrderDesc));
		ListView lines = order.findViewById(R.id.listOrderItems);
		assertEquals(2, lines.getAdapter().getCount());
		// The first detail line is the crayon line sent in step 4, with its unit and scheme.
		assertEquals("Product Name: Wax Crayons 24 P22 2 OPK S1", text(lines.getChildAt(0), R.id.txtProductName) + " " + text(lines.getChildAt(0), R.id.txtProductId)
				+ " " + text(lines.getChildAt(0), R.id.txtItemQty) + " " + text(lines.getChildAt(0), R.id.txtUnit) + " " + text(lines.getChildAt(0), R.id.txtScId));
	}
}
