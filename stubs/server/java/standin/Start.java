/*
 * The start (README): does the host's part. It starts the stand-in server (HTTPS and FTP), points the app at it,
 * starts the manifest's launcher activity under Robolectric with the permissions it asks for
 * granted, as a user would grant them, and prints what the first screen shows.
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.util.FtpUploadHelper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(ApacheHttpRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(StandInServer.SEED);
		host(server);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("server: " + server.baseUrl());
		System.out.println("screen: " + launcher.getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start-screen.png");
		server.stop();
	}

	/**
	 * The host's part before any screen: points the app at the stand-in (HTTPS and FTP), starts the
	 * manifest's providers as a new process does, and grants the permissions the app asks for.
	 */
	public static void host(StandInServer server) {
		AppConstants.baseUrl = server.baseUrl();
		FtpUploadHelper.host = "127.0.0.1";
		FtpUploadHelper.port = server.ftpPort();
		// Robolectric starts no providers, and keeps the libraries' start-up singletons from one test to the next
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalsalio.navneet.firebaseinitprovider");
		ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
		Robolectric.setupContentProvider(InitializationProvider.class, "com.jalsalio.navneet.androidx-startup");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	/** Each shown text view (buttons and fields too) with its text or hint. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "hint \"" + text.getHint() + "\"";
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
