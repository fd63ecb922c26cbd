/*
 * Exercises the notification list and detail, the new-version download, the messages page, product
 * rating and push handling against the server's replies. Helpers reach screens the way a user
 * does: log in, open home, tap a drawer entry and launch the intent it started. Started intents
 * are read from the application's queue, and each read removes one, so helpers drain or consume
 * them in order. For the download, the test plays the device's part: it fetches the queued
 * request, marks it successful, registers a package archive and delivers the completion broadcast.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.jalsalio.navneet.layout.DisRecOrderDetailActivity;
import com.jalsalio.navneet.layout.ImageViewActivity;
import com.jalsalio.navneet.layout.LeaveApplyActivity;
import com.jalsalio.navneet.layout.LoginActivity;
import com.jalsalio.navneet.layout.MessagesActivity;
import com.jalsalio.navneet.layout.NotificationDetailActivity;
import com.jalsalio.navneet.layout.NotificationListActivity;
import com.jalsalio.navneet.layout.RatingProductListActivity;
import com.jalsalio.navneet.layout.RatingSubmitActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;
import com.jalsalio.navneet.util.MyFirebaseMessagingService;
import com.jalsalio.navneet.util.MyWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next screen the app started (taken off the queue), or null. */
	private static Intent started() {
		// Reads the application-wide queue, so it sees starts made from any screen or from the
		// application context.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static UserHomeActivity home() {
		loggedIn();
		UserHomeActivity home = launch(UserHomeActivity.class, new Intent());
		// Drains every start the home screen made on launch, so the next started() returns only
		// what the test's own tap opened.
		while (started() != null) {
			// what the home screen opened by itself is not under test here
		}
		return home;
	}

	/** Taps a drawer entry and returns the screen it opened (the menu acts 150 ms after the tap). */
	private static Intent fromDrawer(Activity screen, String title) {
		ListView menu = screen.findViewById(R.id.listMenuItems);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each row is built from the adapter to read its title, and that row view is passed to
			// the click.
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.txtMenuTitle)).getText().toString())) {
				menu.performItemClick(row, i, i);
				// Advancing the main looper 200 ms covers the 150 ms delay, so the opened screen
				// is queued before it is read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return started();
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	/** The row view of a list, laid out as on screen. */
	private static View row(ListView list, int position) {
		// An exact 480 by 1600 layout creates the child views; a position maps to a child by
		// subtracting the first visible position, so it must be on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The style a row's title is drawn in (no typeface set means normal). */
	private static int titleStyle(View row) {
		Typeface face = ((TextView) row.findViewById(R.id.txtNotiTtl)).getTypeface();
		return face == null ? Typeface.NORMAL : face.getStyle();
	}

	/** True once the image view shows a picture the server sent (64 px wide), not the placeholder. */
	private static boolean showsServedPicture(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	/**
	 * Each call goes through a new home screen and a new list launch, so the rows are loaded
	 * afresh.
	 */
	private static NotificationListActivity notificationList() {
		Intent open = fromDrawer(home(), "Notification");
		assertOpens(NotificationListActivity.class, open);
		return launch(NotificationListActivity.class, open);
	}

	/** Picks the type and subtype tabs and waits for the list of that subtype. */
	private static ListView pick(NotificationListActivity screen, int type, int subtype, int rows) {
		TabLayout types = screen.findViewById(R.id.tabTypeLayout);
		// The type tabs come from the server; three are expected.
		waitUntil(() -> types.getTabCount() == 3);
		// the first type's list is loading: its reply would replace the picked one's
		settle();
		types.getTabAt(type).select();
		ListView list = screen.findViewById(R.id.simpleListView);
		waitUntil(() -> list.getCount() > 1);
		((TabLayout) screen.findViewById(R.id.tabSubTypeLayout)).getTabAt(subtype).select();
		// The exact count is 1 + rows, so row 0 is not a notification: a subtype with two
		// notifications gives three rows.
		waitUntil(() -> list.getCount() == 1 + rows);
		return list;
	}

	/** Taps a notification row and opens the detail screen the app starts. */
	private static NotificationDetailActivity openNotification(ListView list, int position) {
		// Unread rows start the detail only after a delay, hence the wait; it watches the list's
		// own screen, and the intent is then taken from the application queue.
		list.performItemClick(row(list, position), position, position);
		waitUntil(() -> nextStarted((Activity) list.getContext()) != null);
		Intent detail = started();
		assertOpens(NotificationDetailActivity.class, detail);
		return launch(NotificationDetailActivity.class, detail);
	}

	// Drawer "Notification": type and subtype tabs, the list with pictures, opening one marks it read.
	@Test
	public void browseNotificationsAndMarkRead() {
		// Type tab 0, subtype tab 0 has two notifications, at positions 1 and 2.
		NotificationListActivity screen = notificationList();
		ListView list = pick(screen, 0, 0, 2);
		TabLayout types = screen.findViewById(R.id.tabTypeLayout);
		assertEquals("Orders", types.getTabAt(1).getText().toString());
		assertEquals("Announcement", ((TabLayout) screen.findViewById(R.id.tabSubTypeLayout)).getTabAt(0).getText().toString());

		View unread = row(list, 1);
		assertEquals("Sales meet on Friday", text(unread, R.id.txtNotiTtl));
		assertEquals("03/02/2025", text(unread, R.id.txtDate));
		// Unread titles are bold and read ones normal.
		assertEquals(Typeface.BOLD, titleStyle(unread));
		assertEquals(Typeface.NORMAL, titleStyle(row(list, 2)));
		// The row's picture arrives after the list shows, so the test waits for the served
		// 64-pixel bitmap.
		waitUntil(() -> showsServedPicture(row(list, 1).findViewById(R.id.imgNotiImage)));

		NotificationDetailActivity detail = openNotification(list, 1);
		assertEquals("Sales meet on Friday", text(detail, R.id.txtNotiTtl));
		// This notification has no action, so its button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btnNotificationAction).getVisibility());

		// the server keeps it read: the list opened again shows it in normal type
		ListView again = pick(notificationList(), 0, 0, 2);
		assertEquals(Typeface.NORMAL, titleStyle(row(again, 1)));
	}

	// An already read notification opens at once; an HTML body shows in the web view instead of the text.
	@Test
	public void readNotificationOpensDirectlyWithHtmlBody() {
		ListView list = pick(notificationList(), 0, 0, 2);
		// Row 2 is already read, so the tap starts the detail at once, with no wait, unlike
		// openNotification.
		list.performItemClick(row(list, 2), 2, 2);
		Intent open = started();
		assertOpens(NotificationDetailActivity.class, open);
		NotificationDetailActivity detail = launch(NotificationDetailActivity.class, open);
		WebView body = detail.findViewById(R.id.webViewHtmlMsg);
		// The HTML body reaches the web view through loadDataWithBaseURL, while the picture is
		// hidden and the plain text view is left empty.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<b>closed</b>"));
		assertEquals(View.GONE, detail.findViewById(R.id.imagNotiImage).getVisibility());
		assertEquals("", text(detail, R.id.txtNotiMessage));
	}

	// A notification's detail and its action: the order (type 2/2) and the product rating list (4/6).
	@Test
	public void notificationActionsOpenOrderAndRating() {
		NotificationListActivity screen = notificationList();
		// Type tab 1, subtype tab 0 holds one order notification.
		NotificationDetailActivity order = openNotification(pick(screen, 1, 0, 1), 1);
		assertEquals("Order 5001 received", text(order, R.id.txtNotiTtl));
		assertEquals("11/01/2025", text(order, R.id.txtNotiDate));
		assertEquals("Mumbai Book Depot received your order 5001.", text(order, R.id.txtNotiMessage));
		Button view = order.findViewById(R.id.btnNotificationAction);
		assertEquals("View", view.getText().toString());
		// View opens the order screen with the notification's order number as order_id.
		view.performClick();
		Intent orderScreen = started();
		assertOpens(DisRecOrderDetailActivity.class, orderScreen);
		assertEquals("5001", orderScreen.getStringExtra("order_id"));

		// The same list screen is reused: picking type tab 2 replaces its rows with that type's.
		NotificationDetailActivity product = openNotification(pick(screen, 2, 0, 1), 1);
		assertEquals("New: Drawing Book A4", text(product, R.id.txtNotiTtl));
		waitUntil(() -> showsServedPicture(product.findViewById(R.id.imagNotiImage)));
		product.findViewById(R.id.btnNotificationAction).performClick();
		// The product notification's action opens the rating list.
		assertOpens(RatingProductListActivity.class, started());
	}

	private static NotificationDetailActivity newVersionNotification() {
		// the update's address on this machine
		AppConstants.apkDownloadUrl = server.baseUrl() + "acme_live.apk";
		// likeADevice is applied before the list opens, so the detail screen is created under it.
		likeADevice();
		// Type tab 2, subtype tab 1 holds the new-version notification; its action reads Download
		// App.
		NotificationDetailActivity detail = openNotification(pick(notificationList(), 2, 1, 1), 1);
		Button download = detail.findViewById(R.id.btnNotificationAction);
		assertEquals("Download App", download.getText().toString());
		return detail;
	}

	/** What the device does for the queued download: fetches it, marks it done and says so. */
	private static File deviceDownloads(Activity screen, String archivePackage) throws Exception {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
		// Exactly one request must be queued, for the download address, with its destination in
		// the public Downloads folder under the file's own name.
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(AppConstants.apkDownloadUrl, request.getUri().toString());
		File target = new File(request.getDestination().getPath());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "acme_live.apk"), target);
		// The request's URL is fetched and copied to the destination here, doing the transfer the
		// device would do; Files.copy throws if the file already exists, so the target must be
		// absent beforehand.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, target.toPath());
		}
		assertTrue(target.length() > 0);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The package name registered for the archive at that path decides the outcome: the app's
		// own package is installed, another is refused.
		PackageInfo archive = new PackageInfo();
		archive.packageName = archivePackage;
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);
		// a device hands a receiver the context it was registered on (the screen); Robolectric's broadcast would not
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (registered.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// Only receivers registered for download completion are called, each with the
				// screen as its context.
				registered.broadcastReceiver.onReceive(screen, complete);
			}
		}
		return target;
	}

	// Notification 4/8 "Download App": DownloadManager fetches the APK the server serves, then the installer opens.
	@Test
	public void newVersionNotificationDownloadsAndInstalls() throws Exception {
		NotificationDetailActivity detail = newVersionNotification();
		detail.findViewById(R.id.btnNotificationAction).performClick();
		File apk = deviceDownloads(detail, app().getPackageName());
		// The toast names the downloaded path, and the installer's view intent follows.
		assertEquals("File downloaded: " + apk.getPath(), ShadowToast.getTextOfLatestToast());
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's Uri comes from a content provider with this authority rather than a
		// file path.
		assertEquals("androidx.multidex.provider", install.getData().getAuthority());
	}

	// A downloaded archive of another app is not installed.
	@Test
	public void downloadOfAnotherAppIsNotInstalled() throws Exception {
		NotificationDetailActivity detail = newVersionNotification();
		detail.findViewById(R.id.btnNotificationAction).performClick();
		deviceDownloads(detail, "com.example.other");
		// An archive of another package is refused with a toast and nothing is started.
		assertEquals("Downloaded file could not be verified", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	// Home tile Messages: the server's HTML page in the web view; the header button opens leave.
	@Test
	public void messagesShowInWebView() {
		likeADevice();
		UserHomeActivity home = home();
		// The Messages tile opens the messages screen.
		home.findViewById(R.id.btnMessages).performClick();
		Intent open = started();
		assertOpens(MessagesActivity.class, open);
		MessagesActivity messages = launch(MessagesActivity.class, open);
		WebView page = messages.findViewById(R.id.webView);
		// The page arrives from the server after launch, so the test waits for the web view's
		// first load.
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Collect the pending cheque from Shree Stationers."));
		assertTrue(html.contains("Head Office"));
		// The header's right button opens leave apply.
		messages.findViewById(R.id.btnHeaderRight).performClick();
		assertOpens(LeaveApplyActivity.class, started());
	}

	/**
	 * Each call goes through a new home screen and the drawer's New Product entry, and waits for
	 * the two products the server lists.
	 */
	private static RatingProductListActivity productList() {
		Intent open = fromDrawer(home(), "New Product");
		assertOpens(RatingProductListActivity.class, open);
		RatingProductListActivity screen = launch(RatingProductListActivity.class, open);
		ListView list = screen.findViewById(R.id.simpleListView);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		return screen;
	}

	/**
	 * Product rows open the rating screen at once, so no wait is needed.
	 */
	private static RatingSubmitActivity openProduct(RatingProductListActivity screen, int position) {
		ListView list = screen.findViewById(R.id.simpleListView);
		list.performItemClick(row(list, position), position, position);
		Intent open = started();
		assertOpens(RatingSubmitActivity.class, open);
		return launch(RatingSubmitActivity.class, open);
	}

	// Drawer "New Product": story, downloaded images (opening the viewer), stars and remark, Submit; the list shows the rating.
	@Test
	public void rateNewProduct() {
		RatingProductListActivity screen = productList();
		ListView list = screen.findViewById(R.id.simpleListView);
		assertEquals("Drawing Book A4", text(row(list, 0), R.id.txtItemText));
		RatingSubmitActivity rate = openProduct(screen, 0);
		assertEquals("Drawing Book A4", text(rate, R.id.txtProductName));
		assertEquals("A4 drawing book, 40 sheets of 120 gsm paper", text(rate, R.id.txtProductDesc));
		// The product's story is shown as HTML in the web view.
		assertTrue(shadowOf((WebView) rate.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Thick paper"));

		// Product images are saved to a fixed folder on external storage, named after the product
		// code and image name; the wait covers both the back image being written and the picture
		// being shown.
		File folder = new File(Environment.getExternalStorageDirectory(), "Navneet/SE");
		waitUntil(() -> new File(folder, "P21_p21_back.png").length() > 0 && showsServedPicture(rate.findViewById(R.id.imgProductView)));
		rate.findViewById(R.id.imgProductView).performClick();
		Intent viewer = started();
		assertOpens(ImageViewActivity.class, viewer);
		// Tapping the picture opens the viewer with local file paths, front image first, and the
		// pager holds both images.
		assertEquals(new File(folder, "P21_p21_front.png").getPath(), viewer.getStringArrayListExtra("imgUrls").get(0));
		ImageViewActivity pictures = launch(ImageViewActivity.class, viewer);
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.myfivepanelpager)).getAdapter().getCount());

		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3.5f);
		((EditText) rate.findViewById(R.id.editLeaveReson)).setText("Good paper");
		// The header's right button submits the 3.5 stars and the remark.
		rate.findViewById(R.id.btnHeaderRight).performClick();
		waitUntil(() -> "Rating subimted successfuly".equals(dialogMessage()));

		RatingProductListActivity reopened = productList();
		// After rating, the list title carries the rating, and reopening the product shows the
		// stored stars and remark.
		assertEquals("Drawing Book A4 (rated 3.5)", text(row(reopened.findViewById(R.id.simpleListView), 0), R.id.txtItemText));
		RatingSubmitActivity again = openProduct(reopened, 0);
		assertEquals(3.5f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("Good paper", text(again, R.id.editLeaveReson));
	}

	// A push with a notification payload shows a notification that opens login; a data payload runs MyWorker.
	@Test
	public void pushShowsNotificationAndRunsWorker() throws Exception {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

		// A bundle with gcm.n keys makes a RemoteMessage that carries a notification payload
		// (title and body) and no data.
		Bundle payload = new Bundle();
		payload.putString("from", "/topics/navneetSE");
		payload.putString("gcm.n.e", "1");
		payload.putString("gcm.n.title", "Navneet");
		payload.putString("gcm.n.body", "New message from your manager");
		service.onMessageReceived(new RemoteMessage(payload));
		Notification shown = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals(app().getString(R.string.default_notification_channel_id), shown.getChannelId());
		assertEquals(R.drawable.logo, shown.getSmallIcon().getResId());
		assertEquals("New message from your manager", shadowOf(shown).getContentText().toString());
		// A notification payload schedules no MyWorker run.
		assertTrue(WorkManager.getInstance(app()).getWorkInfosByTag(MyWorker.class.getName()).get().isEmpty());
		assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
		// The tap intent is one-shot and immutable.
		assertEquals(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, shadowOf(shown.contentIntent).getFlags());
		// Sending the pending intent opens login with CLEAR_TOP set.
		shown.contentIntent.send();
		Intent tap = started();
		assertOpens(LoginActivity.class, tap);
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// A message with only a push_key data entry is handed to WorkManager; the wait needs
		// exactly one MyWorker run, tagged with its class name, that has succeeded.
		service.onMessageReceived(new RemoteMessage.Builder("navneetSE@fcm.googleapis.com").addData("push_key", "messages").build());
		WorkManager work = WorkManager.getInstance(app());
		waitUntil(() -> {
			try {
				List<WorkInfo> runs = work.getWorkInfosByTag(MyWorker.class.getName()).get();
				return runs.size() == 1 && runs.get(0).getState() == WorkInfo.State.SUCCEEDED;
			} catch (Exception e) {
				// A failed lookup fails the test instead of being retried.
				throw new AssertionError(e);
			}
		});
		// The data message adds no notification: only the one from the first message is shown.
		assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).size());
	}

	// Login started with push_key (remembered user) logs in by itself and goes on to the messages.
	@Test
	public void pushKeyLogsInAndOpensMessages() {
		// Stores a remembered login in the preferences file the login screen reads, so it logs in
		// without typing.
		app().getSharedPreferences("Login_prefrence", Context.MODE_PRIVATE).edit()
				.putString("UserName", "se01").putString("Password", "se01pass").putBoolean("Islogin", true).commit();
		LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("push_key", "push_key"));
		waitUntil(() -> nextStarted(login) != null);
		// Settling first lets any further starts from login be queued, so they can be drained
		// below.
		settle();
		Intent home = started();
		assertOpens(UserHomeActivity.class, home);
		// push_key is passed on from login to home.
		assertTrue(home.hasExtra("push_key"));
		while (started() != null) {
			// a second login reply may have queued home again
		}
		// Home launched with push_key goes straight on to the messages screen.
		launch(UserHomeActivity.class, home);
		Intent messages = started();
		assertOpens(MessagesActivity.class, messages);
	}
}
