/*
 * Robolectric tests of the outlet screens: adding and editing an outlet, shop and visiting-card
 * photos, potentials, retailer class, and the sales charts of the 360 view. Most tests open an
 * outlet with openOutlet, press one of its buttons through tap, which checks and launches the
 * started screen, and then wait for server-driven dialog messages. Several tests change server
 * data, such as a new outlet on route R2, O201's contact number, uploaded photos and O303's class.
 * The helpers at the end measure and lay out views so RecyclerView holders and chart rows exist
 * before the tests read them.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.github.mikephil.charting.charts.PieChart;
import com.jalsalio.navneet.layout.AddOutLetActivity;
import com.jalsalio.navneet.layout.AddPotentialActivity;
import com.jalsalio.navneet.layout.AddRetailerClassActivity;
import com.jalsalio.navneet.layout.ImageDetailActivity;
import com.jalsalio.navneet.layout.ImageForShopActivity;
import com.jalsalio.navneet.layout.ImageForVisitCardActivity;
import com.jalsalio.navneet.layout.NewRetailerAction;
import com.jalsalio.navneet.layout.PotentialListActivity;
import com.jalsalio.navneet.layout.Retailer360ViewActivity;
import com.jalsalio.navneet.layout.RetailerListActivity;
import com.jalsalio.navneet.layout.RoutFilterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OutletTest extends AppTestBase {

	@Before
	public void oneExternalStorage() {
		// Runs before every test in this class.
		likeADevice();
	}

	/** The outlet screen as the route list opens it, once its details have loaded. */
	private static NewRetailerAction openOutlet(String outid, String name) {
		// Details count as loaded once the contact line starts with "Contact Retailer: 9"; every
		// outlet opened this way has a number starting with 9.
		loggedIn();
		Intent intent = new Intent();
		intent.putExtra("RetailerId", outid);
		intent.putExtra("RetailerName", name);
		intent.putExtra("RouteNAme", "Andheri East");
		intent.putExtra("LocationApproval", "YES");
		NewRetailerAction outlet = launch(NewRetailerAction.class, intent);
		TextView contact = outlet.findViewById(R.id.contactRetailerText);
		waitUntil(() -> contact.getText().toString().startsWith("Contact Retailer: 9"));
		return outlet;
	}

	/** Taps the button on the outlet screen and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity screen, int button, Class<T> next) {
		screen.findViewById(button).performClick();
		// getNextStartedActivity dequeues the intent, so each tap consumes exactly one started
		// screen.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(next.getName(), started.getComponent().getClassName());
		return launch(next, started);
	}

	private static void chooseItem(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The chooser is an androidx AlertDialog, not android.app; the cast fails on any other
		// dialog.
		ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
		// Items are matched by toString and the first match is clicked; an AssertionError is
		// thrown when no item matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(label)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	private static void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling the main looper after the click lets work posted by the button's handler, such as
		// finishing the screen, run before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newOutletIsAddedToItsRoute() {
		loggedIn();
		Intent route = new Intent();
		route.putExtra("RouteId", "R2");
		route.putExtra("RouteName", "Borivali West");
		RetailerListActivity outlets = launch(RetailerListActivity.class, route);
		settle();
		// The filter screen's Add New opens the outlet form for route R2, whose name appears on
		// the form.
		RoutFilterListActivity filter = tap(outlets, R.id.btnfilterItem, RoutFilterListActivity.class);
		AddOutLetActivity add = tap(filter, R.id.txtAddnew, AddOutLetActivity.class);
		assertEquals("Borivali West", ((TextView) add.findViewById(R.id.txtRouteName)).getText().toString());
		Spinner city = add.findViewById(R.id.spinnCity);
		Spinner shopType = add.findViewById(R.id.spinnShopType);
		Spinner designation = add.findViewById(R.id.spinnDesignation);
		// Spinner adapters are filled from server replies, so the test waits until all four exist.
		waitUntil(() -> city.getAdapter() != null && shopType.getAdapter() != null && designation.getAdapter() != null
				&& ((Spinner) add.findViewById(R.id.spinnListingType)).getAdapter() != null);
		settle();
		assertEquals(4, city.getAdapter().getCount());

		((EditText) add.findViewById(R.id.editOutletName)).setText("Navrang Stationers");
		((EditText) add.findViewById(R.id.editAddress1)).setText("8 Chandavarkar Road");
		// Positions are set directly; the form submits whatever items sit at those positions.
		city.setSelection(2);
		shopType.setSelection(1);
		designation.setSelection(1);
		((EditText) add.findViewById(R.id.editContactNumber)).setText("9820004444");
		add.findViewById(R.id.btnSubmitOutlet).performClick();
		waitUntil(() -> "Outlet added successfully.".equals(dialogMessage()));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());

		RetailerListActivity reopened = launch(RetailerListActivity.class, route);
		RecyclerView list = reopened.findViewById(R.id.recyclerSellList);
		settle();
		// The new outlet is expected as the last row of the route list.
		View added = row(list, list.getAdapter().getItemCount() - 1);
		assertEquals("Navrang Stationers", ((TextView) added.findViewById(R.id.tv_item_name)).getText().toString());
		added.findViewById(R.id.rl_search).performClick();
		NewRetailerAction details = launch(NewRetailerAction.class, shadowOf(reopened).getNextStartedActivity());
		// The details must show the contact number typed into the form.
		waitUntil(() -> "Contact Retailer: 9820004444".equals(((TextView) details.findViewById(R.id.contactRetailerText)).getText().toString()));
	}

	@Test
	public void outletDetailsAreEdited() {
		NewRetailerAction outlet = openOutlet("O201", "Saraswati Stores");
		AddOutLetActivity edit = tap(outlet, R.id.btnEditRetailer, AddOutLetActivity.class);
		EditText number = edit.findViewById(R.id.editContactNumber);
		Spinner shopType = edit.findViewById(R.id.spinnShopType);
		Spinner designation = edit.findViewById(R.id.spinnDesignation);
		// The form is prefilled with O201's name, address and number.
		assertEquals("Saraswati Stores 3 Shimpoli Road 9820000201", ((EditText) edit.findViewById(R.id.editOutletName)).getText() + " "
				+ ((EditText) edit.findViewById(R.id.editAddress1)).getText() + " " + number.getText());
		waitUntil(() -> shopType.getAdapter() != null && designation.getAdapter() != null && ((Spinner) edit.findViewById(R.id.spinnCity)).getAdapter() != null);
		settle();
		// Once the adapters exist, the spinners are preselected from the outlet's saved values.
		assertEquals(2, shopType.getSelectedItemPosition());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spinnCity)).getSelectedItemPosition());

		number.setText("9820099999");
		// The designation changes to 2, and 582 checks it again after the screen is reopened.
		designation.setSelection(2);
		edit.findViewById(R.id.btnSubmitOutlet).performClick();
		waitUntil(() -> "Outlet updated successfully.".equals(dialogMessage()));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());

		NewRetailerAction again = openOutlet("O201", "Saraswati Stores");
		assertEquals("Contact Retailer: 9820099999", ((TextView) again.findViewById(R.id.contactRetailerText)).getText().toString());
		Spinner shown = tap(again, R.id.btnEditRetailer, AddOutLetActivity.class).findViewById(R.id.spinnDesignation);
		waitUntil(() -> shown.getAdapter() != null);
		settle();
		assertEquals(2, shown.getSelectedItemPosition());
	}

	@Test
	public void shopPhotosAreAddedListedOpenedAndDeleted() throws Exception {
		NewRetailerAction outlet = openOutlet("O102", "Vidya Book House");
		ImageForShopActivity photos = tap(outlet, R.id.btnImageForShop, ImageForShopActivity.class);
		RecyclerView grid = photos.findViewById(R.id.recyclerView);
		settle();

		photos.findViewById(R.id.iv_image_icon).performClick();
		chooseItem("Take Photo");
		Intent camera = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written to the file the activity handed to the camera, taken as
		// cameraImageUri without its first five characters.
		try (FileOutputStream out = new FileOutputStream(new File(ImageForShopActivity.cameraImageUri.substring(5)))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with null data: the activity uses the file it named, not data from the intent.
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, grid.getAdapter().getItemCount());

		photos.findViewById(R.id.tv_submit_image).performClick();
		waitUntil(() -> "Image uploaded successfully.".equals(dialogMessage()));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(photos.isFinishing());

		ImageForShopActivity again = tap(outlet, R.id.btnImageForShop, ImageForShopActivity.class);
		RecyclerView list = again.findViewById(R.id.recyclerView);
		// The reopened grid fills from the server, so the test waits for the single uploaded
		// photo.
		waitUntil(() -> list.getAdapter().getItemCount() == 1);
		row(list, 0).findViewById(R.id.iv_image_shop).performClick();
		ImageDetailActivity full = launch(ImageDetailActivity.class, shadowOf(again).getNextStartedActivity());
		// The counter shows the first of one picture.
		assertEquals("1 / 1", ((TextView) full.findViewById(R.id.txtCount)).getText().toString());
		// the picture arrives from the server and replaces the progress bar
		View progress = full.findViewById(R.id.progressBar);
		settle(() -> progress.getVisibility() == View.GONE);
		// Glide fades from the picture the page set to the same picture
		assertTrue(((TransitionDrawable) ((ImageView) full.findViewById(R.id.photoView)).getDrawable()).getDrawable(1) instanceof GlideDrawable);

		// The first row of the reopened list removes the photo on the server.
		row(list, 0).findViewById(R.id.btnRemoveImg).performClick();
		waitUntil(() -> "Image deleted successfully.".equals(dialogMessage()));
		assertEquals(0, list.getAdapter().getItemCount());
		// A fresh screen loads from the server, proving the delete took effect there and not just
		// in the list.
		RecyclerView reloaded = tap(outlet, R.id.btnImageForShop, ImageForShopActivity.class).findViewById(R.id.recyclerView);
		settle();
		assertEquals(0, reloaded.getAdapter().getItemCount());
	}


	@Test
	public void visitCardFromGalleryShowsInOutletEditor() throws Exception {
		// The Gallery provider is registered under authority "media" so MediaStore image URIs
		// resolve to it; its path points at the file written below.
		Robolectric.setupContentProvider(Gallery.class, "media");
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.jpg");
		Gallery.path = picked.getAbsolutePath();
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		NewRetailerAction outlet = openOutlet("O301", "Laxmi General Stores");
		ImageForVisitCardActivity cards = tap(outlet, R.id.btnImageForVisitCard, ImageForVisitCardActivity.class);
		settle();
		cards.findViewById(R.id.iv_image_icon).performClick();
		chooseItem("Choose from Gallery");
		Intent pick = shadowOf(cards).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(cards).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7")));
		cards.findViewById(R.id.tv_submit_image).performClick();
		waitUntil(() -> "Image uploaded successfully.".equals(dialogMessage()));

		AddOutLetActivity edit = tap(openOutlet("O301", "Laxmi General Stores"), R.id.btnEditRetailer, AddOutLetActivity.class);
		RecyclerView shown = edit.findViewById(R.id.recyclerVisitCardImage);
		// The editor shows the visiting card and no shop photos for O301.
		assertEquals(1, shown.getAdapter().getItemCount());
		assertEquals(0, ((RecyclerView) edit.findViewById(R.id.recyclerShopImage)).getAdapter().getItemCount());
		row(shown, 0).findViewById(R.id.iv_image_shop).performClick();
		// Tapping the card opens the full-size viewer; only its class is checked.
		assertEquals(ImageDetailActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		row(shown, 0).findViewById(R.id.btnRemoveImg).performClick();
		waitUntil(() -> "Image deleted successfully.".equals(dialogMessage()));
		assertEquals(0, shown.getAdapter().getItemCount());
		settle();
	}

	@Test
	public void potentialIsAddedAndListed() {
		NewRetailerAction outlet = openOutlet("O103", "Gyan Kendra");
		PotentialListActivity list = tap(outlet, R.id.btnPotential, PotentialListActivity.class);
		settle();
		// The no-data view is visible before any potential exists.
		assertEquals(View.VISIBLE, list.findViewById(R.id.noDataFound).getVisibility());

		list.findViewById(R.id.btnHeaderRight).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		AddPotentialActivity add = launch(AddPotentialActivity.class, addIntent);
		RecyclerView types = add.findViewById(R.id.recyclerListView);
		// The add screen waits until three potential types arrive.
		waitUntil(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);
		add.findViewById(R.id.submitButton).performClick();
		// Submitting with no amount is refused with a toast.
		assertEquals("please fill at least one field", ShadowToast.getTextOfLatestToast());

		((EditText) row(types, 1).findViewById(R.id.et_potential_amount)).setText("25000");
		add.findViewById(R.id.submitButton).performClick();
		waitUntil(() -> "Potential added succesfully.".equals(dialogMessage()));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());
		// The result is handed back by hand so the list screen reloads its potentials.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		ExpandableListView batches = list.findViewById(R.id.expandableListView);
		waitUntil(() -> batches.getExpandableListAdapter() != null);
		ExpandableListAdapter shown = batches.getExpandableListAdapter();
		// One group containing one entry: the 25000 on type row 1.
		assertEquals(1, shown.getGroupCount());
		assertEquals(1, shown.getChildrenCount(0));
		View child = shown.getChildView(0, 0, true, null, batches);
		assertEquals("Drawing and art (yearly) 25000", ((TextView) child.findViewById(R.id.txtPotentialType)).getText() + " "
				+ ((TextView) child.findViewById(R.id.txtPotentialAmount)).getText());
	}

	@Test
	public void retailerClassIsShownAndChanged() {
		NewRetailerAction outlet = openOutlet("O303", "New India Stationery");
		AddRetailerClassActivity screen = tap(outlet, R.id.btnRetailerClass, AddRetailerClassActivity.class);
		Spinner classes = screen.findViewById(R.id.spinnerClass);
		// The spinner starts at position 3 once the server's current class is applied.
		waitUntil(() -> classes.getAdapter() != null && classes.getSelectedItemPosition() == 3);
		settle();
		assertEquals(4, classes.getAdapter().getCount());

		classes.setSelection(1);
		// Idling lets the selection listener run before Add is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btnAddClass).performClick();
		waitUntil(() -> "Retailer class updated.".equals(dialogMessage()));

		Spinner again = tap(outlet, R.id.btnRetailerClass, AddRetailerClassActivity.class).findViewById(R.id.spinnerClass);
		// Reopening shows the saved class at position 1.
		waitUntil(() -> again.getAdapter() != null && again.getSelectedItemPosition() == 1);
	}

	@Test
	public void retailer360ChartsSalesByCategory() {
		NewRetailerAction outlet = openOutlet("O101", "Shree Stationers");
		Retailer360ViewActivity view = tap(outlet, R.id.btnRetailer360, Retailer360ViewActivity.class);
		settle();
		view.findViewById(R.id.btnEDate).performClick();
		// Choosing an end date before any start date is refused.
		assertEquals("Please select Start Date", dialogMessage());
		pickMonth(view, R.id.btnSDate, 1, 2025);
		pickMonth(view, R.id.btnEDate, 12, 2024);
		// December 2024 before January 2025 is rejected as an end date.
		assertEquals("End Date is not valid.", dialogMessage());
		pickMonth(view, R.id.btnEDate, 3, 2025);
		assertEquals("01/2025 03/2025", ((Button) view.findViewById(R.id.btnSDate)).getText() + " " + ((Button) view.findViewById(R.id.btnEDate)).getText());
		assertEquals("[Notebooks (450), Drawing (300)]", bars(view).toString());
		// 450 + 300 = 750, shown as a float.
		assertEquals("This Year: 750.0", ((TextView) view.findViewById(R.id.txtTotalCur)).getText().toString());

		view.findViewById(R.id.btnQty).performClick();
		// Quantity mode, then compare: the bars show units, and the previous year's total is 0.
		view.findViewById(R.id.ckCompare).performClick();
		assertEquals("[Notebooks (10), Drawing (5)]", bars(view).toString());
		assertEquals("Previous Year: 0.0", ((TextView) view.findViewById(R.id.txtTotalPre)).getText().toString());

		view.findViewById(R.id.btnPeiChart).performClick();
		// The charts need a measured size before they draw.
		idleLayout(view);
		PieChart pie = view.findViewById(R.id.pieChartCurrent);
		Canvas canvas = new Canvas();
		pie.draw(canvas);
		List<Float> slices = new ArrayList<>();
		// The shadow canvas records each arc drawn; Notebooks 10 of 15 gives 10/15 x 360 = 240
		// degrees, and Drawing 5 gives 120.
		for (int i = 0; i < shadowOf(canvas).getArcPaintHistoryCount(); i++) {
			slices.add(shadowOf(canvas).getDrawnArc(i).sweepAngle);
		}
		// the slices drawn, in degrees: Notebooks (10), Drawing (5)
		assertEquals("[240.0, 120.0]", slices.toString());

		view.findViewById(R.id.btnBarChart).performClick();
		idleLayout(view);
		ListView barList = view.findViewById(R.id.listBarView);
		barList.performItemClick(null, 0, 0);
		Intent drill = shadowOf(view).getNextStartedActivity();
		// The drill-down is another Retailer360ViewActivity, launched with the intent the bar
		// click started.
		Retailer360ViewActivity products = launch(Retailer360ViewActivity.class, drill);
		idleLayout(products);
		// Drilling into Notebooks lists its products, here Long Book with 10.
		assertEquals("[Long Book 200 pages (10)]", bars(products).toString());
	}

	private static void pickMonth(Activity screen, int button, int month, int year) {
		screen.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(month);
		((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(year);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	private static void idleLayout(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// An exact 1080 x 1920 size is forced, then the main looper is idled so posted redraws
		// run.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bar titles of the chart page shown. */
	private static List<String> bars(Activity screen) {
		idleLayout(screen);
		ListView list = screen.findViewById(R.id.listBarView);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds every row fresh, so rows off screen are read as well.
			View bar = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) bar.findViewById(R.id.txtCategoryTitle)).getText().toString());
		}
		return titles;
	}

	private static View row(RecyclerView list, int position) {
		// measure(0, 0) is UNSPECIFIED on both axes; the layout at 1000 x 1000 binds holders for
		// the rows that fit, and any other position returns null.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
