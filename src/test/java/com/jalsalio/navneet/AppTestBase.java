package com.jalsalio.navneet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApacheHttpRobolectricTestRunner;
import standin.Start;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the stand-in server, one server for the whole run. */
@RunWith(ApacheHttpRobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer server;

	static {
		// Retrofit picks its platform once, by the VM's name: on a device (Dalvik) it hands callbacks to the main
		// thread; on the test JVM it would call them on OkHttp's threads, where the screens' dialogs can't be shown.
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) {
			server = new StandInServer(StandInServer.SEED);
		}
		// each test as a new start of the app
		Start.host(server);
		// as on a device, starting an activity that the manifest lacks fails; the device's own apps take the rest
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		deviceApps();
	}

	/** What a device's camera, gallery, browser, maps, dialer, package installer and permission dialog answer. */
	private static void deviceApps() {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName deviceApp = new ComponentName("android.device", "android.device.App");
		ComponentName permissionDialog = new ComponentName(packages.getPermissionControllerPackageName(), "android.device.PermissionDialog");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addAction(Intent.ACTION_CALL);
		for (String scheme : new String[] {"http", "https", "market", "tel"}) {
			links.addDataScheme(scheme);
		}
		IntentFilter files = new IntentFilter(Intent.ACTION_VIEW);
		files.addAction(Intent.ACTION_PICK);
		files.addDataScheme("content");
		files.addDataScheme("file");
		IntentFilter typedFiles = new IntentFilter(files);
		try {
			typedFiles.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(packages).addActivityIfNotPresent(deviceApp);
		for (IntentFilter filter : new IntentFilter[] {capture, links, files, typedFiles}) {
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(packages).addIntentFilterForActivity(deviceApp, filter);
		}
		IntentFilter permissions = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
		permissions.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(packages).addActivityIfNotPresent(permissionDialog);
		shadowOf(packages).addIntentFilterForActivity(permissionDialog, permissions);
	}

	/** The session that a successful login of the seeded sales executive leaves behind. */
	protected static void loggedIn() {
		SessionPreferences.setUserName("se01");
		SessionPreferences.setPassword("se01pass");
		SessionPreferences.setPreference(AppConstants.fullNameKey, "Ravi Kumar");
		SessionPreferences.setDesignation("SE");
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		return controller.setup().get();
	}

	/** Lets background work (HTTP on AsyncTask threads) finish while the main looper runs. */
	protected static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Like waitUntil, but lets the clock run on too: screens lay out (spinners report selections on layout) and delayed work runs. */
	protected static void settle(BooleanSupplier done) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/** Waits until no request's loading dialog is up, the clock running on. */
	protected static void settle() {
		settle(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** A row of a list as its adapter binds it (without laying the list out). */
	protected static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder;
	}

	/** The message of the newest alert on screen (not a progress dialog), or null. */
	protected static String dialogMessage() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				View message = dialog.findViewById(android.R.id.message);
				return message instanceof TextView ? ((TextView) message).getText().toString() : null;
			}
		}
		return null;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** FileProvider keeps the roots it first resolved in a static cache: each test has its own folders. */
	@Before
	public void forgetFileProviderRoots() {
		((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
	}

	/**
	 * What a device has and Robolectric lacks, for screens that take pictures or check the network type:
	 * public folders (DCIM) under the external storage, and network type names.
	 */
	protected static void likeADevice() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		for (android.net.NetworkInfo info : network.getAllNetworkInfo()) {
			org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** Picks a date in the date picker that tapping the button opens (month 1-12). */
	protected static void pickDate(View button, int day, int month, int year) {
		button.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the newest alert. */
	protected static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media store, as far as a gallery pick reads it: the picked image's file. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
