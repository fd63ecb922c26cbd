/*
 * Exercises the app's settings screens under Robolectric against a fake server whose JSON state
 * (server.state()) supplies the expected values and records what the app sent. Each test launches
 * a screen, clicks a control, waits with waitUntil for the asynchronous work, then compares what
 * the app kept (shared preferences, Room tables, the NavneetApp item list, dialogs and toasts)
 * with that state. Tests that change the shared server user put it back in a finally block, so a
 * failing assertion does not leave a changed password or profile for the tests that follow.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.layout.LoginActivity;
import com.jalsalio.navneet.layout.NewSettingActivity;
import com.jalsalio.navneet.layout.ProfileActivity;
import com.jalsalio.navneet.layout.SettingActivity;
import com.jalsalio.navneet.layout.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

	/**
	 * Runs before each test; updateRequired is set true here so the profile test can later wait
	 * for the app to clear it and know the data it reads came after that refresh.
	 */
	@Before
	public void signedIn() {
		loggedIn();
		likeADevice();
		AppConstants.updateRequired = true;
	}

	/**
	 * The first entry of the server's users array, the account these tests sign in as and edit; it
	 * is the live JSON object, so changes to it reach the server state directly.
	 */
	private static JsonObject user() {
		return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/**
	 * Robolectric only records the intent a click would start, so this checks that the recorded
	 * intent names the expected screen and then launches that screen with the same intent, keeping
	 * any extras the settings screen put on it.
	 */
	private static <T extends Activity> T openFromSettings(int item, Class<T> screen) {
		NewSettingActivity settings = launch(NewSettingActivity.class, new Intent());
		settings.findViewById(item).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return launch(screen, started);
	}

	/**
	 * Depth-first search in child order that returns the first Button whose text equals the label
	 * exactly, or null when none matches; used where the button is found by its visible text
	 * rather than by an id.
	 */
	private static Button buttonLabelled(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = buttonLabelled(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}


	@Test
	public void changePasswordChangesTheLogin() {
		// The finally block puts the old password back on the server record even when an assertion
		// fails, so later logins with se01pass still work.
		try {
			UserProfileActivity change = openFromSettings(R.id.txtChange, UserProfileActivity.class);
			assertEquals("Ravi Kumar", ((TextView) change.findViewById(R.id.txtUserFullname)).getText().toString());
			Button submit = buttonLabelled(change.getWindow().getDecorView(), "Change Password");
			EditText old = change.findViewById(R.id.editOldPassword), fresh = change.findViewById(R.id.editNewPassword),
					confirm = change.findViewById(R.id.editConfirmPassword);

			// The old password is left empty, so only the empty-field check can fire.
			fresh.setText("new1");
			confirm.setText("new1");
			submit.performClick();
			assertEquals("Please enter old and new password!", dialogMessage());
			press(DialogInterface.BUTTON_POSITIVE);

			// The old password is now given but the confirmation differs, so the mismatch check
			// fires next.
			old.setText("se01pass");
			confirm.setText("new2");
			submit.performClick();
			assertEquals("New Password and Confirm Password does not match!", dialogMessage());
			press(DialogInterface.BUTTON_POSITIVE);

			// With all three fields valid the request goes to the server and the answer arrives
			// later, hence the wait before reading the dialog.
			confirm.setText("new1");
			submit.performClick();
			waitUntil(() -> dialogMessage() != null);
			assertEquals("Password updated successfully.", dialogMessage());
			assertEquals("", old.getText().toString());
			press(DialogInterface.BUTTON_POSITIVE);

			// the next login needs the new password
			assertEquals("Invalid user name or password", logIn("se01pass"));
			// No alert means the login went on to the next screen, so the server now takes the new
			// password.
			assertNull(logIn("new1"));
		} finally {
			user().addProperty("pwd", "se01pass");
		}
	}

	/** The alert a login shows, or null when it went on to the home screen. */
	private static String logIn(String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.editUserName)).setText("se01");
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		// Clears activities recorded by earlier launches, so the wait below reacts only to a
		// screen this login starts.
		shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.btnLogin).performClick();
		// Stops at whichever comes first: an alert (rejected login) or a started activity
		// (accepted login).
		waitUntil(() -> dialogMessage() != null || nextStarted(login) != null);
		String shown = dialogMessage();
		if (shown != null) {
			press(DialogInterface.BUTTON_POSITIVE);
		}
		return shown;
	}

	@Test
	public void profileEditsMobileEmailAndPhoto() throws Exception {
		// A deep copy of the whole record, restored at the end, because this test changes the
		// mobile number, email and photo together.
		JsonObject before = user().deepCopy();
		try {
			ProfileActivity profile = openFromSettings(R.id.txtViewProfile, ProfileActivity.class);
			EditText mobile = profile.findViewById(R.id.editMobile), email = profile.findViewById(R.id.editEmail);
			waitUntil(() -> mobile.getText().length() > 0);
			assertEquals("Ravi Kumar (SAP1001)", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
			assertEquals("9820011111 ravi.kumar@example.com", mobile.getText() + " " + email.getText());

			// a new photo from the gallery
			File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.jpg");
			// Creates the pictures directory, which ImageIO.write needs before it can create the
			// file.
			picked.getParentFile().mkdirs();
			// A real 40 by 40 JPEG, so the picked image can be decoded.
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", picked);
			Gallery.path = picked.getPath();
			// Registers Gallery under the authority media, the authority of the URI handed back as
			// the pick result below.
			Robolectric.setupContentProvider(Gallery.class, "media");
			profile.findViewById(R.id.txtEditImg).performClick();
			((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
			ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
			// Answers the pick request as if the user had chosen that image.
			shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

			mobile.setText("9820022222");
			email.setText("ravi.k@example.com");
			profile.findViewById(R.id.btnUpdate).performClick();
			waitUntil(() -> "Profile updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
			String photo = user().get("photo").getAsString();
			assertTrue(photo, photo.startsWith("profile-se01-"));
			JsonArray uploads = server.state().getAsJsonArray("uploads");
			// The last entry of uploads is the newest, the one this update made.
			JsonObject upload = uploads.get(uploads.size() - 1).getAsJsonObject();
			// The three upload fields are joined so one assertion checks them all against the
			// photo name the server stored.
			assertEquals(photo + " Profile se01", upload.get("filename").getAsString() + " " + upload.get("Image_For").getAsString() + " " + upload.get("un").getAsString());

			// the profile then shows the change
			ProfileActivity again = launch(ProfileActivity.class, new Intent());
			// Waiting also for updateRequired to turn false, after signedIn set it true, ensures
			// the fields show data loaded after the update.
			waitUntil(() -> ((EditText) again.findViewById(R.id.editMobile)).getText().length() > 0 && !AppConstants.updateRequired);
			assertEquals("9820022222 ravi.k@example.com", ((EditText) again.findViewById(R.id.editMobile)).getText() + " "
					+ ((EditText) again.findViewById(R.id.editEmail)).getText());
		} finally {
			JsonArray users = server.state().getAsJsonArray("users");
			users.set(0, before);
		}
	}

	@Test
	public void updateStoresTheCatalogueInTheApp() {
		NavneetApp app = (NavneetApp) RuntimeEnvironment.getApplication();
		// Starting from an empty list means the wait below passes only once the update has filled
		// it.
		app.setItems(new ArrayList<>());
		NewSettingActivity settings = launch(NewSettingActivity.class, new Intent());
		settings.findViewById(R.id.txtUpdate).performClick();
		waitUntil(() -> app.getItems().size() > 0);
		// Both lists list category/product/price in order, so list equality also checks the order;
		// the server's price field is held by the app under amt, and a category's products under
		// listpord.
		List<String> expected = new ArrayList<>(), held = new ArrayList<>();
		for (JsonElement c : server.state().getAsJsonArray("categories")) {
			for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
				expected.add(c.getAsJsonObject().get("cat").getAsString() + "/" + p.getAsJsonObject().get("pid").getAsString() + "/" + p.getAsJsonObject().get("price").getAsString());
			}
		}
		for (HashMap<String, Object> category : app.getItems()) {
			for (Object p : (List<?>) category.get("listpord")) {
				held.add(category.get("cat") + "/" + ((HashMap<?, ?>) p).get("pid") + "/" + ((HashMap<?, ?>) p).get("amt"));
			}
		}
		assertEquals(expected, held);
	}

	private static List<String> rows(String sql) {
		// Opens the database file the app uses, by name; main-thread queries are allowed because
		// the test calls this on the main thread. A new instance is built and closed on each call.
		SEDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), SEDatabase.class, "eSenseSFAS-db").allowMainThreadQueries().build();
		SupportSQLiteDatabase sqlite = db.getOpenHelper().getReadableDatabase();
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = sqlite.query(sql)) {
			while (cursor.moveToNext()) {
				// Only the first two columns are read, as strings, joined by a space, so every
				// query here selects exactly two columns.
				rows.add(cursor.getString(0) + " " + cursor.getString(1));
			}
		}
		db.close();
		return rows;
	}

	@Test
	public void updateRetailReplacesTheOfflineRoutesAndRetailers() {
		// Expected retailers are grouped route by route in server order; an outlet whose rtid
		// matches no route is never added.
		List<String> routes = new ArrayList<>(), outlets = new ArrayList<>();
		for (JsonElement r : server.state().getAsJsonArray("routes")) {
			routes.add(r.getAsJsonObject().get("rtid").getAsString() + " " + r.getAsJsonObject().get("rt").getAsString());
			for (JsonElement o : server.state().getAsJsonArray("outlets")) {
				if (o.getAsJsonObject().get("rtid").equals(r.getAsJsonObject().get("rtid"))) {
					outlets.add(r.getAsJsonObject().get("rtid").getAsString() + " " + o.getAsJsonObject().get("outid").getAsString());
				}
			}
		}
		NewSettingActivity settings = launch(NewSettingActivity.class, new Intent());
		// twice: the second download replaces the first
		for (int i = 0; i < 2; i++) {
			settings.findViewById(R.id.txtUpdateRetail).performClick();
			// The retailer count must come back to exactly the outlet count; if the second
			// download appended rows instead of replacing them, the count would stay at twice that
			// and the final comparisons would fail.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && rows("SELECT root_id, outid FROM Retailer").size() == outlets.size());
		}
		assertEquals(routes, rows("SELECT rtid, rt FROM Route ORDER BY id"));
		assertEquals(outlets, rows("SELECT root_id, outid FROM Retailer ORDER BY retId"));
	}

	@Test
	public void olderSettingsRefreshMasterDataAndSelectionMode() {
		SettingActivity setting = launch(SettingActivity.class, new Intent());
		// Mode 0 is MODE_PRIVATE; the test reads the same preferences file the screen writes to.
		SharedPreferences stored = setting.getSharedPreferences(AppConstants.settingKey, 0);

		// an unknown user gets no products
		SessionPreferences.setUserName("nobody");
		setting.findViewById(R.id.btnUpdateProduct).performClick();
		// Waits for a dialog to appear and then close, since no stored key marks the end of a
		// request that yields nothing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(stored.getString("ProductId", null));
		// The real user name is restored before the requests that must succeed.
		SessionPreferences.setUserName("se01");

		setting.findViewById(R.id.btnUpdateExpenseType).performClick();
		waitUntil(() -> stored.contains("ExpenseId"));
		setting.findViewById(R.id.btnUpdateSchema).performClick();
		waitUntil(() -> stored.contains("SchemeId"));
		setting.findViewById(R.id.btnUpdateProduct).performClick();
		waitUntil(() -> stored.contains("ProductId"));
		// Lists are stored as #-joined values in server order; for example exid values 3 and 5
		// must be stored as 3#5.
		assertEquals(joined("expenseTypes", "exid") + " " + joined("expenseTypes", "exnm"), stored.getString("ExpenseId", "") + " " + stored.getString("ExpenseName", ""));
		assertEquals(joined("schemes", "scid") + " " + joined("schemes", "scn"), stored.getString("SchemeId", "") + " " + stored.getString("SchemeName", ""));
		List<String> ids = new ArrayList<>(), names = new ArrayList<>(), prices = new ArrayList<>();
		for (JsonElement c : server.state().getAsJsonArray("categories")) {
			for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
				ids.add(p.getAsJsonObject().get("pid").getAsString());
				names.add(p.getAsJsonObject().get("prd").getAsString());
				prices.add(p.getAsJsonObject().get("price").getAsString());
			}
		}
		// Products are flattened across all categories, in category order, to match the three
		// stored lists.
		assertEquals(String.join("#", ids) + " " + String.join("#", names) + " " + String.join("#", prices),
				stored.getString("ProductId", "") + " " + stored.getString("ProductName", "") + " " + stored.getString("ProductAmt", ""));

		setting.findViewById(R.id.btnProductSelectioMode).performClick();
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		// The same dialog stays usable: position 1 selects by name, then position 0 switches back
		// to selection by id.
		modes.getListView().performItemClick(null, 1, 1);
		assertEquals(AppConstants.nameKey, stored.getString("ModeOfSelection", ""));
		modes.getListView().performItemClick(null, 0, 0);
		assertEquals(AppConstants.idKey, stored.getString("ModeOfSelection", ""));
	}


	/**
	 * Joins one field of every object in the named server array with #, in array order; an empty
	 * array gives an empty string.
	 */
	private static String joined(String list, String key) {
		List<String> values = new ArrayList<>();
		for (JsonElement e : server.state().getAsJsonArray(list)) {
			values.add(e.getAsJsonObject().get(key).getAsString());
		}
		return String.join("#", values);
	}
}
