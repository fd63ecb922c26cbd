/*
 * Robolectric tests that drive the suggestion and feedback screens the way a user would. They
 * cover searching complaints by date range and spinners, submitting a complaint or a comment with
 * a camera picture, changing a status with a remark, sending a suggestion under the five-picture
 * limit, and the market study form. Private helpers do the taps: typing, setting a
 * DatePickerDialog, choosing spinner rows, answering picker screens through receiveResult and
 * adding a picture through ImagePickerUtil. Other helpers read list rows back as plain text. Each
 * alert is read and dismissed through answer and pressOk. Every screen opened by a tap is taken
 * from the queue with started, so each started intent is checked once.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalsalio.navneet.layout.ComplaintAddActivity;
import com.jalsalio.navneet.layout.ComplaintCommentAddActivity;
import com.jalsalio.navneet.layout.ComplaintCommentsListActivity;
import com.jalsalio.navneet.layout.ComplaintListActivity;
import com.jalsalio.navneet.layout.ImageViewActivity;
import com.jalsalio.navneet.layout.MarketStudyActivity;
import com.jalsalio.navneet.layout.SuggestionActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.util.ImagePickerUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestBase {

	/**
	 * Runs before every test, calling the two base-class setups that all of these flows rely on.
	 */
	@Before
	public void signedIn() {
		loggedIn();
		likeADevice();
	}


	/**
	 * The cast expects the newest dialog to be an AlertDialog. Draining the main looper afterwards
	 * lets the click listener's follow-up work run before the caller asserts, such as finishing
	 * the screen or posting the next dialog.
	 */
	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert the last tap brought up, which the user then closes. */
	private static String answer() {
		// Idling first makes sure a dialog posted by the tap's handler is already showing when its
		// message is read.
		shadowOf(Looper.getMainLooper()).idle();
		String message = dialogMessage();
		pressOk();
		return message;
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue. If one tap is checked
	 * twice, the second call finds nothing and fails the assertNotNull.
	 */
	private static Intent started(Activity screen, Class<? extends Activity> next) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The view is cast to EditText, so an id that names any other kind of view throws a
	 * ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The month is 1-based here, but updateDate takes a 0-based month, so March passed as 3
	 * reaches the picker as 2. The positive button fires the screen's date-set listener, and
	 * settle gives the screen time to react, for example by reloading its list.
	 */
	private static void pickDate(Activity screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Scans the adapter and compares each item's toString with the label; the first match is
	 * selected.
	 */
	private static void select(Activity screen, int spinner, String label) {
		Spinner view = screen.findViewById(spinner);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (view.getAdapter().getItem(i).toString().equals(label)) {
				view.setSelection(i);
				settle();
				return;
			}
		}
		// Reached only when no adapter item's text equals the label, so the failure names the
		// missing row.
		throw new AssertionError("no " + label);
	}

	/** Taps a picker button (NewOrderHelperActivity) once its list has loaded, and picks the row with the label. */
	private static void pick(Activity screen, int button, String label) {
		// The picker list is only passed on once the screen's data has loaded. The condition both
		// taps the button and checks for a queued startActivityForResult, so each time the
		// condition is evaluated the tap is repeated until a picker is launched.
		ShadowActivity shadow = shadowOf(screen);
		settle(() -> {
			screen.findViewById(button).performClick();
			return shadow.peekNextStartedActivityForResult() != null;
		});
		// The peek above left the intent queued; this call consumes it, so a later pick sees only
		// its own launch.
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		// The row label is looked up in the ItemList extra the screen passed on. A label that is
		// absent gives -1 and fails the assertion with that label as its message.
		int position = picker.intent.getStringArrayListExtra("ItemList").indexOf(label);
		assertTrue(label, position >= 0);
		// Stands in for the picker screen by sending the row index back as both the result code
		// and the Position extra. For example, the third row comes back as code 2 with Position 2.
		shadow.receiveResult(picker.intent, position, new Intent().putExtra("Position", position));
	}

	/** Adds a camera picture through the image picker (ImagePickerView, ImagePickerUtil). */
	private static void addPicture(Activity screen) throws Exception {
		// Tapping the image view must open ImagePickerUtil. That screen is then built from the
		// very intent the caller produced, so it sees the same extras.
		screen.findViewById(R.id.imagePickView).performClick();
		Intent pickerIntent = started(screen, ImagePickerUtil.class);
		ActivityController<ImagePickerUtil> controller = Robolectric.buildActivity(ImagePickerUtil.class, pickerIntent).setup();
		ImagePickerUtil picker = controller.get();
		picker.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The camera button must ask for ACTION_IMAGE_CAPTURE, with EXTRA_OUTPUT naming where the
		// photo is to be written.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// files-path "files" of the FileProvider
		File photo = new File(picker.getFilesDir(), output.getPath().substring("/files/".length()));
		// A real 64 by 48 JPEG, at quality 90, is written where the camera would have put its
		// photo. When the picker handles the result, it then finds an actual image file to use.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera is faked with RESULT_OK and an empty intent. The picker must then finish
		// itself, and its result code and data are handed back to the calling screen, standing in
		// for the framework's result delivery.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Positions below getHeaderViewsCount are skipped, so with one header, text k in the returned
	 * list sits at list position k + 1. A row that lacks the id is read as a TextView itself, as
	 * with a single-text placeholder row.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row.findViewById(id);
			texts.add(text == null ? ((TextView) row).getText().toString() : text.getText().toString());
		}
		return texts;
	}

	/**
	 * Waits until the screen has set an adapter on its list. The extra settle lets any follow-up
	 * work that was posted while loading run to the end.
	 */
	private static ComplaintListActivity complaintList() {
		ComplaintListActivity list = launch(ComplaintListActivity.class, new Intent());
		ListView complaints = list.findViewById(R.id.listComplaintView);
		settle(() -> complaints.getAdapter() != null);
		settle();
		return list;
	}

	/** The details of complaint 2 (Product Quality, March 2025) as the search list opens them. */
	private static ActivityController<ComplaintCommentsListActivity> complaintTwo() {
		// The March 2025 window leaves the complaint whose text is the binding one as the first
		// row. Clicking position 0 then opens its details.
		ComplaintListActivity list = complaintList();
		pickDate(list, R.id.btnSDate, 2025, 3, 1);
		pickDate(list, R.id.btnEDate, 2025, 3, 31);
		ListView complaints = list.findViewById(R.id.listComplaintView);
		assertEquals("Binding of the long book comes loose", rows(complaints, R.id.txtComplaint).get(0));
		complaints.performItemClick(null, 0, 0);
		// The screen is built through a controller rather than launch, so tests can later call
		// pause and resume on it and see it reload.
		ActivityController<ComplaintCommentsListActivity> details = Robolectric.buildActivity(ComplaintCommentsListActivity.class,
				started(list, ComplaintCommentsListActivity.class)).setup();
		settle();
		return details;
	}

	private static TabLayout tabs(Activity screen) {
		return screen.findViewById(R.id.tabTypeLayout);
	}

	@Test
	public void complaintsAreSearchedByDateTypeAndStatus() {
		// Row 12's title is checked before it is tapped, so a change in the menu order fails here
		// rather than on a wrong screen. The 200 ms idle covers the delay before the menu acts.
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		ListView menu = home.findViewById(R.id.listMenuItems);
		assertEquals("Suggestion & Feedback", ((TextView) menu.getAdapter().getView(12, null, menu).findViewById(R.id.txtMenuTitle)).getText().toString());
		menu.performItemClick(null, 12, 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent opened = started(home, ComplaintListActivity.class);

		ComplaintListActivity list = launch(ComplaintListActivity.class, opened);
		ListView complaints = list.findViewById(R.id.listComplaintView);
		settle(() -> complaints.getAdapter() != null);
		settle();
		// The search type starts on "Raised by me"; the later "All" selection widens it.
		assertEquals("Raised by me", ((TextView) list.findViewById(R.id.txtSearch)).getText().toString());

		// With both dates set, the summary shows the range as day/month/year, and only one of the
		// user's own complaints falls inside it.
		pickDate(list, R.id.btnSDate, 2025, 3, 1);
		pickDate(list, R.id.btnEDate, 2025, 3, 31);
		assertEquals("01/03/2025 - 31/03/2025", ((TextView) list.findViewById(R.id.txtDates)).getText().toString());
		assertEquals(List.of("Binding of the long book comes loose"), rows(complaints, R.id.txtComplaint));

		// "All" brings in a second complaint. The rows appear in the order the screen lists them,
		// so this assertion pins that order as well.
		select(list, R.id.spnrSearchType, "All");
		assertEquals(List.of("Outlets ask for a spiral A5 notebook", "Binding of the long book comes loose"), rows(complaints, R.id.txtComplaint));
		// The type filter is checked through each row's type column. After filtering, exactly one
		// row with that type must be left.
		select(list, R.id.spnrComplaintType, "New Product Idea");
		assertEquals(List.of("New Product Idea"), rows(complaints, R.id.txtComplaintType));
		// the hint row clears the type filter again
		select(list, R.id.spnrComplaintType, "Select Suggestion Type");
		assertEquals(2, rows(complaints, R.id.txtComplaint).size());
		// The status filter works together with the "All" search type, and here it narrows the two
		// rows down to the one still pending.
		select(list, R.id.spnrStatusType, "Pending");
		assertEquals(List.of("Outlets ask for a spiral A5 notebook"), rows(complaints, R.id.txtComplaint));
	}

	@Test
	public void complaintIsSubmittedWithItsMandatoryFieldsAndFound() throws Exception {
		// The header-right button on the list screen must open ComplaintAddActivity.
		ComplaintListActivity list = complaintList();
		list.findViewById(R.id.btnHeaderRight).performClick();
		ComplaintAddActivity add = launch(ComplaintAddActivity.class, started(list, ComplaintAddActivity.class));
		settle();
		View submit = add.findViewById(R.id.btnHeaderRight);
		// Each submit reports only the first missing field, in this order: type, text, category,
		// product. Each following step fills one more field and expects the next message.
		submit.performClick();
		assertEquals("Please select suggestion & feedback type.", answer());
		pick(add, R.id.btnComplaintType, "Product Quality");
		submit.performClick();
		assertEquals("Please add suggestion & feedback!", answer());
		type(add, R.id.editComplaint, "Pages come out of the practical book");
		submit.performClick();
		assertEquals("Please select category!", answer());
		pick(add, R.id.btnCategory, "Notebooks");
		submit.performClick();
		assertEquals("Please select product!", answer());
		pick(add, R.id.btnProduct, "Practical Book 100 pages");
		// After a pick, the product button shows the chosen label as its text.
		assertEquals("Practical Book 100 pages", ((Button) add.findViewById(R.id.btnProduct)).getText().toString());
		type(add, R.id.editQtyReq, "200");
		type(add, R.id.editTerritory, "Andheri");
		type(add, R.id.editCity, "Mumbai");
		pick(add, R.id.btnRegion, "Mumbai West");
		type(add, R.id.editFeedBack, "Seen at Vidya Book House");
		// Quantity, territory, city, region, remarks and the picture are filled in as well,
		// although none of them produced a validation alert.
		addPicture(add);
		submit.performClick();
		// Sending is asynchronous, so the test waits until the success alert's message appears,
		// then confirms it and expects the add screen to finish.
		waitUntil(() -> "Complaint added succesfully.".equals(dialogMessage()));
		pressOk();
		assertTrue(add.isFinishing());

		// The list screen is still on its default filters. Tapping its search button runs the
		// search again, so the new complaint has to show up among the rows.
		list.findViewById(R.id.btnSubmit).performClick();
		settle();
		ListView complaints = list.findViewById(R.id.listComplaintView);
		int row = rows(complaints, R.id.txtComplaint).indexOf("Pages come out of the practical book");
		assertTrue(row >= 0);
		complaints.performItemClick(null, row, row);
		ComplaintCommentsListActivity details = launch(ComplaintCommentsListActivity.class, started(list, ComplaintCommentsListActivity.class));
		// Adapter position 0 is the details header. It shows the product code in parentheses
		// before the name, and the territory, city and region joined by commas.
		View header = ((ListView) details.findViewById(R.id.listCommentsOrStatus)).getAdapter().getView(0, null, null);
		assertEquals("(P12) Practical Book 100 pages", ((TextView) header.findViewById(R.id.txtProductName)).getText().toString());
		assertEquals("Andheri, Mumbai, Mumbai West", ((TextView) header.findViewById(R.id.txtAddress)).getText().toString());
		assertEquals("Pending", ((TextView) header.findViewById(R.id.txtApprovedStatus)).getText().toString());
		// the "No record found" row of a complaint with no comments opens nothing
		((ListView) details.findViewById(R.id.listCommentsOrStatus)).performItemClick(null, 1, 1);
	}

	@Test
	public void complaintCommentsAndStatusHistoryAreShown() {
		ComplaintCommentsListActivity details = complaintTwo().get();
		ListView list = details.findViewById(R.id.listCommentsOrStatus);
		// In complaint 2 the first comment carries its text and the employee's name in separate
		// columns.
		assertEquals("Dealer returned 20 pieces", rows(list, R.id.txtComments).get(0));
		assertEquals("Suresh Patil", rows(list, R.id.txtEmployeeName).get(0));
		// Position 1 is the first comment once the header is counted. Tapping it opens
		// ImageViewActivity with that comment's picture URL under the server base URL.
		list.performItemClick(null, 1, 1);
		Intent viewer = started(details, ImageViewActivity.class);
		assertEquals(List.of(AppConstants.baseUrl + "Uploads/comment-2-1-1.jpg"), viewer.getStringArrayListExtra("imgUrls"));
		launch(ImageViewActivity.class, viewer);

		// Selecting tab 1 refills the same ListView with status history, which is why the rows are
		// read again afterwards.
		tabs(details).getTabAt(1).select();
		assertEquals("Approved", rows(list, R.id.txtApproveStatus).get(0));
		assertEquals("Replacement batch sent", rows(list, R.id.txtRemarks).get(0));
		// On the status tab, the header-right button becomes visible and labelled for approval.
		Button approve = details.findViewById(R.id.btnHeaderRight);
		assertEquals("Approve Suggestion", approve.getText().toString());
		assertEquals(View.VISIBLE, approve.getVisibility());
	}

	@Test
	public void commentWithAPictureIsAdded() throws Exception {
		ActivityController<ComplaintCommentsListActivity> controller = complaintTwo();
		ComplaintCommentsListActivity details = controller.get();
		// From the comments tab, the header-right button opens the add screen with Sender 1, and
		// in that mode the approve-type row is hidden.
		details.findViewById(R.id.btnHeaderRight).performClick();
		Intent addIntent = started(details, ComplaintCommentAddActivity.class);
		assertEquals(1, addIntent.getIntExtra("Sender", 0));
		ComplaintCommentAddActivity add = launch(ComplaintCommentAddActivity.class, addIntent);
		assertEquals(View.GONE, add.findViewById(R.id.linApproveType).getVisibility());
		add.findViewById(R.id.btnSubmitFeedBack).performClick();
		assertEquals("Please add your comments!", answer());
		type(add, R.id.editFeedBack, "Two more outlets report the same");
		addPicture(add);
		add.findViewById(R.id.btnSubmitFeedBack).performClick();
		waitUntil(() -> "Comment added succesfully.".equals(dialogMessage()));
		pressOk();
		assertTrue(add.isFinishing());

		// Cycles the details screen through pause and resume. The new comment is expected straight
		// afterwards, so the list is loaded again on resume.
		controller.pause().resume();
		settle();
		ListView list = details.findViewById(R.id.listCommentsOrStatus);
		List<String> comments = rows(list, R.id.txtComments);
		int row = comments.indexOf("Two more outlets report the same");
		// The row must be greater than 0 because complaint 2's existing comment keeps the first
		// place. The list text is used as the failure message.
		assertTrue(comments.toString(), row > 0);
		assertEquals("Ravi Kumar", rows(list, R.id.txtEmployeeName).get(row));
		assertEquals(NavneetApp.getCurrentDate(), rows(list, R.id.txtCommentedDate).get(row));
		// The comment's row index plus one header gives its list position.
		list.performItemClick(null, row + 1, row + 1);
		String url = started(details, ImageViewActivity.class).getStringArrayListExtra("imgUrls").get(0);
		// Downloads the uploaded picture from the server and checks its first two bytes against
		// 0xFF 0xD8, the JPEG start-of-image marker. This proves a real JPEG was stored and is
		// served back.
		try (InputStream in = new URL(url).openStream()) {
			byte[] jpeg = in.readAllBytes();
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		}
	}

	@Test
	public void statusIsChangedWithARemark() {
		ActivityController<ComplaintCommentsListActivity> controller = complaintTwo();
		ComplaintCommentsListActivity details = controller.get();
		// Opening the add screen from the status tab passes Sender 2, and in that mode a status
		// must be chosen in addition to the remark.
		tabs(details).getTabAt(1).select();
		details.findViewById(R.id.btnHeaderRight).performClick();
		Intent approveIntent = started(details, ComplaintCommentAddActivity.class);
		assertEquals(2, approveIntent.getIntExtra("Sender", 0));
		ComplaintCommentAddActivity approve = launch(ComplaintCommentAddActivity.class, approveIntent);
		settle();
		type(approve, R.id.editFeedBack, "Batch checked, binding is fine");
		approve.findViewById(R.id.btnSubmitFeedBack).performClick();
		assertEquals("Please select status!", answer());
		select(approve, R.id.spnrApproveType, "Rejected");
		approve.findViewById(R.id.btnSubmitFeedBack).performClick();
		waitUntil(() -> "Status updated succesfully.".equals(dialogMessage()));
		pressOk();
		assertTrue(approve.isFinishing());

		// As with comments, a pause and resume makes the details screen reload. The status tab is
		// then selected again before its rows are read.
		controller.pause().resume();
		settle();
		tabs(details).getTabAt(1).select();
		ListView list = details.findViewById(R.id.listCommentsOrStatus);
		List<String> remarks = rows(list, R.id.txtRemarks);
		int row = remarks.indexOf("Batch checked, binding is fine");
		// The new remark must come after the existing status entry and carry the chosen status and
		// the signed-in employee's name.
		assertTrue(remarks.toString(), row > 0);
		assertEquals("Rejected", rows(list, R.id.txtApproveStatus).get(row));
		assertEquals("Ravi Kumar", rows(list, R.id.txtApprovedBy).get(row));
	}

	@Test
	public void suggestionIsSentWithUpToFivePictures() throws Exception {
		SuggestionActivity suggestion = launch(SuggestionActivity.class, new Intent());
		settle();
		select(suggestion, R.id.spnrSuggestionType, "Packaging");
		type(suggestion, R.id.editFeedBack, "A plastic cover would keep the notebooks dry in the rains");
		// Five pictures are added, each one through a full camera round trip in addPicture.
		for (int i = 0; i < 5; i++) {
			addPicture(suggestion);
		}
		// A sixth tap on the image view shows the limit alert instead of opening the picker, so no
		// started intent is expected here.
		suggestion.findViewById(R.id.imagePickView).performClick();
		assertEquals("You can select 5 images", answer());
		suggestion.findViewById(R.id.btnSubmitFeedBack).performClick();
		waitUntil(() -> "Suggestion sent succesfully.".equals(dialogMessage()));
		pressOk();
		assertTrue(suggestion.isFinishing());
	}

	@Test
	public void marketStudyFeedbackIsSent() {
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		home.findViewById(R.id.btnMarketStudy).performClick();
		MarketStudyActivity study = launch(MarketStudyActivity.class, started(home, MarketStudyActivity.class));
		TextView result = study.findViewById(R.id.txtMarketStudy);
		// Text that is only spaces gets no local alert. The submission goes ahead, and the result
		// view shows the failure text.
		type(study, R.id.editFeedBack, "   ");
		study.findViewById(R.id.btnSubmitFeedBack).performClick();
		waitUntil(() -> result.getText().length() > 0);
		assertEquals("Server Error!", result.getText().toString());
		type(study, R.id.editFeedBack, "Schools near Malad ask for cheaper drawing books");
		study.findViewById(R.id.btnSubmitFeedBack).performClick();
		// A real message clears the input once the success text appears.
		waitUntil(() -> result.getText().toString().equals("successfully submitted"));
		assertEquals("", ((EditText) study.findViewById(R.id.editFeedBack)).getText().toString());
	}
}
