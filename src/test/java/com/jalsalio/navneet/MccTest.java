/*
 * Walks three outlet activity flows end to end: an MCC entry with a camera photo, a display-actual
 * entry with a photo, and an MCC request with product lines whose image lands in the server's
 * upload folder. Each test opens its list from the screen that leads to it, checks it starts
 * empty, fills and submits the form, then resumes or reopens the list and reads the saved record
 * back. The camera is played by writing a small JPEG where the screen asked and returning
 * RESULT_OK. RecyclerViews are measured and laid out by hand so their rows exist to be read.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.layout.ImageViewActivity;
import com.jalsalio.navneet.layout.MCCActualActivity;
import com.jalsalio.navneet.layout.MCCActualListActivity;
import com.jalsalio.navneet.layout.MCCDisplayActivity;
import com.jalsalio.navneet.layout.MCCImageActivity;
import com.jalsalio.navneet.layout.MCCRequestActivity;
import com.jalsalio.navneet.layout.MCCRequestListActivity;
import com.jalsalio.navneet.layout.MCCRetailerActivity;
import com.jalsalio.navneet.layout.MCCRetailerListActivity;
import com.jalsalio.navneet.layout.MccImageDetailActivity;
import com.jalsalio.navneet.layout.NewRetailerAction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MccTest extends AppTestBase {

	/**
	 * Runs before each test, so every screen below is launched after likeADevice has been applied.
	 */
	@Before
	public void device() {
		likeADevice();
	}

	/** The outlet screen as the route list opens it. */
	private static NewRetailerAction outlet(String outid, String name) {
		// Logs in first, then builds the three extras the route list passes when it opens an
		// outlet, with location approval set to YES.
		loggedIn();
		Intent intent = new Intent();
		intent.putExtra("RetailerId", outid);
		intent.putExtra("RetailerName", name);
		intent.putExtra("LocationApproval", "YES");
		return launch(NewRetailerAction.class, intent);
	}

	/** Taps a view and returns the intent of the screen it starts. */
	private static Intent tap(Activity screen, int id, Class<? extends Activity> next) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the queue, so each tap is checked against
		// its own start; no start or a different screen fails the test here.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(next.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Clicks the row whose label matches in the latest AndroidX alert dialog's list, passing the
	 * index as both position and id; fails naming the label when no row matches.
	 */
	private static void chooseItem(String label) {
		ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(label)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the OK handler posted before the test checks its
		// effect, such as the form finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The camera answers the intent the screen started by writing a picture where it asked. */
	private static byte[] takePicture(Activity screen, File where) throws Exception {
		// getNextStartedActivityForResult takes the request off the queue, so it must be the
		// capture intent the screen has just started.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (FileOutputStream out = new FileOutputStream(where)) {
			// A 40 by 30 JPEG at quality 90 is written before the result is delivered, so the file
			// exists when the screen handles RESULT_OK.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Returns the bytes handed to the screen so a test can compare them with what the server
		// later serves.
		return Files.readAllBytes(where.toPath());
	}

	/**
	 * A RecyclerView creates no child views until it is measured and laid out; an exact 1000 by
	 * 3000 size gives room for the rows read with getChildAt.
	 */
	private static RecyclerView laidOut(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 3000);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a whole URL body into memory, for byte-for-byte comparison of images the server
	 * serves.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void mccAtAnOutletIsRecordedWithPhotosAndListed() throws Exception {
		// The outlet's MCC button must open the MCC list, which is built through a kept controller
		// so it can be paused and resumed later.
		Intent listIntent = tap(outlet("O103", "Gyan Kendra"), R.id.btnMCC, MCCRetailerListActivity.class);
		ActivityController<MCCRetailerListActivity> listController = Robolectric.buildActivity(MCCRetailerListActivity.class, listIntent).setup();
		MCCRetailerListActivity list = listController.get();
		// An outlet with no MCC yet shows the no-data label once the list's load has finished.
		waitUntil(() -> list.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

		MCCRetailerActivity form = launch(MCCRetailerActivity.class, tap(list, R.id.btnHeaderRight, MCCRetailerActivity.class));
		// Submitting the empty form is refused with a toast naming the first missing field, the
		// number of persons.
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please enter number of persons.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.editPersonNumber, "40");
		type(form, R.id.editPersonPurchase, "12");
		type(form, R.id.editQtyPurchase, "30");
		type(form, R.id.editProduct, "Long Book 200 pages");
		type(form, R.id.editRemarks, "School fair stall");
		form.findViewById(R.id.ll_image_for_Retailer).performClick();
		chooseItem("Take Photo");
		// currentPhotoPath is a static field set when Take Photo is chosen; cutting its first five
		// characters leaves the file path the picture is written to.
		takePicture(form, new File(MCCRetailerActivity.currentPhotoPath.substring(5)));
		// The taken picture shows as one item in the form's image strip.
		assertEquals(1, ((RecyclerView) form.findViewById(R.id.recyclerRetailer)).getAdapter().getItemCount());
		form.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> "MCC submited successfully.".equals(dialogMessage()));
		pressOk();
		// Pressing OK on the success dialog finishes the form.
		assertTrue(form.isFinishing());

		// The list is expected to load again on resume, so the new MCC appears without relaunching
		// it.
		listController.pause().resume();
		RecyclerView rows = list.findViewById(R.id.recyclerView);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
		View row = laidOut(rows).getChildAt(0);
		assertEquals("40", text(row, R.id.tv_no_of_person));
		assertEquals("12", text(row, R.id.tv_no_of_purchase));
		assertEquals("30", text(row, R.id.tv_qty_purchase));
		assertEquals("Long Book 200 pages", text(row, R.id.tv_prd_purchase));
		assertEquals("School fair stall", text(row, R.id.tv_remark));
		// The record carries today's date in the app's own date format.
		assertEquals(NavneetApp.getCurrentDate(), text(row, R.id.tv_mcc_date));

		// Each row holds its own photo list, which also needs a layout pass before its first child
		// exists.
		RecyclerView photos = laidOut(row.findViewById(R.id.recyclerView));
		photos.getChildAt(0).findViewById(R.id.iv_image_retailer_list).performClick();
		// The viewer is started from the list activity, not from the row's inner list.
		Intent detail = nextStarted(list);
		assertEquals(MccImageDetailActivity.class.getName(), detail.getComponent().getClassName());
		MccImageDetailActivity viewer = launch(MccImageDetailActivity.class, detail);
		// The viewer's counter reads the first of one image.
		assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.txtCount)).getText().toString());
	}

	@Test
	public void displayActualIsRecordedWithPhotosAndListed() throws Exception {
		// The outlet's display button opens the display-actual list, which is launched directly
		// without a kept controller.
		Intent listIntent = tap(outlet("O201", "Saraswati Stores"), R.id.btnDispaly, MCCActualListActivity.class);
		MCCActualListActivity list = launch(MCCActualListActivity.class, listIntent);
		waitUntil(() -> list.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

		MCCActualActivity form = launch(MCCActualActivity.class, tap(list, R.id.btnHeaderRight, MCCActualActivity.class));
		form.findViewById(R.id.btnSubmit).performClick();
		// Unlike the MCC form, submitting without a picture shows a dialog with the shared
		// select-image message, which must be dismissed before going on.
		assertEquals(AppConstants.selectImageMessage, dialogMessage());
		pressOk();
		form.findViewById(R.id.ll_image_for_shop).performClick();
		chooseItem("Take Photo");
		// The picture's bytes are kept to compare with what the server later returns for the saved
		// image.
		byte[] picture = takePicture(form, new File(MCCActualActivity.currentPhotoPath.substring(5)));
		form.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> "Display actual submited successfully.".equals(dialogMessage()));
		pressOk();
		assertTrue(form.isFinishing());

		// the list loads when it opens: the user taps Display again
		MCCActualListActivity again = launch(MCCActualListActivity.class, listIntent);
		RecyclerView rows = again.findViewById(R.id.recyclerView);
		// Only the adapter is waited for; the count of one is then asserted at once.
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getItemCount());
		View row = laidOut(rows).getChildAt(0);
		assertEquals(NavneetApp.getCurrentDate(), text(row, R.id.tv_mcc_date));
		laidOut(row.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_image_retailer_list).performClick();
		Intent detail = nextStarted(again);
		assertEquals(MccImageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The viewer receives the images as a serializable list of maps; the first map's
		// FilePathName holds a URL the server serves the image from.
		java.util.List<?> images = (java.util.List<?>) detail.getSerializableExtra("imageList");
		// The server must return exactly the bytes written for the camera, so the image was stored
		// unchanged.
		assertArrayEquals(picture, fetch(((java.util.Map<?, ?>) images.get(0)).get("FilePathName").toString()));
	}

	/**
	 * Searches the view tree depth first, testing a view before its children, for the first
	 * TextView whose text equals the given one; returns null when none matches. Used for the image
	 * screen's Submit, found by its label.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void mccRequestIsRaisedAndItsImageSentByFtp() throws Exception {
		// The request flow starts from the MCC display menu with only the outlet id and name,
		// without the outlet screen.
		loggedIn();
		Intent start = new Intent();
		start.putExtra("RetailerId", "O301");
		start.putExtra("RetailerName", "Laxmi General Stores");
		MCCDisplayActivity menu = launch(MCCDisplayActivity.class, start);
		Intent listIntent = tap(menu, R.id.btnMCCRequest, MCCRequestListActivity.class);
		MCCRequestListActivity list = launch(MCCRequestListActivity.class, listIntent);
		ListView rows = list.findViewById(R.id.listMccRequestList);
		waitUntil(() -> rows.getAdapter() != null);
		// With no requests the list holds a single placeholder row, and tapping it starts nothing.
		assertEquals("No Request to Display\ufffd", rows.getAdapter().getItem(0));
		rows.performItemClick(null, 0, 0);
		assertNull(nextStarted(list));

		MCCRequestActivity form = launch(MCCRequestActivity.class, tap(list, R.id.btnHeaderRight, MCCRequestActivity.class));
		// categoryList is a static list filled by the form's load; product codes are checked only
		// after it has entries.
		waitUntil(() -> MCCRequestActivity.categoryList != null && MCCRequestActivity.categoryList.size() > 0);
		type(form, R.id.editProductId, "P99");
		type(form, R.id.editQuantity, "3");
		form.findViewById(R.id.btnAddOrder).performClick();
		// P99 is not among the loaded products, so it is refused with a dialog and no line is
		// added, as the later count of two lines shows.
		assertEquals("Product code is not valid.", dialogMessage());
		pressOk();
		type(form, R.id.editProductId, "P11");
		// P11 is added with quantity 3, still in the field from the refused attempt.
		form.findViewById(R.id.btnAddOrder).performClick();
		type(form, R.id.editProductId, "P21");
		type(form, R.id.editQuantity, "2");
		form.findViewById(R.id.btnAddOrder).performClick();
		// The total line sums the quantities 3 + 2 = 5 and counts the two distinct products.
		TextView total = form.findViewById(R.id.txtTotalCount);
		// 3 x 45 + 2 x 60
		assertEquals(" Qty: 5      Amount: 255.0   Products: 2", total.getText().toString());
		ListView lines = form.findViewById(R.id.listOrderView);
		// Deleting the second line (P21) leaves 3 x 45 = 135.0 over one product; this label has no
		// leading space, unlike the one shown after adding.
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.btnDeleteItem).performClick();
		assertEquals("Qty: 3      Amount: 135.0   Products: 1", total.getText().toString());
		assertEquals(1, lines.getAdapter().getCount());
		// The header's right button submits the request.
		form.findViewById(R.id.btnHeaderRight).performClick();
		waitUntil(() -> "MCC Request submited successfully.".equals(dialogMessage()));
		pressOk();
		// After OK the form starts the image screen, naming the sender as a request and passing
		// the new request's id as SenderId.
		Intent imageIntent = nextStarted(form);
		assertEquals(MCCImageActivity.class.getName(), imageIntent.getComponent().getClassName());
		assertEquals("Request", imageIntent.getStringExtra("Sender"));

		MCCImageActivity image = launch(MCCImageActivity.class, imageIntent);
		// Submit with no picture taken is refused with a dialog.
		withText(image.getWindow().getDecorView(), "Submit").performClick();
		assertEquals("Please select image.", dialogMessage());
		pressOk();
		image.findViewById(R.id.imageButtonMCC).performClick();
		// peek leaves the capture intent queued for takePicture to take; its EXTRA_OUTPUT Uri
		// gives the file the camera must write.
		Intent camera = shadowOf(image).peekNextStartedActivityForResult().intent;
		takePicture(image, new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		withText(image.getWindow().getDecorView(), "Submit").performClick();
		waitUntil(() -> "Image submited successfully.".equals(dialogMessage()));

		// Only files with the mret- prefix are counted, so other uploads in the folder do not
		// disturb the check.
		File[] arrived = server.uploads().toFile().listFiles((folder, name) -> name.startsWith("mret-"));
		assertEquals(1, arrived.length);
		// The upload's name joins the prefix, the user, the outlet id and a stamp of digits and
		// dashes, ending in .jpg.
		assertTrue(arrived[0].getName(), arrived[0].getName().matches("mret-se01-O301-[-0-9]+\\.jpg"));
		// A file of the same name stays in the screen's cache directory, identical to what the
		// server received.
		assertArrayEquals(Files.readAllBytes(new File(image.getCacheDir(), arrived[0].getName()).toPath()), Files.readAllBytes(arrived[0].toPath()));

		// the request list, opened again, shows the request with its image
		MCCRequestListActivity again = launch(MCCRequestListActivity.class, listIntent);
		ListView requests = again.findViewById(R.id.listMccRequestList);
		waitUntil(() -> requests.getAdapter() != null);
		View row = requests.getAdapter().getView(0, null, requests);
		// The row shows the id that was handed to the image screen, and a new request is Pending.
		assertEquals("Request ID: " + imageIntent.getStringExtra("SenderId"), text(row, R.id.txtReqRequestId));
		assertEquals("Status: Pending", text(row, R.id.txtReqStatus));
		requests.performItemClick(row, 0, 0);
		Intent viewer = nextStarted(again);
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		// Tapping the row opens the image viewer with the URL the server serves the upload from:
		// baseUrl, then Uploads/, then the file name.
		assertEquals(AppConstants.baseUrl + "Uploads/" + arrived[0].getName(), viewer.getStringArrayListExtra("imgUrls").get(0));
		assertArrayEquals(Files.readAllBytes(arrived[0].toPath()), fetch(viewer.getStringArrayListExtra("imgUrls").get(0)));
	}
}
