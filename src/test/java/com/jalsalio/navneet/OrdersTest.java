/*
 * Drives the order screens end to end under Robolectric: starting an order from the outlet screen,
 * adding lines through pickers or typed ids, sending it, then reading the saved order back by
 * posting straight to vieworder.aspx. The tests must run in name order because they share state.
 * step1 and step3 record their order ids in lastOid and lastAdvanceOid. step2 relies on step1's
 * order already existing for today. Steps 4 to 7 read both orders. The helpers wrap view lookups,
 * dialog buttons and the handing back of activity results, and takeOrdersOff removes the two
 * recorded orders from server.state() once all tests are done.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsalio.navneet.layout.AdvanceOrderActivity;
import com.jalsalio.navneet.layout.NewOrderExpListNew;
import com.jalsalio.navneet.layout.NewOrderHelperActivity;
import com.jalsalio.navneet.layout.NewOrdertActivity;
import com.jalsalio.navneet.layout.NewRetailerAction;
import com.jalsalio.navneet.layout.OrderConformationActivity;
import com.jalsalio.navneet.layout.OrdersListActivity;
import com.jalsalio.navneet.layout.RecentOrderActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.util.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order screens against the stand-in. The tests run in name order: the later steps read the orders that
 * the earlier ones sent (outlet O101 of route R1), and the orders they sent are taken off the stand-in at the end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrdersTest extends AppTestBase {

	/** Presses a button of the newest alert on screen. */
	protected static void press(int which) {
		// The cast works for any AlertDialog subclass; DatePickerDialog is one, which is why
		// pickDate can end by calling this method.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// which is a DialogInterface.BUTTON_* constant; getButton returns null for a button the
		// dialog lacks, so the click would then throw NullPointerException.
		dialog.getButton(which).performClick();
		settle();
	}

	static void waitForDialog(String text) {
		// The null check comes first so startsWith is never called on a missing dialog; matching
		// only a prefix lets callers wait for messages whose tail, such as a new order id, is not
		// known in advance.
		waitUntil(() -> dialogMessage() != null && dialogMessage().startsWith(text));
	}

	static String text(Activity activity, int id) {
		// Any TextView subclass works here, including Button and EditText, so step3 also reads the
		// date shown on btnOrderDate.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * setText runs the EditText's text watchers as typing would, so screens that react to input
	 * update; in step1 typing P21 changes the distributor spinner to a single entry.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the screen the activity started and returns its result to the activity. */
	static <T extends Activity> T pick(Activity from, Class<T> screen) {
		// Peeking leaves the request queued so returnResult can later dequeue this same intent;
		// the class check makes a wrong screen fail here rather than further on.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return launch(screen, started);
	}

	static void returnResult(Activity from, Activity picker) {
		// Call this after pick for the same pair: it dequeues the request pick only peeked, then
		// delivers the picker's result code and data to the requesting activity's
		// onActivityResult.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Asks the stand-in a page directly, as the app would, e.g. to read back what a screen sent. */
	static JsonObject ask(String page, String json) {
		try {
			// setDoOutput turns the request into a POST carrying the JSON body; getInputStream
			// sends it and reads the reply, which must be a JSON object or getAsJsonObject throws.
			HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + page).openConnection();
			http.setDoOutput(true);
			http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = http.getInputStream()) {
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			// An IOException becomes an AssertionError, so a failed request fails the test with
			// its cause and no throws clause is needed.
			throw new AssertionError(e);
		}
	}

	/**
	 * Outlet O101 as NewRetailerAction is launched in steps 1, 3 and 4; all orders the steps
	 * create and later check belong to this outlet.
	 */
	static Intent outlet = new Intent().putExtra("RetailerId", "O101").putExtra("RetailerName", "Shree Stationers").putExtra("RouteNAme", "Andheri East");

	static void quantity(RecyclerView rows, int row, String qty) {
		// The row must be bound before it is read: findViewHolderForAdapterPosition returns null
		// for a position with no view holder, and the chained call would then throw.
		settle();
		((EditText) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.etProductQuantity)).setText(qty);
	}

	/** Picks a day in the date dialog that the click opened. */
	static void pickDate(Calendar day) {
		// The latest dialog has to be the date dialog that the preceding click opened, or the cast
		// fails.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, which is also what updateDate expects, so the fields pass
		// through unchanged; the positive button then delivers the date to the screen's listener.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static NewOrdertActivity newOrder(String outid, String name) {
		// "From" set to "New" starts a fresh order; step7 checks that the edit path passes "Edit"
		// instead.
		return launch(NewOrdertActivity.class, new Intent().putExtra("From", "New").putExtra("RetailerId", outid).putExtra("RetailerName", name));
	}

	static void addLine(Activity order, String pid, String qty) {
		// Errors such as an unknown or duplicate product code are not thrown here; they appear as
		// dialogs that callers read with dialogMessage.
		type(order, R.id.editProductId, pid);
		type(order, R.id.editQuantity, qty);
		order.findViewById(R.id.btnAddOrder).performClick();
	}

	static String row(ListView list, int i) {
		// Rows are compared through the adapter item's toString, not the drawn view, so the
		// expected strings must match that text character for character.
		return list.getAdapter().getItem(i).toString();
	}

	static String day(int offset) {
		// Offsets count days from today in the app's own date format, e.g. day(1) is tomorrow as
		// NavneetApp would write it.
		return NavneetApp.addDaysToDate(NavneetApp.getCurrentDate(), offset);
	}

	/**
	 * Ids are taken from the success dialogs of step1 and step3; they stay null when those steps
	 * have not run, so later steps run alone will fail.
	 */
	static String lastOid;
	static String lastAdvanceOid;

	@AfterClass
	public static void takeOrdersOff() {
		// The state object's monitor is held while orders are removed; walking backwards keeps the
		// indices still to visit valid after a remove.
		synchronized (server.state()) {
			JsonArray orders = server.state().getAsJsonArray("orders");
			for (int i = orders.size() - 1; i >= 0; i--) {
				String oid = orders.get(i).getAsJsonObject().get("oid").getAsString();
				// Only the two recorded orders are removed, so seeded orders such as 1001 from
				// step7 remain; a null id equals no oid, so a skipped step removes nothing.
				if (oid.equals(lastOid) || oid.equals(lastAdvanceOid)) {
					orders.remove(i);
				}
			}
		}
	}

	@Test
	public void step1_newOrder() {
		loggedIn();
		NewRetailerAction action = launch(NewRetailerAction.class, outlet);
		settle();
		action.findViewById(R.id.btnNewOrder).performClick();
		// not checked in: the server warns, OK goes on to the order screen
		waitForDialog("You have not checked in");
		press(DialogInterface.BUTTON_POSITIVE);
		// The intent started once OK is pressed is checked and then launched here, so the order
		// screen receives exactly the extras the outlet screen set.
		Intent started = nextStarted(action);
		assertEquals(NewOrdertActivity.class.getName(), started.getComponent().getClassName());
		NewOrdertActivity order = launch(NewOrdertActivity.class, started);
		settle();

		// a product from the picker, a scheme from the helper, the second distributor of its division
		order.findViewById(R.id.btnProducyIdHelp).performClick();
		// The help button starts the product picker for a result; pick opens it with that same
		// request intent.
		NewOrderExpListNew products = pick(order, NewOrderExpListNew.class);
		ExpandableListView tree = products.getExpandableListView();
		tree.expandGroup(0);
		// Item clicks on an ExpandableListView use flat positions: with group 0 expanded, position
		// 0 is its header and 1 its first child, which gives P11.
		tree.performItemClick(null, 1, 0);
		returnResult(order, products);
		assertEquals("P11", text(order, R.id.editProductId));
		type(order, R.id.editQuantity, "12");
		order.findViewById(R.id.btnSchemeHelp).performClick();
		NewOrderHelperActivity schemes = pick(order, NewOrderHelperActivity.class);
		ListView list = schemes.findViewById(R.id.listOrderHelper);
		// Position 1 of the helper list is the second scheme, which the assert shows is S2.
		list.performItemClick(null, 1, 1);
		returnResult(order, schemes);
		assertEquals("S2", text(order, R.id.editScheme));
		Spinner distributors = order.findViewById(R.id.spnrDistributor);
		// P11's division has two distributors; index 1 gives D2, as the sent line's did confirms.
		assertEquals(2, distributors.getAdapter().getCount());
		distributors.setSelection(1);
		settle();
		order.findViewById(R.id.btnAddOrder).performClick();
		// a product typed by id: its division has one distributor
		type(order, R.id.editProductId, "P21");
		// The scheme field still holds S2 from the first line, so it is cleared to send P21 with
		// an empty scid.
		type(order, R.id.editScheme, "");
		type(order, R.id.editQuantity, "3");
		assertEquals(1, distributors.getAdapter().getCount());
		order.findViewById(R.id.btnAddOrder).performClick();
		// Quantity 12 + 3 = 15, and the amounts 540 + 180 = 720 agree with the server's amt values
		// below (45 per P11, 60 per P21).
		assertEquals("Qty: 15     Amount: 720.0   Products: 2", text(order, R.id.txtTotalCount));

		order.findViewById(R.id.btnHeaderRight).performClick();
		type(order, R.id.editRemarks, "Before Diwali");
		order.findViewById(R.id.btnSendOrder).performClick();
		waitForDialog("Order Succesfully submited. Order ID : ");
		// The order id is whatever follows the fixed prefix; the same id is used by later steps
		// and removed in takeOrdersOff.
		lastOid = dialogMessage().substring("Order Succesfully submited. Order ID : ".length());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(order.isFinishing());

		// req 18 with an oid asks vieworder.aspx for that order; dto is the order date and msg the
		// remark.
		JsonObject sent = ask("vieworder.aspx", "{\"req\":\"18\",\"oid\":\"" + lastOid + "\"}");
		assertEquals(NavneetApp.getCurrentDate(), sent.get("dto").getAsString());
		assertEquals("Before Diwali", sent.get("msg").getAsString());
		// This compares exact JSON text, so the line order the server returns (P21 first) and the
		// key order both matter.
		assertEquals("[{\"pid\":\"P21\",\"qty\":\"3\",\"amt\":\"180\",\"scid\":\"\",\"did\":\"D1\",\"prd\":\"Drawing Book A4\",\"dnm\":\"Mumbai Book Depot\"},"
				+ "{\"pid\":\"P11\",\"qty\":\"12\",\"amt\":\"540\",\"scid\":\"S2\",\"did\":\"D2\",\"prd\":\"Long Book 200 pages\",\"dnm\":\"Western Distributors\"}]",
				sent.get("listprod").toString());
	}

	@Test
	public void step2_linesExistingOrderAndOffline() {
		loggedIn();
		NewOrdertActivity order = newOrder("O101", "Shree Stationers");
		settle();
		// P99 is not a known product, so no line is added.
		addLine(order, "P99", "1");
		assertEquals("Product code is not valid.", dialogMessage());
		addLine(order, "P12", "2");
		// A second P12 is refused and the first line, with quantity 2, stays as it was.
		addLine(order, "P12", "4");
		assertEquals("Product code already added.", dialogMessage());

		// a refused order: the server's message, and the order stays on screen
		addLine(order, "P21", "0");
		order.findViewById(R.id.btnHeaderRight).performClick();
		order.findViewById(R.id.btnSendOrder).performClick();
		waitForDialog("Quantity");
		assertEquals("Quantity of P21 is not valid", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(order.isFinishing());
		// The total text is passed as the assert message so a failure shows it; two lines, P12 and
		// P21, survive the refusal.
		assertTrue(text(order, R.id.txtTotalCount), text(order, R.id.txtTotalCount).endsWith("Products: 2"));
		ListView lines = order.findViewById(R.id.listOrderView);
		assertEquals(2, lines.getAdapter().getCount());
		// getView builds a fresh row for position 0, the newer line P21; the offline order saved
		// below holds only P12.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.btnDeleteItem).performClick();

		// the outlet already has an order of this date: the app offers to edit it
		order.findViewById(R.id.btnSendOrder).performClick();
		// O101 already has step1's order for today, so the server reports it instead of creating a
		// second one.
		waitForDialog("Order exist");
		assertEquals("Order exist, order ID : " + lastOid + ". Do you want to edit?", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// Accepting the offer opens OrdersListActivity on step1's order, passing its id as
		// OrderId.
		Intent edit = nextStarted(order);
		assertEquals(OrdersListActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(lastOid, edit.getStringExtra("OrderId"));

		// offline, the order is kept on the device for the home screen's sync
		shadowOf((ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network info, sending takes the offline path and asks whether to save the
		// order.
		order.findViewById(R.id.btnSendOrder).performClick();
		assertEquals("No internet Access. Save order?", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Order succesfully saved in database.", dialogMessage());
		DatabaseHelper db = DatabaseHelper.getInstance(order);
		db.open();
		// One joined row is expected: the order header for O101 marked New, with its single P12
		// line of quantity 2.
		assertEquals("[[O101, New, Shree Stationers, P12, 2]]", db.executeQuery("SELECT o.outlet_id, o.isnew, o.outlet_name, p.product_id, p.product_qty"
				+ " FROM tblorder o JOIN product p ON p.order_id = o.id", null).toString());
		// Both tables are emptied so no offline order from this step is left for other tests.
		db.delete("product", null, null);
		db.delete("tblorder", null, null);
		db.close();
	}

	@Test
	public void step3_advanceOrder() {
		loggedIn();
		NewRetailerAction action = launch(NewRetailerAction.class, outlet);
		settle();
		action.findViewById(R.id.btnAdvanceOrder).performClick();
		// The advance-order screen is launched with the intent that the Advance Order button
		// started.
		AdvanceOrderActivity advance = launch(AdvanceOrderActivity.class, nextStarted(action));
		settle();
		RecyclerView rows = advance.findViewById(R.id.recyclerProList);
		// Row 1 of the first spinner page gets 4; after switching spinner_nav to index 1, row 0 of
		// the new list gets 2, giving P12 x4 and P21 x2.
		quantity(rows, 1, "4");
		((Spinner) advance.findViewById(R.id.spinner_nav)).setSelection(1);
		quantity(rows, 0, "2");
		advance.findViewById(R.id.buttonDone).performClick();
		// Done starts the confirmation screen for a result; pick checks that it is the expected
		// class.
		OrderConformationActivity confirm = pick(advance, OrderConformationActivity.class);
		settle();
		assertEquals("(2)", text(confirm, R.id.tvTotalProduct));
		// 4 x 30 + 2 x 60 = 240, shown with two decimals, from 2 products.
		assertEquals("240.00", text(confirm, R.id.tvTotalAmount));

		// for tomorrow, from the second distributor, with a remark
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		confirm.findViewById(R.id.btnOrderDate).performClick();
		pickDate(tomorrow);
		// formatDate receives day, zero-based month and year straight from the Calendar, so the
		// expected text uses the app's own format.
		String dto = NavneetApp.formatDate(tomorrow.get(Calendar.DAY_OF_MONTH), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.YEAR));
		assertEquals(dto, text(confirm, R.id.btnOrderDate));
		((Spinner) confirm.findViewById(R.id.distributor)).setSelection(1);
		settle();
		type(confirm, R.id.etRemark, "Advance for the school season");
		confirm.findViewById(R.id.btnConfirmOrder).performClick();
		waitForDialog("Order Succesfully submited. Order ID : ");
		lastAdvanceOid = dialogMessage().substring("Order Succesfully submited. Order ID : ".length());
		press(DialogInterface.BUTTON_POSITIVE);
		// Once OK is pressed the confirmation screen starts NewRetailerAction for O101.
		Intent back = nextStarted(confirm);
		assertEquals(NewRetailerAction.class.getName(), back.getComponent().getClassName());
		assertEquals("O101", back.getStringExtra("RetailerId"));

		JsonObject sent = ask("vieworder.aspx", "{\"req\":\"18\",\"oid\":\"" + lastAdvanceOid + "\"}");
		// Date and remark are joined so a single assert checks both.
		assertEquals(dto + " Advance for the school season", sent.get("dto").getAsString() + " " + sent.get("msg").getAsString());
		assertEquals("[{\"pid\":\"P12\",\"qty\":\"4\",\"amt\":\"120\",\"scid\":\"\",\"did\":\"D2\",\"prd\":\"Practical Book 100 pages\",\"dnm\":\"Western Distributors\"},"
				+ "{\"pid\":\"P21\",\"qty\":\"2\",\"amt\":\"120\",\"scid\":\"\",\"did\":\"D2\",\"prd\":\"Drawing Book A4\",\"dnm\":\"Western Distributors\"}]",
				sent.get("listprod").toString());
	}

	@Test
	public void step4_recentOrdersOfOutlet() {
		loggedIn();
		NewRetailerAction action = launch(NewRetailerAction.class, outlet);
		settle();
		action.findViewById(R.id.btnRecentOrder).performClick();
		RecentOrderActivity recent = launch(RecentOrderActivity.class, nextStarted(action));
		settle();
		ListView list = recent.findViewById(R.id.listOrderView);
		// Newest date first: the advance order (tomorrow, 4 + 2 = 6 units) is row 0, and step1's
		// order (today, 15 units) is row 1.
		assertEquals(" Id: " + lastAdvanceOid + "\t\tAmount: 240\n Quantity: 6\t\t\tDate: " + day(1), row(list, 0));
		assertEquals(" Id: " + lastOid + "\t\tAmount: 720\n Quantity: 15\t\t\tDate: " + day(0), row(list, 1));
		// Clicking position 1 opens step1's order together with the outlet name.
		list.performItemClick(null, 1, 1);
		Intent view = nextStarted(recent);
		assertEquals(OrdersListActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(lastOid + " Shree Stationers", view.getStringExtra("OrderId") + " " + view.getStringExtra("RetailerName"));
	}

	@Test
	public void step5_searchOrdersOfDate() {
		loggedIn();
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		settle();
		ListView menu = home.findViewById(R.id.listMenuItems);
		// getChildAt reads the laid-out child views, so menu entry 3 must be visible and titled
		// Search Order before it is clicked.
		assertEquals("Search Order", ((TextView) menu.getChildAt(3).findViewById(R.id.txtMenuTitle)).getText().toString());
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		// Advances the main looper's clock by 200 ms so work posted with a delay up to that runs
		// before the date dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Today is chosen, so only orders dated today should be listed.
		pickDate(Calendar.getInstance());
		RecentOrderActivity found = launch(RecentOrderActivity.class, nextStarted(home));
		settle();
		ListView list = found.findViewById(R.id.listOrderView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(row(list, i));
		}
		assertTrue(rows.toString(), rows.contains(" Id: " + lastOid + "\t\tAmount: 720\n Retailer: Shree Stationers"));
		// The advance order is dated tomorrow and must not appear; the trailing tab stops a longer
		// id that merely starts with it from matching.
		assertFalse(rows.toString().contains(" Id: " + lastAdvanceOid + "\t"));
		list.performItemClick(null, rows.indexOf(" Id: " + lastOid + "\t\tAmount: 720\n Retailer: Shree Stationers"), 0);
		assertEquals(lastOid + " Shree Stationers", nextStarted(found).getStringExtra("OrderId") + " " + nextStarted(found).getStringExtra("RetailerName"));
	}

	@Test
	public void step6_viewOrder() {
		loggedIn();
		OrdersListActivity view = launch(OrdersListActivity.class, new Intent().putExtra("OrderId", lastAdvanceOid).putExtra("RetailerName", "Shree Stationers"));
		settle();
		// The advance order carries tomorrow as its order date and the day after as its delivery
		// date, together with step3's remark.
		assertEquals(": O101 : " + day(1) + " : " + day(2) + " : Advance for the school season", text(view, R.id.txtOutId) + " " + text(view, R.id.txtOrderDate)
				+ " " + text(view, R.id.txtDeliveryDate) + " " + text(view, R.id.txtMessage));
		ListView lines = view.findViewById(R.id.listOrderListView);
		assertEquals(2, lines.getAdapter().getCount());
		// Amounts as sent in step3: 4 of P12 for 120 and 2 of P21 for 120.
		assertEquals(" Practical Book 100 pages\n ID: P12\t\tQty: 4\t\tAmt: 120", row(lines, 0));
		assertEquals(" Drawing Book A4\n ID: P21\t\tQty: 2\t\tAmt: 120", row(lines, 1));
	}

	@Test
	public void step7_editOrder() {
		loggedIn();
		// The controller is kept so this screen can be paused and resumed after the edit, making
		// it show the new lines.
		ActivityController<OrdersListActivity> viewing = Robolectric.buildActivity(OrdersListActivity.class,
				new Intent().putExtra("OrderId", lastOid).putExtra("RetailerName", "Shree Stationers")).setup();
		OrdersListActivity view = viewing.get();
		settle();
		view.findViewById(R.id.btnHeaderRight).performClick();
		settle();
		// The edit screen is started without a result request, so getNextStartedActivity is used
		// here instead of pick.
		Intent started = shadowOf(view).getNextStartedActivity();
		assertEquals("Edit", started.getStringExtra("From"));
		NewOrdertActivity edit = launch(NewOrdertActivity.class, started);
		settle();
		// When editing, the order date cannot be changed.
		assertEquals(false, edit.findViewById(R.id.btnOrderDate).isEnabled());
		assertTrue(text(edit, R.id.txtTotalCount), text(edit, R.id.txtTotalCount).contains("Amount: 720.0"));
		// drop the drawing books, add crayons
		ListView lines = edit.findViewById(R.id.listOrderView);
		// The first laid-out row is the P21 line, with its distributor name before the product.
		assertEquals("Mumbai Book Depot\n Drawing Book A4\n ID: P21\t\tQuantity: 3", text(lines.getChildAt(0), R.id.txtMessage));
		lines.getChildAt(0).findViewById(R.id.btnDeleteItem).performClick();
		addLine(edit, "P22", "6");
		// 12 + 6 = 18 units; still 2 products after P21 is removed and P22 is added.
		assertTrue(text(edit, R.id.txtTotalCount), text(edit, R.id.txtTotalCount).matches("Qty: 18 .* Products: 2"));
		edit.findViewById(R.id.btnHeaderRight).performClick();
		edit.findViewById(R.id.btnSendOrder).performClick();
		waitForDialog("Order Succesfully submited.");
		// Sending an edit keeps the order's id.
		assertEquals("Order Succesfully submited. Order ID : " + lastOid, dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());

		// back on the order, it shows the change
		viewing.pause().resume();
		settle();
		ListView shown = view.findViewById(R.id.listOrderListView);
		assertEquals(2, shown.getAdapter().getCount());
		// 6 crayons for 480, i.e. 80 each.
		assertEquals(" Wax Crayons 24\n ID: P22\t\tQty: 6\t\tAmt: 480", row(shown, 0));
		assertEquals(" Long Book 200 pages\n ID: P11\t\tQty: 12\t\tAmt: 540", row(shown, 1));
		JsonObject sent = ask("vieworder.aspx", "{\"req\":\"18\",\"oid\":\"" + lastOid + "\"}");
		// The new P22 line goes to D1, while P11 keeps D2 and scheme S2 from step1.
		assertEquals("D1 D2 S2", sent.getAsJsonArray("listprod").get(0).getAsJsonObject().get("did").getAsString() + " "
				+ sent.getAsJsonArray("listprod").get(1).getAsJsonObject().get("did").getAsString() + " "
				+ sent.getAsJsonArray("listprod").get(1).getAsJsonObject().get("scid").getAsString());

		// an order of a past day can't be edited
		OrdersListActivity old = launch(OrdersListActivity.class, new Intent().putExtra("OrderId", "1001").putExtra("RetailerName", "Shree Stationers"));
		settle();
		old.findViewById(R.id.btnHeaderRight).performClick();
		settle();
		assertEquals("Can not edit order, Date is passed.", dialogMessage());
		// Nothing is started after the refusal.
		assertEquals(null, nextStarted(old));
	}
}
