/*
 * Robolectric tests of the expense and leave screens: daily expenses by type from the drawer,
 * listing, viewing and deleting claims, adding a claim with camera photos, the allowance check,
 * and listing and applying for leave. Each test first logs in and sets the device up through
 * @Before. Helpers find drawer entries by title, turn list rows into text lines for assertions,
 * and select spinner items by label. The claim list is built with a controller, and a pause and
 * resume makes it reload after the server's JSON state changes, which several tests also read
 * directly.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.layout.AddExpenseActivity;
import com.jalsalio.navneet.layout.ExpensesActivity;
import com.jalsalio.navneet.layout.ImageDetailActivity;
import com.jalsalio.navneet.layout.LeaveApplyActivity;
import com.jalsalio.navneet.layout.LeaveStatusActivity;
import com.jalsalio.navneet.layout.ListExpenseActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.model.FieldListResponse;
import com.jalsalio.navneet.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpensesTest extends AppTestBase {

	@Before
	public void signedIn() {
		// This runs before every test, so each one starts logged in.
		loggedIn();
		likeADevice();
	}

	/** Opens the drawer entry from the home screen and returns the screen it starts (the menu acts 150 ms after the tap). */
	private static Intent fromDrawer(String title) {
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		ListView menu = home.findViewById(R.id.listMenuItems);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Rows are built through the adapter instead of read from the ListView's children, so
			// the search does not depend on layout having run.
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.txtMenuTitle)).getText().toString())) {
				menu.performItemClick(row, i, i);
				// The 200 ms of looper time covers the menu's 150 ms delay before it starts the
				// screen.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return nextStarted(home);
			}
		}
		// This error is thrown only when no row carries the title.
		throw new AssertionError("no drawer entry " + title);
	}



	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The claim rows of the list, as "date amount category/sub-category". */
	private static String rows(ListView list) {
		StringBuilder shown = new StringBuilder();
		// The adapter is checked on each pass, so the result is an empty string before the list is
		// loaded and waitUntil can poll it safely.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// For example, one line reads "14/01/2025 180 Lodging and Boarding/Meals" followed by
			// a newline.
			shown.append(text(row, R.id.txtExpDate)).append(' ').append(text(row, R.id.txtExpAmount)).append(' ')
					.append(text(row, R.id.txtCate)).append('/').append(text(row, R.id.txtSubCate)).append('\n');
		}
		return shown.toString();
	}

	private static int rowOf(ListView list, String date) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list), R.id.txtExpDate).equals(date)) {
				return i;
			}
		}
		// The message lists every row so a missing date can be diagnosed from the failure alone.
		throw new AssertionError("no claim of " + date + " in\n" + rows(list));
	}

	/** The claim list (started by the host), its dates set to January 2025 onwards, loaded again on resume. */
	private static ActivityController<ListExpenseActivity> claims() {
		ActivityController<ListExpenseActivity> controller = Robolectric.buildActivity(ListExpenseActivity.class, new Intent()).setup();
		ListExpenseActivity screen = controller.get();
		// The arguments are day, month and year, so this sets the start of the range to 1 January
		// 2025.
		pickDate(screen.findViewById(R.id.btnFrmDateExp), 1, 1, 2025);
		controller.pause().resume();
		ListView list = screen.findViewById(R.id.listExpense);
		// The 14/01/2025 claim appearing shows that the reload with the new range has finished.
		waitUntil(() -> list.getAdapter() != null && rows(list).contains("14/01/2025"));
		return controller;
	}

	private static void select(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			View item = spinner.getAdapter().getView(i, null, spinner);
			// Items are matched by the text in their tvCategory_name view, not by the adapter's
			// item objects.
			if (((TextView) item.findViewById(R.id.tvCategory_name)).getText().toString().equals(label)) {
				spinner.setSelection(i);
				final int chosen = i;
				// The settle waits until the selection has taken effect, and the extra 100 ms lets
				// work posted after the selection run before the next step.
				settle(() -> spinner.getSelectedItemPosition() == chosen);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
		}
		throw new AssertionError("no " + label + " in the spinner");
	}

	// Drawer "Expenses": one amount and comment per expense type, a date, Submit.
	@Test
	public void dailyExpensesAreSubmittedByType() {
		Intent open = fromDrawer("Expenses");
		assertEquals(ExpensesActivity.class.getName(), open.getComponent().getClassName());
		ExpensesActivity screen = launch(ExpensesActivity.class, open);
		LinearLayout rows = screen.findViewById(R.id.linExpLayout);
		// Nine children mark the form as built. Children 0 and 6 are heading TextViews, while 1, 2
		// and 7 are LinearLayouts whose child 1 is the EditText.
		waitUntil(() -> rows.getChildCount() == 9);
		assertEquals("Travel", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals("Stationery", ((TextView) rows.getChildAt(6)).getText().toString());

		// nothing typed: nothing is sent
		screen.findViewById(R.id.btnHeaderRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no amount typed, submitting shows no dialog.
		assertNull(dialogMessage());

		((EditText) ((LinearLayout) rows.getChildAt(1)).getChildAt(1)).setText("120");
		((EditText) ((LinearLayout) rows.getChildAt(2)).getChildAt(1)).setText("Bus to Andheri");
		((EditText) ((LinearLayout) rows.getChildAt(7)).getChildAt(1)).setText("35");
		pickDate(screen.findViewById(R.id.btnExpenseDate), 14, 1, 2025);
		// The chosen date is shown as dd/MM/yyyy.
		assertEquals("14/01/2025", ((Button) screen.findViewById(R.id.btnExpenseDate)).getText().toString());
		screen.findViewById(R.id.btnHeaderRight).performClick();
		waitUntil(() -> dialogMessage() != null);
		// The message is compared exactly as the app spells it.
		assertEquals("Expense submited succesfully.", dialogMessage());
	}

	// The claims of a date range; one opens read-only, a pending one is deleted after confirming.
	@Test
	public void claimsAreListedViewedAndDeleted() {
		ActivityController<ListExpenseActivity> controller = claims();
		ListView list = controller.get().findViewById(R.id.listExpense);
		assertTrue(rows(list), rows(list).contains("14/01/2025 180 Lodging and Boarding/Meals\n"));
		assertTrue(rows(list), rows(list).contains("16/01/2025 240 Conveyance/Own Vehicle\n"));
		View approved = list.getAdapter().getView(rowOf(list, "14/01/2025"), null, list);
		// The approved claim hides its delete button, while the pending claim added later shows
		// one.
		assertEquals(View.GONE, approved.findViewById(R.id.deleteExp).getVisibility());

		// view: the claim's own values, no submit
		int pending = rowOf(list, "16/01/2025");
		list.getAdapter().getView(pending, null, list).findViewById(R.id.viewExp).performClick();
		Intent view = nextStarted(controller.get());
		assertEquals(AddExpenseActivity.class.getName(), view.getComponent().getClassName());
		AddExpenseActivity shown = launch(AddExpenseActivity.class, view);
		// The settle waits for the claim's fields to load, with 48 in the total kilometres.
		settle(() -> ((EditText) shown.findViewById(R.id.editTotalKm)).getText().toString().equals("48"));
		assertEquals("240", ((EditText) shown.findViewById(R.id.editExpAmount)).getText().toString());
		assertEquals("16/01/2025", ((Button) shown.findViewById(R.id.btnExpDate)).getText().toString());
		// A claim opened for viewing has no submit button.
		assertEquals(View.GONE, shown.findViewById(R.id.btnSubmitExp).getVisibility());

		// delete: "No" keeps it, "Yes" removes it from the list and the server
		View row = list.getAdapter().getView(pending, null, list);
		row.findViewById(R.id.deleteExp).performClick();
		// The first confirmation is answered with the neutral button, which the test treats as No,
		// and the row stays.
		press(DialogInterface.BUTTON_NEUTRAL);
		// The row view is built again for the second delete, with the pending index still valid
		// because nothing was removed.
		list.getAdapter().getView(pending, null, list).findViewById(R.id.deleteExp).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "Expense deleted successfully.".equals(dialogMessage()));
		// The row is gone locally as soon as the success message shows.
		assertTrue(!rows(list).contains("16/01/2025"));
		controller.pause().resume();
		waitUntil(() -> rows(list).contains("14/01/2025"));
		// After the reload from the server the claim is still absent, which shows that the server
		// copy was deleted too.
		assertTrue(!rows(list).contains("16/01/2025"));
	}

	/** The add screen opened from the list's add button, its lists loaded. */
	private static ActivityController<AddExpenseActivity> addScreen(ListExpenseActivity list) {
		list.findViewById(R.id.btnAddExp).performClick();
		Intent add = nextStarted(list);
		assertEquals(AddExpenseActivity.class.getName(), add.getComponent().getClassName());
		ActivityController<AddExpenseActivity> controller = Robolectric.buildActivity(AddExpenseActivity.class, add).setup();
		Spinner category = controller.get().findViewById(R.id.spinner_cat);
		// Besides the three categories, the wait needs the static address and category lists in
		// CommonUtils to be filled.
		waitUntil(() -> category.getAdapter() != null && category.getAdapter().getCount() == 3
				&& !CommonUtils.addressItems.isEmpty() && !CommonUtils.categoryItems.isEmpty());
		return controller;
	}

	/** Takes a bill photo with the camera: the app names the file, the camera writes it. */
	private static void takePhoto(AddExpenseActivity screen) throws IOException {
		screen.findViewById(R.id.lblImage).performClick();
		// Item 0 of the choice dialog is the camera, which is confirmed by the intent action
		// below.
		androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		choice.getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs here, so a small 64 by 48 JPEG is written to the path the app chose.
		BufferedImage bill = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// The first five characters of the stored path are dropped, and the rest is used as the
		// file location.
		ImageIO.write(bill, "jpg", new File(AddExpenseActivity.capturedImagePath.substring(5)));
		// The result carries no data, so the app has to read the photo from the file it named.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A taxi claim with bill photos (one opened in the viewer, one removed); the list then shows it, and it opens
	// with what was typed.
	@Test
	public void detailedClaimWithPhotoIsAdded() throws IOException {
		ActivityController<ListExpenseActivity> claims = claims();
		AddExpenseActivity screen = addScreen(claims.get()).get();
		select(screen.findViewById(R.id.spinner_cat), "Conveyance");
		select(screen.findViewById(R.id.spinner_sub), "Taxi");
		// Picking the Taxi sub-category shows the expense-on and photo sections and hides the
		// start-km field.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearExp_on).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearImage).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linearStartKm).getVisibility());
		select(screen.findViewById(R.id.spinner_expon), "Customer");
		pickDate(screen.findViewById(R.id.btnExpDate), 17, 1, 2025);
		((EditText) screen.findViewById(R.id.editInvoice)).setText("T-1001");
		((EditText) screen.findViewById(R.id.editInvAmount)).setText("350");
		((EditText) screen.findViewById(R.id.editExpAmount)).setText("350");
		// An amount of 350 equal to the invoice amount raises no error.
		assertNull(((EditText) screen.findViewById(R.id.editExpAmount)).getError());

		takePhoto(screen);
		takePhoto(screen);
		RecyclerView photos = screen.findViewById(R.id.recyclerImg);
		assertEquals(2, photos.getAdapter().getItemCount());
		bound(photos, 0).itemView.findViewById(R.id.iv_image_shop).performClick();
		assertEquals(ImageDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Removing the second photo leaves one in the list, and only that one is uploaded.
		bound(photos, 1).itemView.findViewById(R.id.btnRemoveImg).performClick();
		assertEquals(1, photos.getAdapter().getItemCount());
		screen.findViewById(R.id.btnSubmitExp).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("Expense submitted successfully.", dialogMessage());
		synchronized (server.state()) {
			for (com.google.gson.JsonElement e : server.state().getAsJsonArray("expenses")) {
				// Only the claim dated 17/01/2025 is checked, and if no stored claim has that date
				// the loop asserts nothing.
				if (e.getAsJsonObject().get("expensedate").getAsString().equals("17/01/2025")) {
					assertEquals(1, e.getAsJsonObject().getAsJsonArray("images").size());
				}
			}
		}

		ListView list = claims.get().findViewById(R.id.listExpense);
		claims.pause().resume();
		waitUntil(() -> rows(list).contains("17/01/2025"));
		assertTrue(rows(list), rows(list).contains("17/01/2025 350 Conveyance/Taxi\n"));
		View row = list.getAdapter().getView(rowOf(list, "17/01/2025"), null, list);
		// The new claim is still pending, so its delete button is shown.
		assertEquals(View.VISIBLE, row.findViewById(R.id.deleteExp).getVisibility());
		row.findViewById(R.id.viewExp).performClick();
		AddExpenseActivity shown = launch(AddExpenseActivity.class, nextStarted(claims.get()));
		settle(() -> ((EditText) shown.findViewById(R.id.editInvoice)).getText().toString().equals("T-1001"));
		settle(() -> ((Spinner) shown.findViewById(R.id.spinner_expon)).getSelectedItem() != null);
		// Opening the claim restores the expense-on spinner to the item the test picked, whose
		// field name is Customer.
		assertEquals("Customer", ((FieldListResponse.FieldItem) ((Spinner) shown.findViewById(R.id.spinner_expon)).getSelectedItem()).getFieldName());
	}

	// The rule: the amount is checked against the allowance of the designation and choices.
	@Test
	public void claimAmountIsCheckedAgainstTheAllowance() {
		ActivityController<ListExpenseActivity> claims = claims();
		AddExpenseActivity screen = addScreen(claims.get()).get();
		select(screen.findViewById(R.id.spinner_cat), "Lodging and Boarding");
		select(screen.findViewById(R.id.spinner_sub), "Meals");
		// Meals has no photo section.
		assertEquals(View.GONE, screen.findViewById(R.id.linearImage).getVisibility());
		select(screen.findViewById(R.id.spinner_hq), "HQ");
		pickDate(screen.findViewById(R.id.btnExpDate), 18, 1, 2025);
		EditText amount = screen.findViewById(R.id.editExpAmount);
		amount.setText("150");
		// With HQ chosen, 150 is over the limit, and the error appears as soon as the text is set.
		assertEquals("Upper Limit Exceeded", String.valueOf(amount.getError()));
		select(screen.findViewById(R.id.spinner_hq), "Out Station");
		// The same amount is typed again so the check runs against Out Station, where 150 is
		// allowed.
		amount.setText("150");
		assertNull(amount.getError());
	}

	private static String leaves(RecyclerView list) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
			// Rows come from bound view holders, and each line lists the id, toDate, fromDate and
			// status views in that order.
			View row = bound(list, i).itemView;
			shown.append(text(row, R.id.id)).append(' ').append(text(row, R.id.toDate)).append(' ').append(text(row, R.id.fromDate))
					.append(' ').append(text(row, R.id.status)).append('\n');
		}
		return shown.toString();
	}

	// Drawer "Leave": the leave applications and their status.
	@Test
	public void leaveStatusIsListed() {
		Intent open = fromDrawer("Leave");
		assertEquals(LeaveStatusActivity.class.getName(), open.getComponent().getClassName());
		LeaveStatusActivity screen = launch(LeaveStatusActivity.class, open);
		RecyclerView list = screen.findViewById(R.id.recyclerView);
		waitUntil(() -> list.getAdapter() != null);
		// The first application, id 1, is approved.
		assertTrue(leaves(list), leaves(list).startsWith("1 06/01/2025 07/01/2025 Approved\n"));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_no_data).getVisibility());
	}

	// "Apply" on the leave list: dates, days, reason; the list then shows the application.
	@Test
	public void leaveIsApplied() {
		ActivityController<LeaveStatusActivity> status = Robolectric.buildActivity(LeaveStatusActivity.class, new Intent()).setup();
		RecyclerView list = status.get().findViewById(R.id.recyclerView);
		waitUntil(() -> list.getAdapter() != null);
		status.get().findViewById(R.id.btnHeaderRight).performClick();
		Intent open = nextStarted(status.get());
		assertEquals(LeaveApplyActivity.class.getName(), open.getComponent().getClassName());
		LeaveApplyActivity apply = launch(LeaveApplyActivity.class, open);
		// A new application starts at one day.
		assertEquals("1 Day", ((Button) apply.findViewById(R.id.btnDays)).getText().toString());
		pickDate(apply.findViewById(R.id.btnLeaveStartDate), 10, 3, 2025);
		// Picking the start date moves the end date to the next day and makes the count 2 Days.
		assertEquals("11/03/2025", ((Button) apply.findViewById(R.id.btnLeaveEndDate)).getText().toString());
		assertEquals("2 Days", ((Button) apply.findViewById(R.id.btnDays)).getText().toString());
		pickDate(apply.findViewById(R.id.btnLeaveEndDate), 12, 3, 2025);
		// An end date of 12/03 counts 10, 11 and 12 March, so the count is 3 Days.
		assertEquals("3 Days", ((Button) apply.findViewById(R.id.btnDays)).getText().toString());

		((EditText) apply.findViewById(R.id.editLeaveReson)).setText("Sister's wedding");
		apply.findViewById(R.id.btnSubmitLeave).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("Leave Applied Succesfully", dialogMessage());
		// The application screen stays open until the success dialog is confirmed.
		assertFalse(apply.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(apply.isFinishing());

		status.pause().resume();
		waitUntil(() -> leaves(list).contains("10/03/2025"));
		// After the reload the new application shows as Pending.
		assertTrue(leaves(list), leaves(list).contains(" 10/03/2025 12/03/2025 Pending\n"));
	}
}
