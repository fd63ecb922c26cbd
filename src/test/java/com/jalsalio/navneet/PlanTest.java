/*
 * Robolectric tests that drive the monthly tour plan screens from the home drawer's MTP entry.
 * Each test starts signed in, opens the hub, and follows one path: submitting day plans, viewing,
 * editing or deleting a month's days, sending a month to the manager, filtering the history,
 * computing the actual DSR, or uploading a stored offline check-in. The app works through posted
 * and delayed main-looper tasks and background requests, so the steps alternate clicks with looper
 * idling or waiting on a condition. The list helpers render adapter views into plain strings, so a
 * whole month's plan can be checked with one equality. Plans a test submits stay on the server, so
 * a later step in the same test can read them back.
 */
package com.jalsalio.navneet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalsalio.navneet.Room.CheckIn;
import com.jalsalio.navneet.Room.CheckInDao;
import com.jalsalio.navneet.Room.SEDatabase;

import com.jalsalio.navneet.layout.DSRExpListActivity;
import com.jalsalio.navneet.layout.MTPActivity;
import com.jalsalio.navneet.layout.MTPExpListActivity;
import com.jalsalio.navneet.layout.MTPSumbitActivity;
import com.jalsalio.navneet.layout.SubmitMTPToManagerActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.layout.ViewMTPHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlanTest extends AppTestBase {

	/**
	 * Runs before each test, so every screen below is reached as a signed-in user.
	 */
	@Before
	public void signedIn() {
		loggedIn();
	}

	/** The MTP hub as the drawer opens it (the menu acts 150 ms after the tap). */
	private static MTPActivity hub() {
		// A new home screen is launched on each call, so each call returns its own hub instance.
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		ListView menu = home.findViewById(R.id.listMenuItems);
		// Rows are matched by their title text, not their position. Each row view is built from
		// the adapter because the drawer list is never laid out.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if ("MTP".equals(((TextView) row.findViewById(R.id.txtMenuTitle)).getText().toString())) {
				menu.performItemClick(row, i, i);
				// With a paused main looper, idle() runs only tasks that are already due. idleFor
				// moves the clock 200 ms ahead, so the menu's delayed action runs and the MTP
				// screen is started.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				// Robolectric records the started Intent but does not start the activity; the
				// Intent is checked and then launched by hand.
				Intent open = nextStarted(home);
				assertEquals(MTPActivity.class.getName(), open.getComponent().getClassName());
				return launch(MTPActivity.class, open);
			}
		}
		// Reached only when no drawer row is titled MTP.
		throw new AssertionError("no drawer entry MTP");
	}

	/** Taps a hub button; for the ones that ask for a month, picks it in the month/year dialog. */
	private static Intent choose(MTPActivity hub, int button, int month, int year) {
		hub.findViewById(button).performClick();
		// A month of 0 marks buttons that open their screen straight away; no dialog is looked for
		// and the year is ignored.
		if (month > 0) {
			// The click has just shown the month/year dialog, so it is the latest dialog. Both
			// pickers are set before OK, because OK reads their values.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(month);
			((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(year);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Lets the positive button's handler, or the plain click, post and start the next screen
		// before the Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted(hub);
	}



	private static void select(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Items are compared by toString(). For example, "Ex. HQ" matches only the item whose
			// text is exactly that.
			if (spinner.getAdapter().getItem(i).toString().equals(label)) {
				spinner.setSelection(i);
				// The selection listener runs on a later main-looper turn; the 100 ms lets it load
				// whatever depends on the choice.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
		}
		throw new AssertionError("no " + label + " in the spinner");
	}

	/**
	 * Sets the field text directly with no key events, which is enough because the form reads the
	 * fields when it submits.
	 */
	private static void type(MTPSumbitActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String value(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Each group title followed by the texts of its first row, one group a line. */
	private static String groups(ExpandableListAdapter adapter, ExpandableListView parent, int... ids) {
		StringBuilder shown = new StringBuilder();
		// A null adapter, one not loaded yet, gives an empty string, so the equality check fails
		// with a readable value instead of throwing.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			shown.append(value(adapter.getGroupView(g, false, null, parent), R.id.groupname));
			// Only the first child of each group is read. For example, ids for route and HQ give
			// "03/03 (Monday) | Route: A | HQ: B" followed by a newline.
			View child = adapter.getChildView(g, 0, true, null, parent);
			for (int id : ids) {
				shown.append(" | ").append(value(child, id));
			}
			shown.append('\n');
		}
		return shown.toString();
	}

	private static String plan(MTPExpListActivity screen) {
		ExpandableListView list = screen.findViewById(R.id.lvExp);
		// The ids are listed in the order their texts appear in the expected strings; reordering
		// them changes every expected plan below.
		return groups(list.getExpandableListAdapter(), list, R.id.txtMtpRout, R.id.txtMtpHQ, R.id.txtMtpTarget, R.id.txtMtpBossTarget,
				R.id.txtMtpTraget3, R.id.txtMtpRange, R.id.txtMtpProdCallTarget, R.id.txtMccFlage, R.id.txtMtpRemarks);
	}

	private static MTPExpListActivity monthPlan(Intent open) {
		assertEquals(MTPExpListActivity.class.getName(), open.getComponent().getClassName());
		MTPExpListActivity screen = launch(MTPExpListActivity.class, open);
		ExpandableListView list = screen.findViewById(R.id.lvExp);
		// The month loads in the background; without this wait, plan() would read a null adapter
		// and return "".
		waitUntil(() -> list.getExpandableListAdapter() != null);
		return screen;
	}

	// "Submit MTP": date, route, HQ, targets (their brands behind the info icons), range selling, productive
	// calls, remarks, MCC; the form is ready for the next day. The month's plan
	// ("View MTP" and the month) then shows the days.
	@Test
	public void dayPlansAreSubmitted() {
		MTPActivity hub = hub();
		// A month of 0 because Submit MTP opens the form with no month dialog.
		Intent open = choose(hub, R.id.btnSubmitMTP, 0, 0);
		assertEquals(MTPSumbitActivity.class.getName(), open.getComponent().getClassName());
		MTPSumbitActivity form = launch(MTPSumbitActivity.class, open);
		Spinner routes = form.findViewById(R.id.spinnerMTPRoutes);
		// the routes and the target brands arrive
		settle();
		form.findViewById(R.id.iv_info_target1).performClick();
		assertEquals("Notebooks", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		form.findViewById(R.id.iv_info_target3).performClick();
		assertEquals("All products", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		// Day, month, year. The submitted day then shows as the first group of that month's plan.
		pickDate(form.findViewById(R.id.btnMtpDate), 3, 3, 2031);
		select(routes, "Borivali West");
		select(form.findViewById(R.id.spinnerHQ), "Ex. HQ");
		type(form, R.id.editMTPTarget, "500");
		type(form, R.id.editMTPBossTarget, "300");
		type(form, R.id.editMTPBossTarget3, "900");
		type(form, R.id.editMTPRangeSelling, "4");
		type(form, R.id.editMTPCallTarget, "2");
		type(form, R.id.editMTPRemarks, "Open two new outlets");
		((CheckBox) form.findViewById(R.id.cbMcc)).setChecked(true);
		form.findViewById(R.id.btnHeaderRight).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("MTP succesfully submitted.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// After a successful submit the date button moves one day on (3 becomes 4) and the fields
		// clear, so the second plan is made for the next day without picking a date again.
		assertEquals("04/03/2031", ((Button) form.findViewById(R.id.btnMtpDate)).getText().toString());
		assertEquals("", ((EditText) form.findViewById(R.id.editMTPTarget)).getText().toString());

		select(routes, "Andheri East");
		select(form.findViewById(R.id.spinnerHQ), "HQ");
		type(form, R.id.editMTPTarget, "450");
		type(form, R.id.editMTPBossTarget, "250");
		type(form, R.id.editMTPBossTarget3, "800");
		type(form, R.id.editMTPRangeSelling, "3");
		type(form, R.id.editMTPCallTarget, "2");
		type(form, R.id.editMTPRemarks, "Collect cheques");
		((CheckBox) form.findViewById(R.id.cbMcc)).setChecked(false);
		form.findViewById(R.id.btnHeaderRight).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("MTP succesfully submitted.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		// A fresh hub and the month and year just planned; the two submitted days show in date
		// order with their weekday.
		MTPExpListActivity month = monthPlan(choose(hub(), R.id.btnViewMTP, 3, 2031));
		assertEquals("03/03/2031 (Monday) | Route: Borivali West | HQ: Ex. HQ | Target 1: 500 | Target 2: 300 | Target 3: 900 | Range Selling: 4"
				+ " | Pro. Call Target: 2 | MCC: Y | Remarks: Open two new outlets\n"
				+ "04/03/2031 (Tuesday) | Route: Andheri East | HQ: HQ | Target 1: 450 | Target 2: 250 | Target 3: 800 | Range Selling: 3"
				+ " | Pro. Call Target: 2 | MCC: N | Remarks: Collect cheques\n", plan(month));
	}

	// A month already approved: its days, the manager's remark (opened in full on a tap), no edit or delete.
	@Test
	public void approvedMonthIsShownWithTheRemark() {
		MTPExpListActivity month = monthPlan(choose(hub(), R.id.btnViewMTP, 1, 2025));
		assertEquals("15/01/2025 (Wednesday) | Route: Andheri East | HQ: HQ | Target 1: 500 | Target 2: 300 | Target 3: 900 | Range Selling: 4"
				+ " | Pro. Call Target: 2 | MCC: N | Remarks: Cover Andheri East\n"
				+ "20/01/2025 (Monday) | Route: Borivali West | HQ: HQ | Target 1: 300 | Target 2: 200 | Target 3: 600 | Range Selling: 3"
				+ " | Pro. Call Target: 1 | MCC: Y | Remarks: Collect cheques\n", plan(month));
		ExpandableListView list = month.findViewById(R.id.lvExp);
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// An approved month hides Edit and Delete on its rows.
		assertEquals(View.GONE, child.findViewById(R.id.txtEdit).getVisibility());
		assertEquals(View.GONE, child.findViewById(R.id.txtDelete).getVisibility());
		TextView remark = month.findViewById(R.id.tv_remark);
		assertEquals("Approved. Spend more time at Gyan Kendra.", remark.getText().toString());
		// Tapping the remark opens a dialog. Its text is read through the dialog's content view,
		// so the check covers the dialog and not the activity's own copy.
		remark.performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertEquals("Approved. Spend more time at Gyan Kendra.", value(full.findViewById(android.R.id.content), R.id.tv_remark));
	}

	// "Edit" on a day of an open month: the form comes filled in; the change is saved and the plan shows it.
	@Test
	public void dayPlanIsEdited() {
		MTPExpListActivity month = monthPlan(choose(hub(), R.id.btnViewMTP, 3, 2025));
		// Passing the rendered plan as the message prints the whole month if the row is missing.
		assertTrue(plan(month), plan(month).contains("10/03/2025 (Monday) | Route: Borivali West | HQ: Ex. HQ | Target 1: 400 |"));
		ExpandableListView list = month.findViewById(R.id.lvExp);
		// Group 0's first row belongs to the day being edited; Edit must be visible because this
		// month is still open.
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(View.VISIBLE, child.findViewById(R.id.txtEdit).getVisibility());
		child.findViewById(R.id.txtEdit).performClick();
		Intent edit = nextStarted(month);
		assertEquals(MTPSumbitActivity.class.getName(), edit.getComponent().getClassName());
		MTPSumbitActivity form = launch(MTPSumbitActivity.class, edit);
		// The form opens filled from the chosen day: date, target and remarks.
		assertEquals("10/03/2025", ((Button) form.findViewById(R.id.btnMtpDate)).getText().toString());
		assertEquals("400", ((EditText) form.findViewById(R.id.editMTPTarget)).getText().toString());
		assertEquals("Meet Saraswati Stores", ((EditText) form.findViewById(R.id.editMTPRemarks)).getText().toString());
		Spinner routes = form.findViewById(R.id.spinnerMTPRoutes);
		// only the target and remarks change: the day's route and HQ are the ones selected
		waitUntil(() -> routes.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Borivali West", routes.getSelectedItem());
		assertEquals("Ex. HQ", ((Spinner) form.findViewById(R.id.spinnerHQ)).getSelectedItem());
		type(form, R.id.editMTPTarget, "650");
		type(form, R.id.editMTPRemarks, "Meet Saraswati Stores and Laxmi");
		form.findViewById(R.id.btnHeaderRight).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("MTP Update Successfully.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// After the update message is confirmed, the form closes itself.
		assertTrue(form.isFinishing());

		// A new screen built from the same Intent loads the month again, so the checks read what
		// the server now returns, not the list that was already drawn.
		ActivityController<MTPExpListActivity> again = Robolectric.buildActivity(MTPExpListActivity.class, month.getIntent()).setup();
		waitUntil(() -> plan(again.get()).contains("Target 1: 650"));
		// Target 2 still reads 250, so the fields the edit left alone are sent unchanged.
		assertTrue(plan(again.get()), plan(again.get()).contains("10/03/2025 (Monday) | Route: Borivali West | HQ: Ex. HQ | Target 1: 650 | Target 2: 250 |"));
		assertTrue(plan(again.get()), plan(again.get()).contains("Remarks: Meet Saraswati Stores and Laxmi\n"));
	}

	// "Delete" on a day, after confirming; "No" keeps it.
	@Test
	public void dayPlanIsDeletedAfterConfirming() {
		MTPExpListActivity month = monthPlan(choose(hub(), R.id.btnViewMTP, 3, 2025));
		assertTrue(plan(month), plan(month).contains("11/03/2025"));
		ExpandableListView list = month.findViewById(R.id.lvExp);
		// The day to delete is taken to be one of the first two groups: index 0 if the first line
		// starts with it, otherwise 1.
		int day = plan(month).split("\n")[0].startsWith("11/03/2025") ? 0 : 1;
		list.getExpandableListAdapter().getChildView(day, 0, true, null, list).findViewById(R.id.txtDelete).performClick();
		assertEquals("Are You Sure You Want to delete ?", dialogMessage());
		// "No" closes the confirmation and the day stays.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(plan(month).contains("11/03/2025"));
		// The child view is rebuilt for the second tap, because each getChildView call makes a new
		// view.
		list.getExpandableListAdapter().getChildView(day, 0, true, null, list).findViewById(R.id.txtDelete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The deletion completes only after a request and a message; the day then drops from the
		// list.
		waitUntil(() -> "MTP deleted successfully.".equals(dialogMessage()));
		waitUntil(() -> !plan(month).contains("11/03/2025"));
	}

	// "Submit MTP To Manager" for a month: the history shows it waiting for approval.
	@Test
	public void monthIsSentToTheManager() {
		MTPActivity hub = hub();
		Intent open = choose(hub, R.id.btnMTP_TO_MANAGER, 2, 2025);
		assertEquals(SubmitMTPToManagerActivity.class.getName(), open.getComponent().getClassName());
		// The month travels as a string extra without padding, so a month of 2 is "2".
		assertEquals("2", open.getStringExtra("Month"));
		SubmitMTPToManagerActivity screen = launch(SubmitMTPToManagerActivity.class, open);
		screen.findViewById(R.id.btnSubmitMTP).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("MTP submitted to your manager.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		// The same hub opens the history; 0 skips the month dialog.
		ViewMTPHistoryActivity history = launch(ViewMTPHistoryActivity.class, choose(hub, R.id.btnMTP_HISTORY, 0, 0));
		RecyclerView rows = history.findViewById(R.id.recyclerMTPHistory);
		waitUntil(() -> rows.getAdapter() != null);
		// bound() binds position 0 so its texts can be read. The newest entry, the month just
		// sent, is expected first with the status "Send For Approval".
		View first = bound(rows, 0).itemView;
		assertEquals("MTP of February 2025", value(first, R.id.tv_header));
		assertEquals("Send For Approval", value(first, R.id.tv_status));
	}

	// "MTP History" with the month/year filter; a row opens that month's plan.
	@Test
	public void historyIsFilteredAndOpensTheMonth() {
		Intent open = choose(hub(), R.id.btnMTP_HISTORY, 0, 0);
		assertEquals(ViewMTPHistoryActivity.class.getName(), open.getComponent().getClassName());
		ViewMTPHistoryActivity history = launch(ViewMTPHistoryActivity.class, open);
		// a filter applied before the history has arrived just closes
		history.findViewById(R.id.btnfilterItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_apply_filter).performClick();
		RecyclerView rows = history.findViewById(R.id.recyclerMTPHistory);
		waitUntil(() -> rows.getAdapter() != null);
		int all = rows.getAdapter().getItemCount();
		// At least two months are needed, or the later check for exactly one row would not show
		// that the filter narrowed the list.
		assertTrue(all >= 2);

		history.findViewById(R.id.btnfilterItem).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		Spinner monthYear = filter.findViewById(R.id.spinner_month_year);
		select(monthYear, "12/2024");
		// Position 0 is a placeholder, so a position above 0 shows the chosen month/year took
		// effect.
		settle(() -> monthYear.getSelectedItemPosition() > 0);
		Spinner status = filter.findViewById(R.id.spinner_status);
		// The status spinner fills after the month/year is chosen; applying before that would
		// filter with no status.
		settle(() -> status.getSelectedItem() != null);
		filter.findViewById(R.id.txt_apply_filter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one month matches, and it is shown as approved.
		assertEquals(1, rows.getAdapter().getItemCount());
		View row = bound(rows, 0).itemView;
		assertEquals("MTP of December 2024", value(row, R.id.tv_header));
		assertEquals("Approved", value(row, R.id.tv_status));

		// Tapping the card starts the month plan with Year and Month as string extras, here "2024"
		// and "12".
		row.findViewById(R.id.cv_mtp_history).performClick();
		Intent month = nextStarted(history);
		assertEquals("2024", month.getStringExtra("Year"));
		assertEquals("12", month.getStringExtra("Month"));
		assertTrue(plan(monthPlan(month)).startsWith("05/12/2024 (Thursday) | Route: Malad West | HQ: Ex. HQ |"));
	}

	// "View Actual DSR" for a date: per route, the outlets to call, the check-ins, the outlets that ordered and
	// the sales against the three targets, with the day's plan.
	@Test
	public void actualDsrIsComputedFromVisitsAndOrders() {
		MTPActivity hub = hub();
		// Unlike the other hub buttons, this one opens a DatePickerDialog, so pickDateIn is used
		// instead of choose().
		hub.findViewById(R.id.btnViewActualDSR).performClick();
		pickDateIn((DatePickerDialog) ShadowDialog.getLatestDialog(), 15, 1, 2025);
		Intent open = nextStarted(hub);
		assertEquals(DSRExpListActivity.class.getName(), open.getComponent().getClassName());
		// The picked date is passed on formatted as dd/MM/yyyy.
		assertEquals("15/01/2025", open.getStringExtra("Date"));
		DSRExpListActivity dsr = launch(DSRExpListActivity.class, open);
		// DSRExpListActivity exposes its adapter and list directly, so they are used in place of a
		// findViewById lookup.
		waitUntil(() -> dsr.getExpandableListAdapter() != null);
		// One line per route: the day's plan beside what the visits and orders give, that is the
		// three sale amounts, the total, productive and actual calls.
		assertEquals("15/01/2025 - Andheri East | Route: Andheri East | HQ: HQ | Sell 1: 450 | Sell 2: 300 | Sell 3: 750 | Total Call: 3"
				+ " | Pro. Call : 1 | Act. Call: 2 | Remarks: Cover Andheri East\n",
				groups(dsr.getExpandableListAdapter(), dsr.getExpandableListView(), R.id.txtMtpRout, R.id.txtMtpHQ, R.id.txtMtpTarget,
						R.id.txtMtpBossTarget, R.id.txtMtpSell, R.id.txtMtpRange, R.id.txtMtpProdCallTarget, R.id.txtMtpAcall, R.id.txtMtpRemarks));
	}

	// At the MTP hub: a check-in stored while offline is sent, with its fields, when the hub opens, then removed.
	@Test
	public void offlineCheckInIsSentWhenTheHubOpens() {
		// The builder uses the database name under which the hub finds the row.
		// allowMainThreadQueries lets the test insert and read on its own thread.
		CheckInDao checkIns = Room.databaseBuilder(RuntimeEnvironment.getApplication(), SEDatabase.class, "eSenseSFAS-db")
				.allowMainThreadQueries().build().getCheckInDao();
		CheckIn stored = new CheckIn();
		stored.setRequest("80");
		stored.setUserName("se01");
		stored.setOutId("O201");
		stored.setLatitude("19.2291");
		stored.setLongitude("72.8571");
		stored.setInOutFlag("in");
		stored.setIsOfflineFlag("Y");
		stored.setMobileTime("21-01-2025 09:30:00");
		// The row must be stored before the hub opens, since opening the hub is what triggers the
		// upload.
		checkIns.insert(stored);
		hub();
		waitUntil(() -> "Offline Retailer Visit Submitted to Server!".equals(dialogMessage()));
		// After the success message the stored check-in has been removed locally.
		assertTrue(checkIns.getAll().isEmpty());
		String sent = null;
		// The server's state is shared with the thread that serves requests, so it is read under
		// its lock.
		synchronized (server.state()) {
			for (JsonElement e : server.state().getAsJsonArray("retailerVisits")) {
				JsonObject visit = e.getAsJsonObject();
				// Other tests can add visits, so the sent one is found by its mobile time.
				if (visit.get("mob_time").getAsString().equals("21-01-2025 09:30:00")) {
					sent = visit.get("un").getAsString() + " " + visit.get("outid").getAsString() + " " + visit.get("in_out_flag").getAsString()
							+ " " + visit.get("isoffline_flag").getAsString() + " " + visit.get("lat").getAsString() + " " + visit.get("log").getAsString();
				}
			}
		}
		// Each stored field must reach the server unchanged, joined here in a fixed order.
		assertEquals("se01 O201 in Y 19.2291 72.8571", sent);
	}

	private static void pickDateIn(DatePickerDialog picker, int day, int month, int year) {
		// DatePickerDialog months run from 0, so month 1 is passed as 0.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the OK handler start the next screen before the caller reads the Intent.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
