/*
 * Covers signing in and out end to end against the tracking server that Host starts: the button
 * and Done key paths, wrong passwords and bad replies, remembered credentials used by the splash
 * screen, the register link and the menu's screens. Credentials live in the preferences file named
 * by shared_preferences_name, which several tests read or seed directly.
 */
package com.belderel.poltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.dataaccess.UserRepository;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static SharedPreferences credentials() {
		Context context = RuntimeEnvironment.getApplication();
		// The file where remember me keeps userLogin, named by a string resource.
		return context.getSharedPreferences(context.getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
	}

	/** Starts the splash screen and returns the screen it opens after its delay. */
	private static Activity startFromSplash() throws Exception {
		SplashScreenActivity splash = Host.launch(SplashScreenActivity.class, new Intent());
		// First the delay that the splash screen posts, then the sign-in it may start with saved
		// credentials, whose reply comes on another thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getSplashScreenMilliSec()));
		Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return Host.next(splash);
	}

	@Test
	public void signInButtonOpensMapWithTheUsersVehicles() throws Exception {
		LoginActivity login = Host.typedLogin("demo", "demo123");
		login.findViewById(R.id.signInButton).performClick();
		// The bar shows as soon as the request starts, before any reply.
		assertEquals(View.VISIBLE, login.findViewById(R.id.progressBar).getVisibility());

		Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the queue, unlike the peek used while
		// waiting.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(StatusActivity.class.getName(), intent.getComponent().getClassName());
		// The user and the vehicles travel as parcelable extras under mUser and mVehicles.
		assertEquals("demo", ((User) intent.getExtras().getParcelable("mUser")).getLogin());
		ArrayList<Vehicle> vehicles = intent.getParcelableArrayListExtra("mVehicles");
		assertEquals(3, vehicles.size());
		assertEquals("Van WX 1234", vehicles.get(0).getName());
		assertTrue(login.isFinishing());
		// Remember me was left unchecked, so no login is stored.
		assertFalse("not remembered", credentials().contains("userLogin"));
	}

	@Test
	public void userWithNoVehiclePositionsSignsInToEmptyScreens() throws Exception {
		StatusActivity status = Host.signIn("new", "new123");
		assertTrue(StatusActivityTest.markers(status).isEmpty());
		assertEquals(0, ((ListView) status.findViewById(R.id.vehiclesListView)).getAdapter().getCount());

		for (int button : new int[] { R.id.historyButton, R.id.reportsButton }) {
			Spinner spinner = Host.fromMenu(status, button).findViewById(R.id.vehiclesSpinner);
			// A user with no vehicles gets only the prompt item in both spinners.
			assertEquals(1, spinner.getAdapter().getCount());
			assertEquals("Select vehicle", spinner.getAdapter().getItem(0));
		}
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		LoginActivity login = Host.typedLogin("demo", "wrong");
		login.findViewById(R.id.signInButton).performClick();

		// The toast comes after the reply, on another thread, so the looper is run until it
		// appears.
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong login or password", ShadowToast.getTextOfLatestToast());
		// The bar is hidden again, and the screen neither moves on nor finishes.
		assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// a reply that is no JSON object, or lacks its items, is reported too
		for (String reply : new String[] { "Bad gateway", "{\"status\":200,\"data\":{}}" }) {
			// Clearing the last toast makes each reply prove its own message.
			ShadowToast.reset();
			// The reply handler is called directly, with no request made.
			new UserRepository(login).OnAuthenticationFinished(reply);
			assertEquals("No internet conection", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void rememberedSignInWithDoneKeyMakesSplashSignInByItself() throws Exception {
		LoginActivity login = Host.typedLogin("solo", "solo123");
		login.findViewById(R.id.rememberMeCheckbox).performClick();
		((EditText) login.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(Host.next(login) instanceof StatusActivity);
		// With remember me checked, the login is stored.
		assertEquals("solo", credentials().getString("userLogin", null));
		// the remembered password stays out of backups
		assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

		// The splash screen now signs in by itself with the stored account and opens the map with
		// that account's one vehicle.
		Activity next = startFromSplash();
		assertTrue(next instanceof StatusActivity);
		assertEquals("solo", ((User) next.getIntent().getExtras().getParcelable("mUser")).getLogin());
		assertEquals(1, next.getIntent().getParcelableArrayListExtra("mVehicles").size());
	}

	@Test
	public void registerButtonOpensTheSignUpPageInTheBrowser() throws Exception {
		LoginActivity login = Host.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.registerButton).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Register opens a VIEW intent for the sign-up page, left to the browser.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://gps-tracking.example/zrob-sobie-zestaw/", intent.getDataString());
	}

	@Test
	public void menuOpensEachScreenWithTheUserAndVehicles() throws Exception {
		StatusActivity status = Host.signIn("demo", "demo123");
		shadowOf(status).clickMenuItem(android.R.id.home);
		Activity menu = Host.next(status);
		assertTrue(menu instanceof MenuActivity);

		int[] buttons = { R.id.historyButton, R.id.reportsButton, R.id.helpButton };
		Class<?>[] screens = { HistoryActivity.class, TripReportsActivity.class, HelpActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Activity screen = Host.next(menu);
			assertEquals(screens[i], screen.getClass());
			// Only history and reports are checked for the user and vehicle extras.
			if (i < 2) {
				assertEquals("demo", ((User) screen.getIntent().getExtras().getParcelable("mUser")).getLogin());
				assertEquals(3, screen.getIntent().getParcelableArrayListExtra("mVehicles").size());
			}
		}
		menu.findViewById(R.id.mapButton).performClick();
		// The map button finishes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void logOutForgetsCredentialsAndRestartsAtFilledLogin() throws Exception {
		// commit writes synchronously, so the splash screen reads these values.
		credentials().edit().putString("userLogin", "demo").putString("userPassword", "demo123").commit();
		StatusActivity status = (StatusActivity) startFromSplash();
		shadowOf(status).clickMenuItem(android.R.id.home);
		Activity menu = Host.next(status);
		menu.findViewById(R.id.logOutButton).performClick();

		assertFalse(credentials().contains("userLogin"));
		Intent restart = shadowOf(menu).peekNextStartedActivity();
		// CLEAR_TASK drops the screens below, so back cannot return to the signed-in map.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		LoginActivity login = (LoginActivity) Host.next(menu);
		// The login fields come back filled with the account that logged out.
		assertEquals("demo", ((EditText) login.findViewById(R.id.loginEditText)).getText().toString());
		assertEquals("demo123", ((EditText) login.findViewById(R.id.passwordEditText)).getText().toString());

		// With the login forgotten, the splash screen now stops at login.
		assertTrue(startFromSplash() instanceof LoginActivity);
	}
}
