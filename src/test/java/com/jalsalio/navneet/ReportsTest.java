/*
 * Robolectric tests for the report screens, each opened from a list or a drawer entry of the
 * report menu by taking the Intent the tap starts and launching it. The tests pick dates in date
 * pickers, change filters through a separate filter screen or a multi-select dialog fragment, move
 * spinners, and render the resulting lists, expandable lists or web pages as text for comparison.
 * Several reports keep their filters in static fields that the screens share, so the setup clears
 * them before each test. Totals that depend on the outlet count are worked out from the server's
 * state at run time. Orders a test places for today are removed again in a finally block, so other
 * tests see the data as seeded.
 */
package com.jalsalio.navneet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsalio.navneet.dialog.SpinnerDialogFragment;
import com.jalsalio.navneet.layout.AttendanceReportActivity;
import com.jalsalio.navneet.layout.CategoryProductiveCallActivity;
import com.jalsalio.navneet.layout.DeviationActivity;
import com.jalsalio.navneet.layout.DispatchActivity;
import com.jalsalio.navneet.layout.DispatchDetailActivity;
import com.jalsalio.navneet.layout.DispatchFilterActivity;
import com.jalsalio.navneet.layout.DispatchMaterialActivity;
import com.jalsalio.navneet.layout.DistributorSecondarySells;
import com.jalsalio.navneet.layout.MCCActualSummaryActivity;
import com.jalsalio.navneet.layout.MCCDisplaySummeryActivity;
import com.jalsalio.navneet.layout.NewReportActivity;
import com.jalsalio.navneet.layout.NonBuyerActivity;
import com.jalsalio.navneet.layout.PendingOrderActivity;
import com.jalsalio.navneet.layout.PlacementReportSEActivity;
import com.jalsalio.navneet.layout.ReportActivity;
import com.jalsalio.navneet.layout.SE360GraphActivity;
import com.jalsalio.navneet.layout.SecondayVsAchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report screens against the stand-in, which computes them from its seeded orders, outlets,
 * dispatches, visits, MCC records, targets and attendance (dated January and February 2025, so the tests pick
 * those dates; orders other tests place today do not reach them).
 */
public class ReportsTest extends AppTestBase {

	/**
	 * Without the clearing, a distributor, channel or material picked in one test would narrow the
	 * lists another test expects.
	 */
	@Before
	public void freshFilters() {
		loggedIn();
		// the report filters are statics that outlive the screens
		DispatchActivity.distributorFilter.clear();
		DispatchActivity.channelFilter.clear();
		DispatchMaterialActivity.distList.clear();
		DispatchMaterialActivity.channelList.clear();
		DispatchMaterialActivity.materialId = "";
		PendingOrderActivity.distList.clear();
		PendingOrderActivity.channelList.clear();
		PendingOrderActivity.materialId = "";
	}

	/** Taps a row of one of NewReportActivity's lists and returns the Intent it starts. */
	private static Intent openReport(int listId, String label) {
		// A new menu is launched for each report, so nothing carries over between calls.
		NewReportActivity menu = launch(NewReportActivity.class, new Intent());
		ListView list = menu.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by toString() and the loop does not stop, so every matching row is
			// clicked; nextStarted then gives the Intent from the last click.
			if (label.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return nextStarted(menu);
	}

	/** Taps a drawer menu entry of NewReportActivity. */
	private static NewReportActivity openDrawerItem(String title) {
		NewReportActivity screen = launch(NewReportActivity.class, new Intent());
		ListView menu = screen.findViewById(R.id.listMenuItems);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// Drawer rows are matched on all their visible text joined by texts(); the title must
			// equal that whole string.
			if (texts(row).equals(title)) {
				menu.performItemClick(row, i, i);
			}
		}
		// The drawer's action runs later on the main looper; 200 ms lets it start the screen
		// before callers read nextStarted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return screen;
	}

	/** The message of the alert on screen (null if none), which is then closed. */
	private static String alert() {
		// Settling first lets a pending request finish and show its alert, so a message is not
		// missed.
		settle();
		String message = dialogMessage();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is left open; only message alerts are
			// dismissed, and the next alert() reads a fresh one.
			if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog)) {
				shown.dismiss();
			}
		}
		return message;
	}

	/** Picks a date in the DatePickerDialog that the click opens, and lets the screen's request finish. */
	protected static void pickDate(View button, int day, int month, int year) {
		// The class name is needed: an unqualified call would resolve to this same method and
		// recurse.
		AppTestBase.pickDate(button, day, month, year);
		settle();
	}

	/** Ticks the named rows of the open SpinnerDialogFragment (ticked rows get unticked) and presses OK. */
	private static void choose(FragmentActivity activity, String... names) {
		// Running the looper lets the dialog fragment's transaction commit, so getFragments()
		// contains it.
		shadowOf(Looper.getMainLooper()).idle();
		SpinnerDialogFragment dialog = null;
		// With more than one selection dialog, the last one in the manager's list is used.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof SpinnerDialogFragment) {
				dialog = (SpinnerDialogFragment) f;
			}
		}
		assertNotNull("no selection dialog", dialog);
		RecyclerView rows = dialog.getView().findViewById(R.id.recyclerViewDialog);
		// A RecyclerView that is never measured and laid out has no child views in Robolectric.
		// The 800 by 2000 px size makes rows exist, and only rows that fit are searched.
		rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 800, 2000);
		for (String name : names) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				TextView box = rows.getChildAt(i).findViewById(R.id.checkBoxButton);
				if (box.getText().toString().equals(name)) {
					// A click toggles the box. A name already ticked becomes unticked, which the
					// channel filter tests rely on.
					box.performClick();
				}
			}
		}
		// OK applies the ticks; the idle and settle let the screen refresh or re-query before any
		// check.
		dialog.getView().findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	private static void select(Spinner spinner, String item) {
		// Robolectric's setSelection calls the listener itself and the frame after calls it again;
		// a device calls it once, from that frame
		AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
		// With the listener detached, setSelection cannot call it; once it is reattached, the idle
		// lets the next frame report the selection once.
		spinner.setOnItemSelectedListener(null);
		// Unlike PlanTest.select, an item that is not there is skipped silently and the spinner
		// keeps its choice.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).toString().equals(item)) {
				spinner.setSelection(i);
			}
		}
		spinner.setOnItemSelectedListener(listener);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** Waits for the route picker to be filled and its first entry ("Select") to be taken, as a user would. */
	private static void routesShown(Spinner routes) {
		// More than one entry means real routes have arrived after the leading "Select".
		waitUntil(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 1);
		// the frame after the adapter is set reports the first selection, as on a device
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	/** The groups of an expandable report, each as "group: child | child". */
	private static List<String> groups(ExpandableListView list) {
		List<String> shown = new ArrayList<>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder group = new StringBuilder(texts(adapter.getGroupView(g, false, null, list))).append(":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// isLastChild is true only for the final child. The first child follows the colon
				// and the rest are joined by " | ", as in "G: a | b".
				group.append(c == 0 ? " " : " | ").append(texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list)));
			}
			shown.add(group.toString());
		}
		return shown;
	}

	/** The rows of a list, each as its visible texts. */
	private static List<String> rows(ListView list) {
		List<String> shown = new ArrayList<>();
		// A null adapter gives an empty list instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			shown.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return shown;
	}

	/** The visible texts of a view tree, joined by single spaces. */
	private static String texts(View view) {
		// Hidden and gone views give "", so only what a user would see enters the text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Runs of whitespace, newlines included, become single spaces: "A\n  B" gives "A B".
			return ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String inner = texts(((ViewGroup) view).getChildAt(i));
				// Empty children are skipped so that no double spaces appear.
				if (!inner.isEmpty()) {
					all.append(all.length() == 0 ? "" : " ").append(inner);
				}
			}
		}
		return all.toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The outlets the stand-in holds (other tests may add some), for the totals the reports show. */
	private static int outlets(String rtid) {
		int count = 0;
		synchronized (server.state()) {
			for (JsonElement e : server.state().getAsJsonArray("outlets")) {
				String outletRoute = e.getAsJsonObject().get("rtid").getAsString();
				// Outlets marked cancelled YES are left out. A null rtid counts every route: for
				// example, 5 outlets with one cancelled gives 4.
				boolean cancelled = e.getAsJsonObject().has("cancelled") && e.getAsJsonObject().get("cancelled").getAsString().equals("YES");
				count += !cancelled && (rtid == null || rtid.equals(outletRoute)) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void dispatchSummaryByDateAndDistributorWithFilter() {
		Intent open = openReport(R.id.listPrimary, "Dispatch Summary");
		// A controller is kept so the report can be paused and resumed after each filter change.
		ActivityController<DispatchActivity> controller = Robolectric.buildActivity(DispatchActivity.class, open).setup();
		DispatchActivity report = controller.get();
		// yesterday to today: nothing dispatched
		assertEquals("No record found.", alert());

		report.findViewById(R.id.btnfilterItem).performClick();
		// The filter is its own activity; its Intent is taken from the report and launched by
		// hand.
		DispatchFilterActivity filter = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		// Both channels start selected, joined by a comma.
		assertEquals("General Trade,Modern Trade", text(filter, R.id.txtChannel));
		pickDate(filter.findViewById(R.id.btnFrmDate_filter), 1, 1, 2025);
		pickDate(filter.findViewById(R.id.btnToDate_filter), 28, 2, 2025);
		filter.findViewById(R.id.txt_apply_filter).performClick();
		// Pausing and resuming is what makes the report pick up the new filter values and query
		// again.
		controller.pause().resume();
		settle();
		ExpandableListView list = report.findViewById(R.id.dispatchListView);
		// Grouped by date, newest first.
		assertEquals(List.of("04.02.2025: Western Distributors INV-901 540", "17.01.2025: Mumbai Book Depot INV-1001 750"), groups(list));

		// Grouping by name rebuilds the list from the same data in distributor order.
		report.findViewById(R.id.radioName).performClick();
		assertEquals(List.of("Mumbai Book Depot: 17.01.2025 INV-1001 750", "Western Distributors: 04.02.2025 INV-901 540"), groups(list));

		// a row opens its dispatch with the product lines
		list.expandGroup(0);
		// After expanding group 0, flat position 0 is its header and position 1 is its first
		// child.
		list.performItemClick(null, 1, 0);
		DispatchDetailActivity detail = launch(DispatchDetailActivity.class, nextStarted(report));
		assertEquals("INV-1001", text(detail, R.id.txtInNo));
		assertEquals("LR-7781", text(detail, R.id.txtLrNo));
		assertEquals(List.of("P11 10 450", "P21 5 300"), rows(detail.findViewById(R.id.listProduct)));

		// only Western Distributors
		report.findViewById(R.id.btnfilterItem).performClick();
		DispatchFilterActivity again = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		again.findViewById(R.id.txtDistributor).performClick();
		// Only the one distributor is ticked, so the list shrinks to it.
		choose(again, "Western Distributors");
		again.findViewById(R.id.txt_apply_filter).performClick();
		controller.pause().resume();
		settle();
		assertEquals(List.of("Western Distributors: 04.02.2025 INV-901 540"), groups(list));
	}

	@Test
	public void dispatchSummaryByMaterial() {
		Intent open = openReport(R.id.listPrimary, "Dispatch Summary With Material");
		ActivityController<DispatchMaterialActivity> controller = Robolectric.buildActivity(DispatchMaterialActivity.class, open).setup();
		DispatchMaterialActivity report = controller.get();
		// The first alert is dismissed; its message does not matter here.
		alert();

		report.findViewById(R.id.btnfilterItem).performClick();
		DispatchFilterActivity filter = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		pickDate(filter.findViewById(R.id.btnFrmDate_filter), 1, 1, 2025);
		pickDate(filter.findViewById(R.id.btnToDate_filter), 28, 2, 2025);
		filter.findViewById(R.id.txt_apply_filter).performClick();
		controller.pause().resume();
		settle();
		ExpandableListView list = report.findViewById(R.id.dispatchListView);
		assertEquals(List.of("Mumbai Book Depot: Drawing Book A4 P21 5 | Long Book 200 pages P11 10", "Western Distributors: Long Book 200 pages P11 12"), groups(list));
		report.findViewById(R.id.radioProd).performClick();
		// Grouping by product turns the same lines around: two distributors under one material.
		assertEquals(List.of("Drawing Book A4: Mumbai Book Depot P21 5", "Long Book 200 pages: Mumbai Book Depot P11 10 | Western Distributors P11 12"), groups(list));

		// one material
		report.findViewById(R.id.btnfilterItem).performClick();
		DispatchFilterActivity again = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		((EditText) again.findViewById(R.id.editMatrial)).setText("P11");
		again.findViewById(R.id.txt_apply_filter).performClick();
		controller.pause().resume();
		settle();
		assertEquals(List.of("Long Book 200 pages: Mumbai Book Depot P11 10 | Western Distributors P11 12"), groups(list));
		list.expandGroup(0);
		// Group 0 has two children here, so flat position 2 is its second child.
		list.performItemClick(null, 2, 0);
		DispatchDetailActivity detail = launch(DispatchDetailActivity.class, nextStarted(report));
		assertEquals("Long Book 200 pages", text(detail, R.id.txtDisName));
		assertEquals("Western Distributors", text(detail, R.id.txtDname));
		assertEquals("INV-901", text(detail, R.id.txtInNo));
	}

	@Test
	public void pendingOrdersByDistributorWithChannelFilter() {
		Intent open = openReport(R.id.listPrimary, "Pending Order");
		ActivityController<PendingOrderActivity> controller = Robolectric.buildActivity(PendingOrderActivity.class, open).setup();
		PendingOrderActivity report = controller.get();
		alert();

		report.findViewById(R.id.btnfilterItem).performClick();
		DispatchFilterActivity filter = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		pickDate(filter.findViewById(R.id.btnFrmDate_filter), 1, 1, 2025);
		pickDate(filter.findViewById(R.id.btnToDate_filter), 28, 2, 2025);
		filter.findViewById(R.id.txt_apply_filter).performClick();
		controller.pause().resume();
		settle();
		ExpandableListView list = report.findViewById(R.id.pendingListView);
		assertEquals(List.of("Mumbai Book Depot: Practical Book 100 pages P12 PCS 20/01/2025 1002 8 1 | Drawing Book A4 P21 PCS 03/02/2025 901 2 1",
				"Western Distributors: Practical Book 100 pages P12 PCS 05/02/2025 902 10 1"), groups(list));

		// Modern Trade only
		report.findViewById(R.id.btnfilterItem).performClick();
		DispatchFilterActivity again = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		again.findViewById(R.id.txtChannel).performClick();
		// Both channels start ticked, so this click unticks General Trade and leaves Modern Trade.
		choose(again, "General Trade");
		assertEquals("Modern Trade", text(again, R.id.txtChannel));
		again.findViewById(R.id.txt_apply_filter).performClick();
		controller.pause().resume();
		settle();
		assertEquals(List.of("Western Distributors: Practical Book 100 pages P12 PCS 05/02/2025 902 10 1"), groups(list));

		// the filter opens on the channels chosen, the other one still offered
		report.findViewById(R.id.btnfilterItem).performClick();
		DispatchFilterActivity third = launch(DispatchFilterActivity.class, nextStarted(report));
		settle();
		assertEquals("Modern Trade", text(third, R.id.txtChannel));
		third.findViewById(R.id.txtChannel).performClick();
		choose(third, "General Trade");
		// The channel is still offered; ticking it again restores both, with the same comma-joined
		// order.
		assertEquals("General Trade,Modern Trade", text(third, R.id.txtChannel));
	}

	@Test
	public void keyReportSummaryThenKeyForADay() {
		ReportActivity report = launch(ReportActivity.class, openReport(R.id.listSecondary, "Key Report"));
		settle();
		WebView page = report.findViewById(R.id.webView);
		// WebView content is read from the shadow's last loadDataWithBaseURL call.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<tr><td>Jan 2025</td><td>2</td><td>990</td></tr>"));

		Spinner keys = report.findViewById(R.id.spinner_key);
		// The day option shows the date row and hides the key code field.
		select(keys, "Orders of a day");
		assertEquals(View.VISIBLE, report.findViewById(R.id.linearDate).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.editKeyCode).getVisibility());
		report.findViewById(R.id.btnSubmitReport).performClick();
		// Submitting with no date gives a prompt instead of a request.
		assertEquals("Please select a date.", alert());

		pickDate(report.findViewById(R.id.btnFrmDate), 15, 1, 2025);
		report.findViewById(R.id.btnSubmitReport).performClick();
		settle();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<tr><td>1001</td><td>Shree Stationers</td><td>750</td></tr>"));

		pickDate(report.findViewById(R.id.btnFrmDate), 3, 2, 2025);
		report.findViewById(R.id.btnSubmitReport).performClick();
		settle();
		String day = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The second day's page shows its own order and none of the first day's.
		assertTrue(day.contains("<tr><td>901</td><td>Vidya Book House</td><td>660</td></tr>") && !day.contains("1001"));
	}

	@Test
	public void deviationReportForADay() {
		DeviationActivity report = launch(DeviationActivity.class, openReport(R.id.listSecondary, "Deviation Report"));
		alert();
		pickDate(report.findViewById(R.id.btnDate), 15, 1, 2025);
		ListView list = report.findViewById(R.id.listDeviation);
		assertEquals(List.of("Shree Stationers Check In : 10:05:12 Distance : 0 m Location Updated : YES",
				"Vidya Book House Check In : 11:15:02 Distance : 0 m Location Updated : YES"), rows(list));

		pickDate(report.findViewById(R.id.btnDate), 16, 1, 2025);
		assertEquals(List.of("Gyan Kendra Check In : 12:20:45 Distance : 1154 m Location Updated : YES"), rows(list));
		TextView distance = list.getAdapter().getView(0, null, list).findViewById(R.id.txtDistance);
		// The row with a non-zero distance uses the red colour resource; the zero-distance rows
		// are not checked for colour.
		assertEquals(report.getResources().getColor(R.color.red), distance.getCurrentTextColor());

		pickDate(report.findViewById(R.id.btnDate), 17, 1, 2025);
		assertEquals("No record found.", alert());
		// A day with no check-ins shows the alert and empties the list.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void categoryProductiveCallsForARange() {
		CategoryProductiveCallActivity report = launch(CategoryProductiveCallActivity.class, openReport(R.id.listSecondary, "Category Productive Call"));
		settle();
		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2025);
		pickDate(report.findViewById(R.id.btnToDate), 31, 1, 2025);
		// The outlet count is read from server state, so outlets added by other tests do not break
		// the totals.
		int outlets = outlets(null);
		ListView list = report.findViewById(R.id.listProductive);
		// The percentage uses integer division. With 10 outlets, 2 productive calls give 200/10 =
		// 20% and 10 - 2 = 8 outlets without one; 7 outlets would give 28%.
		assertEquals(List.of("Notebooks 2 " + 200 / outlets + "% " + (outlets - 2), "Drawing 1 " + 100 / outlets + "% " + (outlets - 1)), rows(list));

		pickDate(report.findViewById(R.id.btnToDate), 28, 2, 2025);
		assertEquals(List.of("Notebooks 4 " + 400 / outlets + "% " + (outlets - 4), "Drawing 2 " + 200 / outlets + "% " + (outlets - 2)), rows(list));
	}

	@Test
	public void placementOfAMaterialPerRouteAndRetailer() {
		PlacementReportSEActivity report = launch(PlacementReportSEActivity.class, openReport(R.id.listSecondary, "Placement Summary"));
		// GO is pressed only after the routes are in, as a user would.
		routesShown(report.findViewById(R.id.spinner_sub));
		report.findViewById(R.id.btnGo).performClick();
		// With no material id, GO gives this alert and sends no request.
		assertEquals("Please Enter Material Id.!", alert());

		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2025);
		pickDate(report.findViewById(R.id.btnToDate), 28, 2, 2025);
		((EditText) report.findViewById(R.id.editMaterial)).setText("P11");
		report.findViewById(R.id.btnGo).performClick();
		settle();
		ListView list = report.findViewById(R.id.listDeviation);
		// A route row shows quantity, value, the route's outlet count and the placed outlet count;
		// the route with no sales shows zeros.
		assertEquals("Andheri East 22 990.00 " + outlets("R1") + " 2", rows(list).get(0));
		assertEquals("Borivali West 0 0.00 " + outlets("R2") + " 0", rows(list).get(1));
		assertEquals("Placement Count :- 2", text(report, R.id.txt_detail_count));

		// a route's retailers
		select(report.findViewById(R.id.spinner_sub), "Andheri East");
		assertEquals(List.of("Shree Stationers 10 450", "Vidya Book House 12 540"), rows(list));

		((EditText) report.findViewById(R.id.editMaterial)).setText("P99");
		report.findViewById(R.id.btnGo).performClick();
		// An unknown material shows an alert and empties the list.
		assertEquals("Material P99 not found.", alert());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void nonBuyersPerRouteAndRetailer() {
		NonBuyerActivity report = launch(NonBuyerActivity.class, openReport(R.id.listSecondary, "Non Buyer Summary"));
		routesShown(report.findViewById(R.id.spinner_sub));
		// January 2026: nobody bought; last year's January amounts beside them
		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2026);
		pickDate(report.findViewById(R.id.btnToDate), 31, 1, 2026);
		report.findViewById(R.id.btnGo).performClick();
		settle();
		ListView list = report.findViewById(R.id.listDeviation);
		int andheri = outlets("R1");
		// The outlet count appears twice: once as total outlets and once as non-buyers, because
		// they are equal here.
		assertEquals("Andheri East 750.00 " + andheri + " " + andheri, rows(list).get(0));

		select(report.findViewById(R.id.spinner_sub), "Andheri East");
		report.findViewById(R.id.btnGo).performClick();
		settle();
		// The last-year amount is shown beside each retailer.
		assertEquals(List.of("Shree Stationers 750", "Vidya Book House 0", "Gyan Kendra 0"), rows(list).subList(0, 3));

		// January 2025: Shree Stationers bought
		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2025);
		pickDate(report.findViewById(R.id.btnToDate), 31, 1, 2025);
		report.findViewById(R.id.btnGo).performClick();
		settle();
		// The one retailer that bought in this range drops out, and the count falls by one.
		assertEquals(List.of("Vidya Book House 0", "Gyan Kendra 0"), rows(list).subList(0, 2));
		assertEquals("Non Buyer :- " + (andheri - 1), text(report, R.id.txt_detail_count));
	}

	@Test
	public void mccActualSummaryForARange() {
		MCCActualSummaryActivity report = launch(MCCActualSummaryActivity.class, openReport(R.id.listSecondary, "MCC Actual Summary"));
		settle();
		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2025);
		pickDate(report.findViewById(R.id.btnToDate), 31, 1, 2025);
		ListView list = report.findViewById(R.id.listDeviation);
		// Rows follow route order: index 2 is the third route and index 0 the first.
		assertEquals("Malad West Total Retailer " + outlets("R3") + " MCC Done 1 Image Count 2", rows(list).get(2));
		assertEquals("Andheri East Total Retailer " + outlets("R1") + " MCC Done 0 Image Count 0", rows(list).get(0));

		pickDate(report.findViewById(R.id.btnToDate), 28, 2, 2025);
		// Widening the range adds the next month's MCC visit and image.
		assertEquals("Malad West Total Retailer " + outlets("R3") + " MCC Done 2 Image Count 3", rows(list).get(2));
	}

	@Test
	public void displaySummaryForARange() {
		MCCDisplaySummeryActivity report = launch(MCCDisplaySummeryActivity.class, openReport(R.id.listSecondary, "Actual Display Summary"));
		settle();
		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2025);
		pickDate(report.findViewById(R.id.btnToDate), 31, 1, 2025);
		ListView list = report.findViewById(R.id.listDeviation);
		assertEquals("Malad West Total Retailer " + outlets("R3") + " Dis Done 1 Image Count 1", rows(list).get(2));

		// Moving the start date past the only display in range drops it to zero.
		pickDate(report.findViewById(R.id.btnFromDate), 12, 1, 2025);
		assertEquals("Malad West Total Retailer " + outlets("R3") + " Dis Done 0 Image Count 0", rows(list).get(2));
	}

	@Test
	public void targetsAgainstAchievement() {
		SecondayVsAchActivity report = launch(SecondayVsAchActivity.class, openReport(R.id.listSecondary, "Target vs Achievement"));
		settle();
		// One row per month, with the sales split and the three targets.
		assertEquals(List.of(
				"January 2025 Youvapaper: 990 Youvanonpaper: 0 Sell : 990 Target 1: 800 Target 2: 1000 Target 3: 1200",
				"February 2025 Youvapaper: 960 Youvanonpaper: 0 Sell : 960 Target 1: 900 Target 2: 1100 Target 3: 1300"),
				rows(report.findViewById(R.id.simpleListView)));
	}

	@Test
	public void distributorSecondarySalesWithDistributorPicker() throws Exception {
		DistributorSecondarySells report = launch(DistributorSecondarySells.class, openReport(R.id.listSecondary, "Distributor Secondary Sales"));
		alert();
		// an order placed while the screen is open shows after GO
		String oid = orderToday("O101", "P11", 2);
		try {
			report.findViewById(R.id.btnGO).performClick();
			settle();
			assertEquals(List.of("Mumbai Book Depot: Notebooks 2 90"), groups(report.findViewById(R.id.disecondSale)));
		} finally {
			// Runs even if the check fails, so the order never reaches other tests.
			forget(oid);
		}
		pickDate(report.findViewById(R.id.btnFromDate), 1, 1, 2025);
		pickDate(report.findViewById(R.id.btnToDate), 28, 2, 2025);
		ExpandableListView list = report.findViewById(R.id.disecondSale);
		assertEquals(List.of("Mumbai Book Depot: Notebooks 18 690 | Drawing 7 420", "Western Distributors: Notebooks 22 840"), groups(list));

		report.findViewById(R.id.txtDistributor).performClick();
		// Ticking one distributor filters the list at once, with no GO.
		choose(report, "Western Distributors");
		assertEquals("Western Distributors", text(report, R.id.txtDistributor));
		assertEquals(List.of("Western Distributors: Notebooks 22 840"), groups(list));
	}

	@Test
	public void attendanceOfAnEmployeeForADate() {
		// This report opens from the drawer, not from a list.
		Intent open = nextStarted(openDrawerItem("Attendance Report"));
		assertEquals(AttendanceReportActivity.class.getName(), open.getComponent().getClassName());
		AttendanceReportActivity report = launch(AttendanceReportActivity.class, open);
		pickDate(report.findViewById(R.id.btnReportDate), 3, 1, 2025);
		Spinner employees = report.findViewById(R.id.spinner);
		// The employee list depends on the date: 3 for the first date and 2 for the second.
		assertEquals(3, employees.getAdapter().getCount());
		select(employees, "Ravi Kumar");
		assertEquals("Mumbai", text(report, R.id.txtHq));
		assertEquals("January 2025", text(report, R.id.txtMonth));
		ListView days = report.findViewById(R.id.simpleListView);
		assertEquals(List.of("01/01/2025 Present", "02/01/2025 Present", "03/01/2025 Absent Not reported"), rows(days));
		select(employees, "Sunil Patil");
		assertEquals(List.of("01/01/2025 Present", "02/01/2025 Holiday Local holiday"), rows(days));

		pickDate(report.findViewById(R.id.btnReportDate), 3, 2, 2025);
		assertEquals(2, employees.getAdapter().getCount());
		select(employees, "Ravi Kumar");
		assertEquals(List.of("03/02/2025 Present"), rows(days));
	}

	/**
	 * Places an order for today as the app's order screen does (submitorder.aspx), so that this year's sales have
	 * it; returns its oid.
	 */
	private static String orderToday(String outid, String pid, int qty) throws Exception {
		// The order date uses today in dd/MM/yyyy, so it counts as this year's sales.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The JSON is built by concatenation with no escaping, so the arguments must not hold
		// quotes.
		String body = "{\"req\":\"7\",\"un\":\"se01\",\"pwd\":\"se01pass\",\"dto\":\"" + today + "\",\"dtdel\":\"" + today + "\",\"outid\":\"" + outid
				+ "\",\"msg\":\"\",\"listprod\":[{\"pid\":\"" + pid + "\",\"qty\":\"" + qty + "\",\"did\":\"D1\",\"scid\":\"\"}]}";
		HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "submitorder.aspx").openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the reply completes the request; resp "1" means it was accepted, and the
		// returned oid is what forget() removes.
		try (java.io.InputStream in = post.getInputStream()) {
			JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertEquals("1", reply.get("resp").getAsString());
			return reply.get("oid").getAsString();
		}
	}

	/** Takes a test's own order out of the stand-in again, leaving the shared orders as seeded. */
	private static void forget(String oid) {
		synchronized (server.state()) {
			com.google.gson.JsonArray orders = server.state().getAsJsonArray("orders");
			// The loop runs backwards so that removing an element does not shift entries not yet
			// visited; every order with the oid goes.
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (orders.get(i).getAsJsonObject().get("oid").getAsString().equals(oid)) {
					orders.remove(i);
				}
			}
		}
	}

	@Test
	public void seView360ByRouteThenCategory() throws Exception {
		// Quantity 3 is what appears as "(3)" on the route's bar.
		String oid = orderToday("O304", "P22", 3);
		try {
			chartsOfThisYear();
		} finally {
			forget(oid);
		}
	}

	private static void chartsOfThisYear() {
		NewReportActivity drawer = openDrawerItem("360 View");
		// The drawer starts the chart later on, so the test waits until an Intent exists.
		waitUntil(() -> nextStarted(drawer) != null);
		Intent open = nextStarted(drawer);
		assertEquals(SE360GraphActivity.class.getName(), open.getComponent().getClassName());
		SE360GraphActivity chart = launch(SE360GraphActivity.class, open);
		// Switching to quantities makes the bars carry counts, which the titles show in brackets.
		chart.findViewById(R.id.btnQty).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bars(chart).contains("Malad West (3)"));

		// the route's bar, then "Category"
		ListView bars = barList(chart);
		int malad = bars(chart).indexOf("Malad West (3)");
		// Tapping a route bar opens a picker; item 1 opens the chart by category for that route.
		bars.performItemClick(bars.getAdapter().getView(malad, null, bars), malad, malad);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.getListView().performItemClick(null, 1, 1);
		// The category chart is a new SE360GraphActivity started from the first one.
		SE360GraphActivity categories = launch(SE360GraphActivity.class, nextStarted(chart));
		assertEquals(List.of("Drawing (3)"), bars(categories));
	}

	private static ListView barList(SE360GraphActivity chart) {
		// Idling attaches the fragments. The bar list lives inside one of them, so each fragment's
		// view is searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : chart.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().findViewById(R.id.listBarView) != null) {
				return f.getView().findViewById(R.id.listBarView);
			}
		}
		// Reached only when no attached fragment holds the bar list.
		throw new AssertionError("no bar chart");
	}

	private static List<String> bars(SE360GraphActivity chart) {
		List<String> titles = new ArrayList<>();
		ListView list = barList(chart);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each bar's title is read from a freshly built row view, for example "Drawing (3)".
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtCategoryTitle)).getText().toString());
		}
		return titles;
	}
}
