/*
 * Drives the route screens end to end under Robolectric: the drawer's route list, a route's outlet
 * list with search and filters, sell selection, sequence reordering, and the outlet screen's
 * check-in, check-out, location update, cancel, offline replay and call actions. Each test
 * launches activities, acts through clicks, spinner picks, touch events and simulated GPS fixes,
 * then checks row texts, dialog messages and the JSON records kept in the shared server state. The
 * helpers at the end do the repeated steps: opening a list or an outlet, reading laid-out rows,
 * finding the newest showing dialog, feeding a location until a result appears, and looking
 * records up by key. session runs before every test and resets static screen state, because static
 * fields keep their values from one test to the next in the same JVM.
 */
package com.jalsalio.navneet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalsalio.navneet.Room.CheckIn;
import com.jalsalio.navneet.Room.CheckInDao;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.layout.ChangeRetailerSequenceActivity;
import com.jalsalio.navneet.layout.NewRetailerAction;
import com.jalsalio.navneet.layout.RetailerListActivity;
import com.jalsalio.navneet.layout.RoutFilterListActivity;
import com.jalsalio.navneet.layout.RouteListActivity;
import com.jalsalio.navneet.layout.SelfieActivity;
import com.jalsalio.navneet.layout.SellSelectionActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Routes, a route's outlets and what can be done at an outlet. */
public class RoutesTest extends AppTestBase {

	@Before
	public void session() {
		loggedIn();
		// The chained assignment sets all three static filters to the empty string, so filters
		// applied in filterScreenNarrows... do not narrow the lists of later tests.
		RetailerListActivity.classFilter = RetailerListActivity.shopTypeFilter = RetailerListActivity.listTypeFilter = "";
		// selfieList is static; the check-in test reads its element 0 and expects it empty
		// afterwards, so leftovers from an earlier test would break that.
		NewRetailerAction.selfieList.clear();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow location service is switched on with GPS enabled; giveLocationUntil reports
		// its fixes under GPS_PROVIDER.
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void drawerRoutesListsRoutesThenOutletsAndSearchNarrowsThem() {
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		ListView menu = home.findViewById(R.id.listMenuItems);
		// Row 1 of the drawer menu is the routes entry, as the RouteListActivity launched next
		// shows; the 200 ms idle lets work the click posts with a delay run before the started
		// intent is read.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RouteListActivity routeList = launch(RouteListActivity.class, nextStarted(home));
		ListView routes = routeList.findViewById(R.id.listRoutesView);
		// The adapter appears only once route data has loaded, so the count and first row are read
		// after it.
		waitUntil(() -> routes.getAdapter() != null);
		assertEquals(3, routes.getAdapter().getCount());
		// Route rows are HashMaps, and the route name sits under the key "rt".
		assertEquals("Andheri East", ((HashMap) routes.getAdapter().getItem(0)).get("rt"));

		// Position 0 is Andheri East, and the intent it starts carries its id R1.
		routes.performItemClick(null, 0, 0);
		Intent opened = nextStarted(routeList);
		assertEquals("R1", opened.getStringExtra("RouteId"));
		RetailerListActivity outlets = launch(RetailerListActivity.class, opened);
		RecyclerView list = outlets.findViewById(R.id.recyclerSellList);
		waitUntil(() -> list.getAdapter() != null);
		// seeded drops outlets other tests may have added, so only R1's three seeded names and
		// their order are compared.
		assertEquals(R1, seeded(rows(list, R.id.tv_item_name)));

		SearchView search = outlets.findViewById(R.id.searchRetailer);
		// The mixed-case query still finds Vidya Book House, so matching ignores case.
		search.setQuery("vIDYA", false);
		assertEquals(Arrays.asList("Vidya Book House"), rows(list, R.id.tv_item_name));
		// "o103" is in none of the three names yet selects one outlet, so matching looks at more
		// than the name.
		search.setQuery("o103", false);
		assertEquals(Arrays.asList("Gyan Kendra"), rows(list, R.id.tv_item_name));
		// An empty query brings back every outlet.
		search.setQuery("", false);
		assertEquals(R1, seeded(rows(list, R.id.tv_item_name)));
	}

	@Test
	public void filterScreenNarrowsTheOutletsByClassShopTypeAndListingType() {
		// A kept controller, unlike launch, lets the test pause and resume this screen after each
		// filter apply.
		ActivityController<RetailerListActivity> screen = Robolectric.buildActivity(RetailerListActivity.class, route("R1", "Andheri East")).setup();
		RecyclerView list = screen.get().findViewById(R.id.recyclerSellList);
		waitUntil(() -> list.getAdapter() != null);

		RoutFilterListActivity filter = openFilter(screen.get());
		Spinner classes = filter.findViewById(R.id.spinnRetailer);
		// Position 1 of the class spinner shows "Class A", the value picked next.
		assertEquals("Class A", ((TextView) classes.getAdapter().getView(1, null, classes).findViewById(R.id.tvCategory_name)).getText());
		pick(classes, 1);
		pick(filter.findViewById(R.id.spinnShopType), 1);
		filter.findViewById(R.id.btnApply).performClick();
		// Apply closes the filter screen.
		assertTrue(filter.isFinishing());
		// The outlet list takes the new filters only after it resumes, as the assertion below
		// depends on.
		screen.pause().resume();
		// class A and shop type ST1
		assertEquals(Arrays.asList("Shree Stationers", "Gyan Kendra"), seeded(rows(list, R.id.tv_item_name)));

		filter = openFilter(screen.get());
		pick(filter.findViewById(R.id.spinnListingType), 2);
		filter.findViewById(R.id.btnApply).performClick();
		screen.pause().resume();
		// listing type LT2 alone: the class and shop type filters were cleared by this apply
		assertEquals(Arrays.asList("Gyan Kendra"), seeded(rows(list, R.id.tv_item_name)));
	}

	@Test
	public void visitedButNotSoldOutletsAreSentAndShowMarkedOnTheNextLoad() {
		RetailerListActivity outlets = launch(RetailerListActivity.class, route("R3", "Malad West"));
		outlets.findViewById(R.id.tv_submit_sell).performClick();
		// The same intent is reused later to reopen the sell screen and see what the submit
		// changed.
		Intent sellIntent = nextStarted(outlets);
		SellSelectionActivity sell = launch(SellSelectionActivity.class, sellIntent);
		RecyclerView list = sell.findViewById(R.id.recyclerSellList);
		waitUntil(() -> list.getAdapter() != null);
		assertTrue(rows(list, R.id.tv_item_name).containsAll(Arrays.asList("Laxmi General Stores", "Sai Book Centre")));

		sell.findViewById(R.id.tv_submit_sell).performClick();
		// Submitting with no row selected only shows this message.
		assertEquals("Please Select Item !", dialogMessage());

		// Tapping a row's rl_search area selects that outlet for the submit.
		row(list, R.id.tv_item_name, "Laxmi General Stores").findViewById(R.id.rl_search).performClick();
		row(list, R.id.tv_item_name, "Sai Book Centre").findViewById(R.id.rl_search).performClick();
		sell.findViewById(R.id.tv_submit_sell).performClick();
		waitUntil(() -> "Sell Submitted Successfully!".equals(dialogMessage()));

		SellSelectionActivity again = launch(SellSelectionActivity.class, sellIntent);
		RecyclerView reloaded = again.findViewById(R.id.recyclerSellList);
		waitUntil(() -> reloaded.getAdapter() != null);
		List<String> names = rows(reloaded, R.id.tv_item_name);
		// The list itself is the failure message, so a mismatch shows the actual names.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Laxmi General Stores (visited, not sold)", "Sai Book Centre (visited, not sold)")));
	}

	@Test
	public void draggedSequenceIsSubmittedAndTheRouteListComesBackInThatOrder() {
		RetailerListActivity outlets = launch(RetailerListActivity.class, route("R3", "Malad West"));
		RecyclerView outletList = outlets.findViewById(R.id.recyclerSellList);
		waitUntil(() -> outletList.getAdapter() != null);
		// The sequence screen must open in the same order as the outlet list.
		List<String> before = rows(outletList, R.id.tv_item_name);
		outlets.findViewById(R.id.tv_change_sequence).performClick();
		ChangeRetailerSequenceActivity sequence = launch(ChangeRetailerSequenceActivity.class, nextStarted(outlets));
		RecyclerView list = sequence.findViewById(R.id.recyclerSubmitList);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(before, rows(list, R.id.tv_out));

		// Dragging row 0 onto row 2 moves it to index 2: for [a, b, c, d] the expected list
		// becomes [b, c, a, d], built the same way on the next lines.
		drag(list, 0, 2);
		List<String> expected = new ArrayList<>(before);
		expected.add(2, expected.remove(0));
		assertEquals(expected, rows(list, R.id.tv_out));
		sequence.findViewById(R.id.tv_submit_sequence).performClick();
		waitUntil(() -> "Retailer sequence updated.".equals(dialogMessage()));
		// Confirming the success alert finishes the sequence screen.
		tapPositive();
		assertTrue(sequence.isFinishing());

		RetailerListActivity after = launch(RetailerListActivity.class, route("R3", "Malad West"));
		RecyclerView afterList = after.findViewById(R.id.recyclerSellList);
		waitUntil(() -> afterList.getAdapter() != null);
		assertEquals(expected, rows(afterList, R.id.tv_item_name));
		// The first row's index reads "1", so positions are numbered from one.
		assertEquals("1", ((TextView) afterList.getChildAt(0).findViewById(R.id.txtIndex)).getText().toString());
	}

	@Test
	public void tappingAnOutletOpensItsDetails() {
		NewRetailerAction outlet = openOutlet("R1", "Vidya Book House").get();
		assertEquals("Vidya Book House", ((TextView) outlet.findViewById(R.id.txtHeaderTitle)).getText().toString());
		assertEquals("Contact Retailer: 9820000102", ((TextView) outlet.findViewById(R.id.contactRetailerText)).getText().toString());
		// Vidya Book House can still have its location updated.
		assertEquals(View.VISIBLE, outlet.findViewById(R.id.btnLocationUpdate).getVisibility());
		// an outlet whose location is approved offers no location update
		assertEquals(View.GONE, openOutlet("R1", "Shree Stationers").get().findViewById(R.id.btnLocationUpdate).getVisibility());
	}

	@Test
	public void checkInTakesASelfieUploadsItAndSendsTheVisitWithTheLocation() {
		ActivityController<NewRetailerAction> screen = openOutlet("R3", "Laxmi General Stores");
		screen.get().findViewById(R.id.btnRetailerVisit).performClick();
		// Tapping the selfie area in the check-in dialog starts SelfieActivity.
		shownDialogWith(R.id.ll_image_for_selfi).findViewById(R.id.ll_image_for_selfi).performClick();
		Intent camera = nextStarted(screen.get());
		assertEquals(SelfieActivity.class.getName(), camera.getComponent().getClassName());
		SelfieActivity selfie = launch(SelfieActivity.class, camera);
		// A capture finishes the camera screen and adds the shot to selfieList; its first part is
		// the file name used as the upload key.
		selfie.findViewById(R.id.btnCapture).performClick();
		assertTrue(selfie.isFinishing());
		String file = NewRetailerAction.selfieList.get(0).getFirstPart();

		// Pausing and resuming brings the outlet screen back, where the selfie dialog now lists
		// the one captured image.
		screen.pause().resume();
		Dialog dialog = shownDialogWith(R.id.recyclerSelfi);
		assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.recyclerSelfi)).getAdapter().getItemCount());
		dialog.findViewById(R.id.btnSubmitSelfie).performClick();
		// The upload must be on the server before the visit is checked.
		waitUntil(() -> hasRecord("uploads", "filename", file));
		// The fix is fed until a check-in record for O301 appears and no progress dialog remains.
		JsonObject visit = giveLocationUntil(19.1861, 72.8481, () -> lastVisit("O301", "in"));
		assertEquals("Retailer Check In Submitted.", dialogMessage());
		// One combined string compares latitude, longitude, the offline flag "N" and the file
		// attached to the visit.
		assertEquals("19.1861 72.8481 N " + file, text(visit, "lat") + " " + text(visit, "log") + " " + text(visit, "isoffline_flag") + " "
				+ text(visit.getAsJsonArray("listfile").get(0).getAsJsonObject(), "filename"));
		JsonObject upload = record("uploads", "filename", file);
		assertEquals("Selfie O301", text(upload, "Image_For") + " " + text(upload, "outid"));
		// A submitted check-in empties the static selfie list.
		assertTrue(NewRetailerAction.selfieList.isEmpty());
	}

	@Test
	public void checkOutSendsTheVisitOutAndTheRouteListShowsIt() {
		NewRetailerAction outlet = openOutlet("R3", "Sai Book Centre").get();
		outlet.findViewById(R.id.btnCheckOut).performClick();
		JsonObject visit = giveLocationUntil(19.1870, 72.8470, () -> lastVisit("O302", "out"));
		assertEquals("Retailer Check Out Submitted.", dialogMessage());
		// A check-out carries the fix but an empty file list; "19.187" and "72.847" are the values
		// as text() returns them.
		assertEquals("19.187 72.847 0", text(visit, "lat") + " " + text(visit, "log") + " " + visit.getAsJsonArray("listfile").size());

		RetailerListActivity outlets = launch(RetailerListActivity.class, route("R3", "Malad West"));
		RecyclerView list = outlets.findViewById(R.id.recyclerSellList);
		waitUntil(() -> list.getAdapter() != null);
		View row = row(list, R.id.tv_item_name, "Sai Book Centre");
		int green = outlets.getResources().getColor(R.color.green_transerant);
		// A checked-out outlet's row background is the green_transerant color.
		assertEquals(green, ((ColorDrawable) row.findViewById(R.id.relativeOut).getBackground()).getColor());
	}

	@Test
	public void locationUpdateIsSavedAndTheMapShowsIt() {
		NewRetailerAction outlet = openOutlet("R3", "Sai Book Centre").get();
		outlet.findViewById(R.id.btnLocationUpdate).performClick();
		// The supplier returns an empty object once the success message shows, because
		// giveLocationUntil waits for a non-null result.
		giveLocationUntil(19.1855, 72.8490, () -> "Outlet Location Submitted".equals(dialogMessage()) ? new JsonObject() : null);

		// the outlet opened again shows the new place on the map
		NewRetailerAction again = openOutlet("R3", "Sai Book Centre").get();
		again.findViewById(R.id.btnViewOnMap).performClick();
		Intent map = nextStarted(again);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent uses the saved fix, with 72.8490 written as 72.849.
		assertEquals("http://maps.google.com/maps?q=loc:19.1855,72.849", map.getDataString());
	}

	@Test
	public void cancelOutletNeedsARemarkThenTheRouteNoLongerListsIt() {
		NewRetailerAction outlet = openOutlet("R3", "Krishna Xerox and Stationery").get();
		outlet.findViewById(R.id.btnRemoveRetailer).performClick();
		// Cancel first asks for confirmation; the remark dialog appears only after the positive
		// button.
		assertEquals("Are you sure want to cancel outlet?", dialogMessage());
		tapPositive();
		Dialog remark = shownDialogWith(R.id.editRemark);
		remark.findViewById(R.id.buttonOk).performClick();
		// An empty remark is refused with a toast and the dialog stays.
		assertEquals("Please Enter Remarks..!", ShadowToast.getTextOfLatestToast());
		((EditText) remark.findViewById(R.id.editRemark)).setText("Shop closed down");
		remark.findViewById(R.id.buttonOk).performClick();
		waitUntil(() -> "Outlet cancelled successfully.".equals(dialogMessage()));
		// The server's outlet record for O304 keeps the entered remark.
		assertEquals("Shop closed down", text(record("outlets", "outid", "O304"), "cancelremarks"));

		RetailerListActivity outlets = launch(RetailerListActivity.class, route("R3", "Malad West"));
		RecyclerView list = outlets.findViewById(R.id.recyclerSellList);
		waitUntil(() -> list.getAdapter() != null);
		assertFalse(rows(list, R.id.tv_item_name).contains("Krishna Xerox and Stationery"));
	}

	@Test
	public void offlineCheckInIsSavedInRoomAndSentWhenOnlineAgain() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so the connection can be restored later.
		NetworkInfo online = network.getActiveNetworkInfo();
		NewRetailerAction outlet = openOutlet("R3", "New India Stationery").get();
		// With no active network the check-in is stored locally instead of sent.
		shadowOf(network).setActiveNetworkInfo(null);
		outlet.findViewById(R.id.btnRetailerVisit).performClick();
		shownDialogWith(R.id.btnSubmitSelfie).findViewById(R.id.btnSubmitSelfie).performClick();
		giveLocationUntil(19.1876, 72.8456, () -> "Your Entry is successfully saved offline!".equals(dialogMessage()) ? new JsonObject() : null);
		// Opens the Room database under this name on the test thread to read the stored check-ins.
		CheckInDao checkIns = Room.databaseBuilder(RuntimeEnvironment.getApplication(), SEDatabase.class, "eSenseSFAS-db")
				.allowMainThreadQueries().build().getCheckInDao();
		List<CheckIn> saved = checkIns.getAll();
		assertEquals(1, saved.size());
		// One combined string compares the stored outlet id, request "in", user name and latitude.
		assertEquals("O303 in Y 19.1876", saved.get(0).getOutId() + " " + saved.get(0).getRequest() + " " + saved.get(0).getUserName() + " " + saved.get(0).getLatitude());
		// Nothing reached the server while offline.
		assertNull(lastVisit("O303", "in"));

		// online again, opening an outlet sends the stored visit and deletes it
		shadowOf(network).setActiveNetworkInfo(online);
		// Opening any outlet once online sends the stored visit; openOutlet waits until no
		// progress dialog shows.
		openOutlet("R1", "Gyan Kendra");
		waitUntil(() -> "Offline Retailer Visit Submitted to Server!".equals(dialogMessage()));
		JsonObject visit = lastVisit("O303", "in");
		assertEquals("Y 19.1876 72.8456", text(visit, "isoffline_flag") + " " + text(visit, "lat") + " " + text(visit, "log"));
		// The sent visit is removed from the local store.
		assertTrue(checkIns.getAll().isEmpty());
	}

	@Test
	public void callingTheRetailerNeedsThePhonePermissionThenDialsItsNumber() {
		NewRetailerAction outlet = openOutlet("R1", "Shree Stationers").get();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
		outlet.findViewById(R.id.btnContactRetailer).performClick();
		Intent asked = shadowOf(outlet).getNextStartedActivity();
		// The check passes whether nothing was started or a non-call intent was, since asked may
		// be null.
		assertFalse(Intent.ACTION_CALL.equals(asked == null ? null : asked.getAction()));
		// Without the permission the screen asks for CALL_PHONE.
		assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(outlet).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		outlet.findViewById(R.id.btnContactRetailer).performClick();
		Intent call = nextStarted(outlet);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// With the permission granted the same button dials Shree Stationers' number.
		assertEquals("tel:9820000101", call.getDataString());
	}

	// --- helpers ---

	/** Route R1's seeded outlets in their order (other tests may add outlets to a route; they are left out). */
	private static final List<String> R1 = Arrays.asList("Shree Stationers", "Vidya Book House", "Gyan Kendra");

	/**
	 * Keeps the input's order and removes every name not in R1; for example [Shree Stationers, New
	 * Shop, Vidya Book House, Gyan Kendra] becomes [Shree Stationers, Vidya Book House, Gyan
	 * Kendra].
	 */
	private static List<String> seeded(List<String> names) {
		List<String> kept = new ArrayList<>(names);
		kept.retainAll(R1);
		return kept;
	}

	/**
	 * Builds the extras the outlet and sell screens read: the route id and its display name.
	 */
	private static Intent route(String id, String name) {
		return new Intent().putExtra("RouteId", id).putExtra("RouteName", name);
	}

	/** The route's outlet list, tap on the outlet, and its screen once its details (and any offline replay) are in. */
	private static ActivityController<NewRetailerAction> openOutlet(String routeId, String name) {
		RetailerListActivity outlets = launch(RetailerListActivity.class, route(routeId, "Route"));
		RecyclerView list = outlets.findViewById(R.id.recyclerSellList);
		waitUntil(() -> list.getAdapter() != null);
		row(list, R.id.tv_item_name, name).findViewById(R.id.rl_search).performClick();
		// A controller is returned so callers can pause and resume the outlet screen.
		ActivityController<NewRetailerAction> screen = Robolectric.buildActivity(NewRetailerAction.class, nextStarted(outlets)).setup();
		TextView contact = screen.get().findViewById(R.id.contactRetailerText);
		// The details count as loaded once the contact line shows a number starting with 98, the
		// prefix of the seeded numbers, and no progress dialog remains.
		waitUntil(() -> contact.getText().toString().startsWith("Contact Retailer: 98") && !busy());
		return screen;
	}

	private static RoutFilterListActivity openFilter(RetailerListActivity outlets) {
		outlets.findViewById(R.id.btnfilterItem).performClick();
		Intent intent = nextStarted(outlets);
		RoutFilterListActivity filter = launch(RoutFilterListActivity.class, intent);
		Spinner listing = filter.findViewById(R.id.spinnListingType);
		// The filter screen is ready once the listing-type spinner has its adapter.
		waitUntil(() -> listing.getAdapter() != null);
		return filter;
	}

	private static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling the looper lets the spinner's selection listener run before anything is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a list's rows as laid out on screen. */
	private static List<String> rows(RecyclerView list, int textId) {
		// Idling first applies pending adapter changes and layout, so the children read below
		// match the current data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> texts = new ArrayList<>();
		// Only laid-out children are read, so rows scrolled off screen are missing from the
		// result.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static View row(RecyclerView list, int textId, String text) {
		List<String> texts = rows(list, textId);
		assertTrue(text + " not in " + texts, texts.contains(text));
		// Children and texts share one order, so the first matching text's index picks its row
		// view.
		return list.getChildAt(texts.indexOf(text));
	}

	/** Long-presses row {@code from} and drags it down onto row {@code to}, as a finger would. */
	private static void drag(RecyclerView list, int from, int to) {
		View row = list.getChildAt(from);
		// The touch starts in the middle of the source row; the target is 2 pixels above the
		// bottom edge of row to.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		float target = list.getChildAt(to).getBottom() - 2;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout starts the drag before any move is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		for (int step = 1; step <= 20; step++) {
			// Twenty moves cover the distance in equal steps; at step 10 the finger is halfway
			// between y and target.
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (target - y) * step / 20, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
		// The idle after release lets the drop and its animation finish before rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static boolean busy() {
		// Reports true while any ProgressDialog is still showing, which callers treat as work in
		// progress.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static Dialog shownDialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walking from newest to oldest returns the dialog shown last that holds the view;
		// dismissed dialogs are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog with that view on screen");
	}

	private static void tapPositive() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// ProgressDialog extends AlertDialog, so it is excluded here and the newest real alert
			// is pressed.
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// The idle runs the click's handlers before the caller checks their effects.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no alert on screen");
	}

	/** Reports the fix through Android's location service until the awaited result is there. */
	private static JsonObject giveLocationUntil(double latitude, double longitude, java.util.function.Supplier<JsonObject> result) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// A one-element array holds the result because the lambda cannot assign a local variable.
		JsonObject[] found = new JsonObject[1];
		waitUntil(() -> {
			// The fix is reported again on every check, so a listener that registers later still
			// receives one.
			shadowOf(locations).simulateLocation(fix);
			found[0] = result.get();
			// The result must be non-null and no progress dialog may still be showing.
			return found[0] != null && !busy();
		});
		return found[0];
	}

	private static JsonObject lastVisit(String outid, String flag) {
		JsonObject last = null;
		// Reads the state while holding its monitor, as record does too.
		synchronized (server.state()) {
			if (server.state().has("retailerVisits")) {
				for (JsonElement e : server.state().getAsJsonArray("retailerVisits")) {
					// Every match replaces the previous one, so the last visit for that outlet and
					// flag is returned, or null if none.
					if (text(e.getAsJsonObject(), "outid").equals(outid) && text(e.getAsJsonObject(), "in_out_flag").equals(flag)) {
						// deepCopy gives an independent copy, so later changes to the state do not
						// alter the returned object.
						last = e.getAsJsonObject().deepCopy();
					}
				}
			}
		}
		return last;
	}

	private static JsonObject record(String list, String key, String value) {
		synchronized (server.state()) {
			if (server.state().has(list)) {
				for (JsonElement e : server.state().getAsJsonArray(list)) {
					// Returns the first record whose key holds the value, or null when the list or
					// a match is absent.
					if (text(e.getAsJsonObject(), key).equals(value)) {
						return e.getAsJsonObject().deepCopy();
					}
				}
			}
		}
		return null;
	}

	private static boolean hasRecord(String list, String key, String value) {
		return record(list, key, value) != null;
	}

	private static String text(JsonObject o, String key) {
		// A missing key reads as the empty string, so comparisons fail instead of throwing.
		return o.has(key) ? o.get(key).getAsString() : "";
	}
}
