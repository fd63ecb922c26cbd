/*
 * Robolectric tests for the home screen and the flows that start from it. They cover logout and
 * back confirmation, update prompts after login and from the home tile and Settings, the dashboard
 * report in a WebView, fetching the drawer's profile picture, sending or deleting offline orders,
 * and where each drawer row leads. Before each test, two AppConstants fields are reset and the
 * local tblorder and product tables are emptied, so a pending-orders prompt appears only when a
 * test saves orders itself. Tests change the shared server state, its app version and orders
 * array, and undo those changes in finally blocks so that later tests see the seeded data.
 */
package com.jalsalio.navneet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsalio.navneet.layout.AttendanceReportActivity;
import com.jalsalio.navneet.layout.ComplaintListActivity;
import com.jalsalio.navneet.layout.DistributorListActivity;
import com.jalsalio.navneet.layout.ExpensesActivity;
import com.jalsalio.navneet.layout.LeaveStatusActivity;
import com.jalsalio.navneet.layout.LoginActivity;
import com.jalsalio.navneet.layout.MTPActivity;
import com.jalsalio.navneet.layout.NewReportActivity;
import com.jalsalio.navneet.layout.NewSettingActivity;
import com.jalsalio.navneet.layout.NotificationListActivity;
import com.jalsalio.navneet.layout.OrdersListActivity;
import com.jalsalio.navneet.layout.ProfileActivity;
import com.jalsalio.navneet.layout.RatingProductListActivity;
import com.jalsalio.navneet.layout.RecentOrderActivity;
import com.jalsalio.navneet.layout.RouteListActivity;
import com.jalsalio.navneet.layout.SE360GraphActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
	/**
	 * Same layout as the app's date text; 31 March 2025 formats as "31/03/2025".
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * Computed once when the class loads, as the date the Search Order row is expected to use by
	 * default.
	 */
	private static final String TODAY = LocalDate.now().format(DATE);
	/** The date of this test's orders: ahead, so orders other tests leave for today do not meet them. */
	private static final LocalDate ORDER_DAY = LocalDate.now().plusDays(20);

	@Before
	public void signedInWithNothingPending() throws Exception {
		loggedIn();
		// openingTheDrawerFetchesTheProfilePicture sets this flag to false and then waits for it
		// to become true again. The profile URI is cleared so its check reads a freshly set value.
		AppConstants.updateRequired = true;
		AppConstants.fileUri = null;
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// The database is created before it is opened. Each delete with a null where clause
		// removes every row, which leaves no orders pending.
		db.createDatabase();
		db.open();
		db.delete("tblorder", null, null);
		db.delete("product", null, null);
		db.close();
	}

	private static UserHomeActivity home() {
		return launch(UserHomeActivity.class, new Intent());
	}

	/** Taps a drawer row; the menu acts 150 ms later. */
	private static Intent tapMenu(UserHomeActivity home, int position) {
		((ListView) home.findViewById(R.id.listMenuItems)).performItemClick(null, position, position);
		// Idling for 200 ms lets the delayed menu action run. The next started intent is null when
		// the row shows a dialog instead of opening a screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return shadowOf(home).getNextStartedActivity();
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}


	/**
	 * Saves one order and one product line, laid out as the app's offline store keeps them. The
	 * type is "New" or "Edit", and orderId is the server id that an edit targets. The product's
	 * order_id is the inserted order's row id as text, not the order_id column, which stays empty
	 * for new orders.
	 */
	private static void saveOffline(String type, String orderId, String outid, String outlet, String pid, String qty) {
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		ContentValues order = new ContentValues();
		order.put("order_date", ORDER_DAY.format(DATE));
		order.put("delivary_date", ORDER_DAY.format(DATE));
		order.put("remarks", "");
		order.put("outlet_id", outid);
		order.put("isnew", type);
		order.put("outlet_name", outlet);
		order.put("order_id", orderId);
		long row = db.insert("tblorder", null, order);
		ContentValues product = new ContentValues();
		product.put("order_id", "" + row);
		product.put("product_id", pid);
		product.put("scheme_id", "");
		product.put("product_qty", qty);
		product.put("distributor_id", "D1");
		db.insert("product", null, product);
		db.close();
	}

	/**
	 * Returns every row as a list of column strings in table order. The table name is joined into
	 * the SQL directly, so only literal names are passed.
	 */
	private static ArrayList<ArrayList<String>> pending(String table) {
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		ArrayList<ArrayList<String>> rows = db.executeQuery("SELECT * FROM " + table, null);
		db.close();
		return rows;
	}

	/** An order already on the server, for the edit and "order exists" paths. */
	private static JsonObject serverOrder() {
		String day = ORDER_DAY.format(DATE);
		JsonObject order = JsonParser.parseString("{\"oid\":\"9001\",\"un\":\"se01\",\"outid\":\"O103\",\"date\":\"" + day + "\",\"dtdel\":\"" + day
				+ "\",\"msg\":\"\",\"amount\":\"90\",\"lines\":[{\"pid\":\"P12\",\"qty\":\"3\",\"amt\":\"90\",\"did\":\"D1\",\"scid\":\"\"}]}").getAsJsonObject();
		server.state().getAsJsonArray("orders").add(order);
		return order;
	}


	@Test
	public void logOutClearsTheRememberedLogin() {
		// The saved login is put into preferences first, so the test can show that logging out
		// wipes it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login_prefrence", Context.MODE_PRIVATE).edit()
				.putString("UserName", "se01").putString("Password", "se01pass").putBoolean("Islogin", true).commit();
		UserHomeActivity home = home();
		// Row 14 opens a confirmation rather than a screen, so no intent is started.
		assertNull(tapMenu(home, 14));
		assertEquals("Are you sure want to exit?\n", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen must be started with NEW_TASK and CLEAR_TASK, and the login preferences
		// must now be empty.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Login_prefrence", Context.MODE_PRIVATE).getAll().isEmpty());

		LoginActivity again = launch(LoginActivity.class, login);
		assertEquals("", ((EditText) again.findViewById(R.id.editUserName)).getText().toString());
		// With nothing remembered, the new login screen shows an empty user name and, even after a
		// second, starts no other screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted(again));
	}

	@Test
	public void backAsksBeforeExit() {
		UserHomeActivity home = home();
		home.onBackPressed();
		assertEquals("Are you sure want to exit?\n", dialogMessage());
		// The negative button keeps home open; the positive button on a second back press finishes
		// it.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		home.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	private static LoginActivity logIn() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.editUserName)).setText("se01");
		((EditText) login.findViewById(R.id.editPassword)).setText("se01pass");
		((CheckBox) login.findViewById(R.id.ckRemember)).setChecked(false);
		shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> dialogMessage() != null || nextStarted(login) != null);
		return login;
	}

	private static void assertStorePageOpens(android.app.Activity screen) {
		assertEquals("New version is available, update?\n", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.jalsalio.navneet"), store.getData());
	}

	@Test
	public void newerVersionOffersTheStorePage() {
		JsonObject app = server.state().getAsJsonObject("app");
		try {
			// (a) after login: optional, Cancel goes home
			app.addProperty("version", "9.0");
			LoginActivity login = logIn();
			assertEquals(View.VISIBLE, latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(UserHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());

			// forced: no Cancel, Upgrade opens the store
			app.addProperty("forceUpgrade", "YES");
			login = logIn();
			assertEquals(View.GONE, latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			assertStorePageOpens(login);

			// (b) the home tile and (c) Settings "New version" while an update is known
			UserHomeActivity home = home();
			home.findViewById(R.id.btnUpgrade).performClick();
			assertStorePageOpens(home);
			NewSettingActivity settings = launch(NewSettingActivity.class, new Intent());
			settings.findViewById(R.id.txtNewVersion).performClick();
			assertStorePageOpens(settings);
		} finally {
			// Restores the server's version to 1.0 and forceUpgrade to NO, even if an assertion
			// failed, so that later logins see no update.
			app.addProperty("version", "1.0");
			app.addProperty("forceUpgrade", "NO");
		}

		// up to date: no dialog, "no update available"
		LoginActivity login = logIn();
		assertEquals(UserHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		UserHomeActivity home = home();
		home.findViewById(R.id.btnUpgrade).performClick();
		assertEquals("No update available", ShadowToast.getTextOfLatestToast());
		NewSettingActivity settings = launch(NewSettingActivity.class, new Intent());
		// Resetting clears the home tile's toast, so the Settings check can only pass on a toast
		// of its own.
		ShadowToast.reset();
		settings.findViewById(R.id.txtNewVersion).performClick();
		assertEquals("No update available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dashboardShowsTheOrdersOfThePickedRange() {
		JsonObject order = serverOrder();
		try {
			UserHomeActivity home = home();
			// The start date is set to the day before ORDER_DAY and the end date to the day after.
			// The month is turned into the picker's 0-based value, for example May becomes 4.
			for (int button : new int[] {R.id.btnSDate, R.id.btnEDate}) {
				home.findViewById(button).performClick();
				DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
				LocalDate day = ORDER_DAY.plusDays(button == R.id.btnSDate ? -1 : 1);
				picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(ORDER_DAY.plusDays(-1).format(DATE),
					((Button) home.findViewById(R.id.btnSDate)).getText().toString());
			// The report arrives as HTML loaded into the WebView. The test waits until
			// loadDataWithBaseURL has been called, then checks the outlet's row: 1 order for 90.
			// Another outlet's name must not appear for this range.
			home.findViewById(R.id.btnSubmit).performClick();
			WebView web = home.findViewById(R.id.webView);
			waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains("<td>Gyan Kendra</td><td>1</td><td>90</td>"));
			assertFalse(html, html.contains("Shree Stationers"));
		} finally {
			server.state().getAsJsonArray("orders").remove(order);
		}
	}

	@Test
	public void openingTheDrawerFetchesTheProfilePicture() {
		// The flag is cleared first; opening the drawer must set it again once the picture's URI
		// has been fetched.
		AppConstants.updateRequired = false;
		UserHomeActivity home = home();
		home.findViewById(R.id.btnMenuLeft).performClick();
		waitUntil(() -> AppConstants.updateRequired);
		assertEquals(server.baseUrl() + "Uploads/profile-se01.jpg", AppConstants.fileUri.toString());
		// the picture, not the placeholder, is in the drawer's view
		ImageView picture = home.findViewById(R.id.sdvImage);
		// The wait ends only when the drawable in place was not created from the placeholder
		// resource.
		settle(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.profile_icon);
	}

	@Test
	public void pendingOrdersAreSentAndRemovedLocally() {
		JsonObject existing = serverOrder();
		int before = server.state().getAsJsonArray("orders").size();
		try {
			// Three offline orders are saved: a new order for a known outlet, an edit of server
			// order 9001, and a new order for outlet O999, which the server does not know.
			saveOffline("New", "", "O102", "Vidya Book House", "P11", "3");
			saveOffline("Edit", "9001", "O103", "Gyan Kendra", "P12", "4");
			saveOffline("New", "", "O999", "Unknown", "P11", "1");
			UserHomeActivity home = home();
			assertEquals("There are pending orders. Do you want to submit?", shadowOf(latestAlert()).getTitle().toString());
			press(DialogInterface.BUTTON_POSITIVE);

			// The unknown outlet's refusal comes up as an alert, which is dismissed before the
			// results are checked.
			waitUntil(() -> "Outlet not found".equals(dialogMessage()));
			press(DialogInterface.BUTTON_POSITIVE);
			// Only the new order is added to the server; the edit changes the existing order's
			// line quantity from 3 to 4 in place.
			assertEquals(before + 1, server.state().getAsJsonArray("orders").size());
			JsonObject sent = server.state().getAsJsonArray("orders").get(before).getAsJsonObject();
			assertEquals("O102", sent.get("outid").getAsString());
			JsonArray lines = sent.getAsJsonArray("lines");
			assertEquals("P11 3", lines.get(0).getAsJsonObject().get("pid").getAsString() + " " + lines.get(0).getAsJsonObject().get("qty").getAsString());
			assertEquals("4", existing.getAsJsonArray("lines").get(0).getAsJsonObject().get("qty").getAsString());
			// only the refused order stays saved
			assertEquals(1, pending("tblorder").size());
			// Column 4 of tblorder holds outlet_id, so the one order left saved is the refused
			// O999.
			assertEquals("O999", pending("tblorder").get(0).get(4));
			assertEquals(1, pending("product").size());
		} finally {
			// Removes every order appended during the test, then the seeded one, so the orders
			// array is back to its earlier size.
			while (server.state().getAsJsonArray("orders").size() > before) {
				server.state().getAsJsonArray("orders").remove(before);
			}
			server.state().getAsJsonArray("orders").remove(existing);
		}
	}

	@Test
	public void anOrderThatExistsOffersToEditIt() {
		JsonObject existing = serverOrder();
		int before = server.state().getAsJsonArray("orders").size();
		try {
			// The first saved order is for O103, which already has order 9001 on the same day, so
			// sending it brings up the edit prompt. The O102 order is queued behind it.
			saveOffline("New", "", "O103", "Gyan Kendra", "P11", "2");
			saveOffline("New", "", "O102", "Vidya Book House", "P11", "3");
			UserHomeActivity home = home();
			press(DialogInterface.BUTTON_POSITIVE);
			waitUntil(() -> dialogMessage() != null);
			assertEquals("Order exist, order ID : 9001. Do you want to edit?", dialogMessage());
			// the next order waits while the prompt is open
			settle();
			// While the prompt is open, nothing is sent and the O102 order stays saved.
			assertEquals(before, server.state().getAsJsonArray("orders").size());
			assertEquals("O102", pending("tblorder").get(0).get(4));
			press(DialogInterface.BUTTON_POSITIVE);
			// Confirming opens OrdersListActivity for order 9001 and its retailer name.
			Intent edit = shadowOf(home).getNextStartedActivity();
			assertEquals(OrdersListActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals("9001", edit.getStringExtra("OrderId"));
			assertEquals("Gyan Kendra", edit.getStringExtra("RetailerName"));
		} finally {
			while (server.state().getAsJsonArray("orders").size() > before) {
				server.state().getAsJsonArray("orders").remove(before);
			}
			server.state().getAsJsonArray("orders").remove(existing);
		}
	}

	@Test
	public void syncButtonOffersThePendingOrdersAndDeleteAllEmptiesThem() {
		// With empty tables, the sync button starts out disabled.
		assertFalse(home().findViewById(R.id.btnSyncOrder).isEnabled());

		saveOffline("New", "", "O102", "Vidya Book House", "P11", "3");
		UserHomeActivity home = home();
		// Declining the startup prompt leaves the saved order in place and the sync button
		// enabled. Tapping sync offers the same prompt again.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.findViewById(R.id.btnSyncOrder).isEnabled());
		home.findViewById(R.id.btnSyncOrder).performClick();
		assertEquals("There are pending orders. Do you want to submit?", shadowOf(latestAlert()).getTitle().toString());
		// The neutral button leads to a delete-all confirmation, and confirming it empties both
		// tables.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("It will clear all saved order data, Are you sure want to delete?", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pending("tblorder").isEmpty());
		assertTrue(pending("product").isEmpty());
	}

	@Test
	public void eachDrawerItemOpensItsScreen() {
		UserHomeActivity home = home();
		// Indexed by drawer position. Entry 0 is never tapped because the loop starts at 1, and
		// entry 3 is filled in once the Search Order date dialog has been answered.
		Class<?>[] screens = {null, RouteListActivity.class, MTPActivity.class, null, DistributorListActivity.class, ExpensesActivity.class,
				LeaveStatusActivity.class, NewReportActivity.class, SE360GraphActivity.class, NotificationListActivity.class,
				RatingProductListActivity.class, AttendanceReportActivity.class, ComplaintListActivity.class, NewSettingActivity.class};
		for (int i = 1; i < screens.length; i++) {
			Intent started = tapMenu(home, i);
			// Row 8 loads chart data before it opens its screen, so when nothing has started yet
			// the test waits for the intent.
			if (i == 8 && started == null) {
				// the 360 view loads its chart data first
				waitUntil(() -> nextStarted(home) != null);
				started = shadowOf(home).getNextStartedActivity();
			}
			if (i == 3) {
				// "Search Order" asks for a date, then searches the orders of that day
				((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				started = shadowOf(home).getNextStartedActivity();
				// Confirming the dialog's default date starts RecentOrderActivity with From set to
				// "Search" and Date set to today.
				assertEquals("Search " + TODAY, started.getStringExtra("From") + " " + started.getStringExtra("Date"));
				screens[i] = RecentOrderActivity.class;
			}
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		// the header's picture and name open the profile
		home.findViewById(R.id.sdvImage).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.txtUserFullname).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
