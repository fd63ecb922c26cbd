/*
 * Drives the login screen through its three outcomes. An empty password is refused at once with a
 * dialog. Wrong credentials are refused after the server replies and start no screen. Correct ones
 * with Remember checked open the home screen, store the user name, and make the next launch log in
 * without typing.
 */
package com.jalsalio.navneet;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsalio.navneet.layout.LoginActivity;
import com.jalsalio.navneet.layout.UserHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

	/**
	 * Launches a fresh login screen, fills both fields and the Remember box, then taps Login; the
	 * caller waits for whatever the tap leads to.
	 */
	private static LoginActivity typeAndLogin(String user, String password, boolean remember) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.editUserName)).setText(user);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		((CheckBox) login.findViewById(R.id.ckRemember)).setChecked(remember);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void logIn() {
		typeAndLogin("se01", "", false);
		assertEquals("Every Field are mendatory!", dialogMessage());

		LoginActivity refused = typeAndLogin("se01", "wrong", false);
		// The empty-field dialog from the first attempt is still the latest one, so the wait skips
		// it until the server's refusal replaces it.
		waitUntil(() -> dialogMessage() != null && !dialogMessage().contains("mendatory"));
		assertEquals("Invalid user name or password", dialogMessage());
		// A refused login must start no screen from that login activity.
		assertEquals(null, nextStarted(refused));

		LoginActivity login = typeAndLogin("se01", "se01pass", true);
		waitUntil(() -> nextStarted(login) != null);
		Intent home = nextStarted(login);
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		// A successful login leaves the user name in SessionPreferences for the screens that
		// follow.
		assertEquals("se01", SessionPreferences.getUserName());
		UserHomeActivity homeScreen = launch(UserHomeActivity.class, home);
		ListView menu = homeScreen.findViewById(R.id.listMenuItems);
		// The home screen built from the started intent lists 15 drawer entries for this user.
		assertEquals(15, menu.getAdapter().getCount());

		// remembered: the next launch logs in by itself
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Login_prefrence", Context.MODE_PRIVATE).getBoolean("Islogin", false));
		// The remembered flag is set, so a fresh launch with an empty intent goes to home without
		// any typing or tap.
		LoginActivity again = launch(LoginActivity.class, new Intent());
		waitUntil(() -> nextStarted(again) != null);
		assertEquals(UserHomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
